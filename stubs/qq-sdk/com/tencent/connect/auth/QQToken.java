/*
 * Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken (not served by a registry): the
 * session that a QQ login returned.
 */
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    final String appId;
    final String accessToken;
    final String openId;
    final JSONObject loginResponse;

    public QQToken(String appId, String accessToken, String openId, JSONObject loginResponse) {
        this.appId = appId;
        this.accessToken = accessToken;
        this.openId = openId;
        this.loginResponse = loginResponse;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public JSONObject getLoginResponse() {
        return loginResponse;
    }
}
