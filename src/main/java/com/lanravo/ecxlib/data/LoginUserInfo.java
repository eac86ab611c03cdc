/*
 * Holds the logged-in user's fields as public values; both flags start false until set.
 */
package com.lanravo.ecxlib.data;

/**
 * 登录用户信息，即登录返回JSON中的data
 */
public class LoginUserInfo {
    public String id;
    public String username;
    public String nickname;
    public String token;
    public String url;
    public boolean islogin = false;
    public boolean isQQUser = false;

    public String getNickName() {
        return nickname;
    }
}
