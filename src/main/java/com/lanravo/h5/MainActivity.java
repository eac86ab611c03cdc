/*
 * Hosts the h5 home page in a FullScreenVideoWebView and routes activity results back into it.
 * File-chooser results go to the pending mUploadMessage, returning from the whiteboard reloads the
 * last bridge URL, and share results go to ShareCallBack. It stays subscribed to EventBus from
 * onCreate to onDestroy and restarts at the splash screen on LogoutEvent. Each answer to the
 * REQ_RETURN_CODE permission request is saved through MainFun.
 */
package com.lanravo.h5;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravo.drawapp.R;
import com.lanravo.drawapp.data.LogoutEvent;
import com.lanravo.drawapp.share.ShareCallBack;
import com.lanravo.drawapp.share.ShareDialogActivity;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.webview.FullScreenVideoWebView;
import com.lanravo.h5.webview.JKBBridgeOperation;

import de.greenrobot.event.EventBus;

/**
 * h5 主界面：在 FullScreenVideoWebView 中显示学校云平台的 homeapp.html，网页通过 JS 桥打开白板等。
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set outside this class before a request-code-1 result arrives; consumed and cleared here
     * once it is delivered.
     */
    public static ValueCallback<Uri[]> mUploadMessage;    //网页选择文件的回调
    private FullScreenVideoWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        AppSettings.setWindowProp(this);
        setContentView(R.layout.activity_main_h5);

        webView = findViewById(R.id.webview);
        webView.getSettings().setUserAgentString("ttls-h5-app");
        // The cookie is set for the cloud root before the first load so that homeapp.html is
        // requested with the session.
        CookieManager.getInstance().setCookie(WebCommonData.getYunUrl(), WebCommonData.getCookieStr());
        webView.loadUrl(WebCommonData.getYunUrl() + "homeapp.html");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // 网页选择文件的结果（取消时给 null，网页才能再次选择）
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                // Cleared after delivery so a later result with no pending chooser is ignored.
                mUploadMessage = null;
            }
        } else if (requestCode == JKBBridgeOperation.APP_RESULT_CODE) {
            // 从白板返回，回到打开白板时的网页
            String url = JKBBridgeOperation.getLastUrl(this);
            // A URL of four characters or fewer is treated as no saved page, and the current page
            // stays.
            if (url.length() > 4) {
                webView.loadUrl(url);
            }
        } else if (requestCode == ShareDialogActivity.REQUEST_CODE && data != null) {
            // Missing extras arrive as -1.
            new ShareCallBack().onShareCallback(data.getIntExtra("extra_show_channel", -1),
                    data.getIntExtra("extra_share_status", -1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppSettings.REQ_RETURN_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                // Stored as 1 for granted and 2 for denied, per permission in the order requested.
                MainFun.saveRightToPrefrence(this, permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 2);
            }
        }
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name; finish
     * removes this screen so back does not return to the logged-out page.
     */
    public void onEventMainThread(LogoutEvent event) {
        startActivity(new Intent(this, StartSplashActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the activity only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so a destroyed activity gets no more logout events.
        EventBus.getDefault().unregister(this);
    }
}
