/*
 * Activity that loads the url extra into a WebView with JavaScript and DOM storage on, restricted
 * by AppSettings.filterWebViewSetting, and copies each page title into the title bar. Passing
 * hidectrl as the exact string true hides the bar, leaving the system back key to close the
 * screen.
 */
package com.lanravo.h5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanravo.drawapp.R;

/**
 * 显示一个网页。extras: url；hidectrl 为 "true" 时隐藏标题栏（返回键关闭）。
 */
public class ShowUrlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_url);
        final TextView title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        if ("true".equals(getIntent().getStringExtra("hidectrl"))) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }

        WebView webView = (WebView) findViewById(R.id.show_url_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        AppSettings.filterWebViewSetting(webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                title.setText(t);
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
