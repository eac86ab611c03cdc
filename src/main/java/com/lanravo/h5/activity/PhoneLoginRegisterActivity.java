/*
 * Shows the phone registration web page, passing the phone and sms extras as query parameters of
 * the homeapp.html route built on WebCommonData.getYunUrl().
 */
package com.lanravo.h5.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravo.drawapp.R;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.webview.FullScreenVideoWebView;

public class PhoneLoginRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.setWindowProp(this);
        setContentView(R.layout.activity_main_h5);

        FullScreenVideoWebView webView = findViewById(R.id.webview);
        // Sets a fixed custom user agent string on the web view.
        webView.getSettings().setUserAgentString("ttls-h5-app");

        Bundle bundle = getIntent().getExtras();

        String phone = bundle.getString("phone");
        String sms = bundle.getString("sms");

        webView.loadUrl(String.format(WebCommonData.getYunUrl()+"homeapp.html#/phone-login-register?phone=%s&sms=%s", phone, sms));
    }

    /**
     * Back starts a new PhoneLoginActivity, since that screen finished itself when it opened this
     * one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        startActivity(intent);
        finish();
    }
}
