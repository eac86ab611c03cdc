/*
 * Plain stand-in for the QQ open SDK's com.tencent.connect.UserInfo (not served by a registry; QQ's
 * sign-in service is not rebuilt): answers with the nickname that the QQ login result carried.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The nickname comes from the login reply, not from QQ's server.
     */
    public void getUserInfo(IUiListener listener) {
        JSONObject login = token.getLoginResponse();
        String nickname = login == null ? "" : login.optString("nickname");
        if (nickname.length() == 0) {
            listener.onError(new UiError(-1, "no user info", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("nickname", nickname));
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
