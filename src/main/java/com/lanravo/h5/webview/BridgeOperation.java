/*
 * Exposes native actions to the page in a WebView through @JavascriptInterface methods: an app
 * flag, cache clearing, logout, restart at the splash screen, sharing, switching to phone login
 * and a storage permission prompt. JavaScript calls these on a background thread, so work that
 * touches the WebView, dialogs or new screens is posted to the UI thread with mWebView.post;
 * getAppFlag, restartapp and logout's early exit run directly. Logout sends a request through
 * HttpUtil and, once the server confirms, clears the login fields in WebCommonData and a saved
 * session preference before broadcasting a LogoutEvent on EventBus.
 */
package com.lanravo.h5.webview;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.lanravo.drawapp.data.LogoutEvent;
import com.lanravo.drawapp.share.ShareDialogActivity;
import com.lanravo.drawapp.share.bean.ShareEntity;
import com.lanravo.drawapp.share.util.ShareUtil;
import com.lanravo.drawapp.share.util.ToastUtil;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.dlg.CustomDialog;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.StartSplashActivity;
import com.lanravo.h5.activity.PhoneLoginActivity;
import com.lanravo.h5.util.HttpUtil;
import com.lanravo.h5.util.base.HttpCallback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class BridgeOperation {

    /**
     * The hosting activity; each startActivity call in this class is followed by finish() on it,
     * so the web page is left behind.
     */
    final Activity mActivity;
    private final WebView mWebView;

    public BridgeOperation(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public String getAppFlag() {
        // The flag reaches JavaScript as the string "1" or "0" rather than as a boolean.
        return AppSettings.isBxbjApp(mActivity) ? "1" : "0";
    }

    @JavascriptInterface
    public void clearCache() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.clearHistory();
                mWebView.clearFormData();
                mWebView.clearCache(true);
                ToastUtil.showMessage(mActivity, "缓存清理完成");
            }
        });
    }

    @JavascriptInterface
    public void logout(String token, String username) {
        // A missing token or username skips the server call and restarts at the splash screen, the
        // same as restartapp.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username)) {
            Intent intent = new Intent(mActivity, StartSplashActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
            return;
        }

        mWebView.post(() -> {
            final ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage("退出中...");
            // Not cancelable, so the dialog stays up while the request is in flight and only a
            // callback closes it.
            dialog.setCancelable(false);
            dialog.show();

            Map<String, Object> parameter = new HashMap<>();
            parameter.put("token", token);
            parameter.put("username", username);
            parameter.put("quitall", "1");
            // With no limite map the body is {action:"LoginFun", operation:"logout", dest:"User",
            // parameter:{token, username, quitall:"1"}}.
            HttpUtil.doPostRequest(mActivity, WebCommonData.getActionAddress(), "LoginFun", "logout", "User", parameter, null, new HttpCallback() {
                @Override
                public void success(JsonObject data) {
                    // Local login state is cleared only after the server confirms; on error it
                    // stays as it was and the server's info text or the network tip is shown.
                    WebCommonData.user.islogin = false;
                    WebCommonData.TOKEN = null;
                    WebCommonData.schUserId = null;
                    WebCommonData.schPassWord = null;
                    MainData.savePrefrence(mActivity, "SCH_JSESSIONID", null);
                    // The event is posted after the fields are cleared, so subscribers already see
                    // the logged-out state.
                    EventBus.getDefault().post(new LogoutEvent());
                    dialog.dismiss();
                }

                @Override
                public void error(JsonObject error) {
                    dialog.cancel();
                    HttpUtil.showError(mActivity, error);
                }
            });
        });
    }

    @JavascriptInterface
    public void restartapp() {
        Intent intent = new Intent(mActivity, StartSplashActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @JavascriptInterface
    public void nativeShare(String name, String imgPath, String url) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The share title is the page's name and the text is a fixed label; url and image
                // path are passed through as given.
                ShareEntity entity = new ShareEntity(name, "云课堂分享");
                entity.setUrl(url);
                entity.setImgUrl(imgPath);
                ShareUtil.showShareDialog(mActivity, entity, ShareDialogActivity.REQUEST_CODE);
            }
        });
    }

    @JavascriptInterface
    public void phoneLogin(String phone, String sms) {
        mWebView.post(() -> {
            Intent intent = new Intent(mActivity, PhoneLoginActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("sms", sms);
            mActivity.startActivity(intent);
            // Finishing here means the phone login screen replaces the web page rather than
            // stacking on it.
            mActivity.finish();
        });
    }

    // 检查权限
    @JavascriptInterface
    public void checkWritePermission() {
        mWebView.post(() -> {
            doCheckWritePermission();
        });
    }

    /**
     * Must run on the UI thread because it builds a dialog. The prompt is skipped when
     * MainFun.existRightKey returns true for the permission or when the permission is already
     * granted.
     */
    public void doCheckWritePermission() {
        if (!MainFun.existRightKey(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            int writePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                builder.setTitle("申请权限");
                builder.setNegativeButton(" 拒 绝 ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing stores the value 2 for this permission through
                        // MainFun.saveRightToPrefrence and requests nothing.
                        MainFun.saveRightToPrefrence(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(" 同 意 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Only agreement leads to the system request, whose result returns to the
                        // activity under AppSettings.REQ_RETURN_CODE.
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                AppSettings.REQ_RETURN_CODE);
                    }
                });
                builder.setMessage("    使用此功能需要获取本地存储权限，用于将二维码、图片等保存到本地！");
                builder.create(null).show();
            }
        }
    }
}
