/*
 * Gson model of a login reply holding result, info and LoginUserInfo data; parse builds a new Gson
 * per call and catches every exception, printing it.
 */
package com.lanravo.ecxlib.network.response;

import com.google.gson.Gson;
import com.lanravo.ecxlib.data.LoginUserInfo;

/**
 * 登录类请求的返回：{"result":"success","info":"...","data":{用户信息}}
 */
public class LoginResponse {
    public String result;
    public String info;
    public LoginUserInfo data;

    //不是JSON或没有result时返回null
    public static LoginResponse parse(String json) {
        try {
            LoginResponse r = new Gson().fromJson(json, LoginResponse.class);
            // Gson yields null for empty input, so that case also ends in null.
            if (r != null && r.result != null) {
                return r;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
