/*
 * Plain stand-in for the QQ open SDK's com.tencent.tauth.Tencent (not served by a registry; QQ's
 * sign-in service is not rebuilt). login and shareToQQ hand the request to the QQ app
 * (package com.tencent.mobileqq) for a result; onActivityResultData hands that result, a JSON
 * object in the extra "key_response" (openid, access_token, expires_in, nickname), to the
 * listener. Without the QQ app the listener gets onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String KEY_RESPONSE = "key_response";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;

    private static JSONObject lastLogin;
    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return request(activity, "login", REQUEST_LOGIN, new Bundle(), listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        request(activity, "share", REQUEST_QQ_SHARE, params, listener);
    }

    private int request(Activity activity, String action, int requestCode, Bundle params, IUiListener listener) {
        Intent intent = new Intent(QQ_PACKAGE + ".action." + action).setPackage(QQ_PACKAGE);
        intent.putExtras(params).putExtra("appid", appId);
        try {
            activity.startActivityForResult(intent, requestCode);
            return 0;
        } catch (ActivityNotFoundException e) {
            // This stub gives onError at once and returns -1 when the QQ app is missing. The QQ
            // SDK's own login does not stop there; it falls back to a web sign-in page.
            listener.onError(new UiError(-1, "QQ not installed", null));
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else {
            handleResultData(data, listener);
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        try {
            JSONObject response = new JSONObject(data.getStringExtra(KEY_RESPONSE));
            if (response.has("openid")) {
                lastLogin = response;
            }
            listener.onComplete(response);
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response", String.valueOf(e)));
        }
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, accessToken, openId, lastLogin);
    }
}
