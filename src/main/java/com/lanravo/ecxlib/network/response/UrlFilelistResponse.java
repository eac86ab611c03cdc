/*
 * Gson model of a cloud file-list reply. parse never returns null: on any failure it returns a
 * fresh instance whose result and data are both null.
 */
package com.lanravo.ecxlib.network.response;

import com.google.gson.Gson;
import com.lanravo.ecxlib.data.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端文件列表的返回：{"result":"success","data":{"list":[文件项]}}
 */
public class UrlFilelistResponse {
    public String result;
    public Data data;

    public static class Data {
        public List<ItemInfo> list = new ArrayList<ItemInfo>();
    }

    //解析失败时返回result为null的对象
    public static UrlFilelistResponse parse(String json) {
        try {
            UrlFilelistResponse r = new Gson().fromJson(json, UrlFilelistResponse.class);
            // A reply missing data or data.list counts as failure, so whenever result is set the
            // caller can read r.data.list without a null check.
            if (r != null && r.data != null && r.data.list != null) {
                return r;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UrlFilelistResponse();
    }
}
