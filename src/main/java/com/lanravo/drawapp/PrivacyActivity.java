/*
 * Shows the privacy policy page in a WebView and reports the user's choice. Agreeing posts an
 * AgreeEvent carrying the static type, and disagreeing sets RESULT_CANCELED.
 */
package com.lanravo.drawapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanravo.drawapp.data.AgreeEvent;
import com.lanravo.h5.AppSettings;

import de.greenrobot.event.EventBus;

/**
 * 隐私协议：同意时发出 AgreeEvent(type) 并返回 RESULT_OK；不同意返回 RESULT_CANCELED；返回键只是关闭。
 */
public class PrivacyActivity extends Activity {
    /**
     * This field is static, so the value set before launch is shared by every instance and stays
     * set after the activity finishes.
     */
    public static int type = 0;    //1:QQ登录 2:微信登录 0:其它

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.setWindowProp(this);
        setContentView(R.layout.activity_privacy);
        WebView webView = (WebView) findViewById(R.id.privacy_web);
        AppSettings.filterWebViewSetting(webView);
        webView.loadUrl(getString(R.string.privacy_url));
        // This is set before any click, so agree and the back key both finish with RESULT_OK, and
        // only disagree replaces it.
        setResult(RESULT_OK);

        findViewById(R.id.btn_agree).setOnClickListener(v -> {
            EventBus.getDefault().post(new AgreeEvent(type));
            finish();
        });
        findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
