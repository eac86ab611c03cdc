/*
 * Entry screen: the enter and login buttons start MainActivity or LoginActivity and then close
 * this screen. On creation it loads stored user preferences. If autologin is set and a session id
 * longer than one character exists, it hides the buttons, shows a loading text and checks the
 * session. The check's callback posts MyLoginSuccessEvent with type 1 or -1, and onEventMainThread
 * then either moves on or restores the buttons.
 */
package com.lanravo.drawapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lanravo.drawapp.data.MyLoginSuccessEvent;
import com.lanravo.ecxlib.network.LoginCallback;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;

import de.greenrobot.event.EventBus;

public class StartActivity extends Activity {
    private TextView start_enter, start_login, loadinfo;
    /**
     * Finishing here means back from the next screen does not return to this one.
     */
    private void goNextPage() {
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        finish();
    }
    private void goLoginPage() {
        startActivity(new Intent(StartActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Registration happens before doCheckLogin starts, so its result event cannot arrive
        // unobserved.
        EventBus.getDefault().register(this);
        start_enter = (TextView) findViewById(R.id.start_enter);
        start_login = (TextView) findViewById(R.id.start_login);
        loadinfo = (TextView) findViewById(R.id.loadinfo);
        start_enter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextPage();
            }
        });
        start_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goLoginPage();
            }
        });
        WebCommonData.loadUserInfoPrefrence(StartActivity.this, true, AppSettings.getDefUrl(this), AppSettings.getDefName(this));//加载基本信息
        if (WebCommonData.autologin && WebCommonData.SCH_JSESSIONID != null && WebCommonData.SCH_JSESSIONID.length() > 1) {//第一次
            // The flag is cleared before the check, so later passes skip it unless the flag is set
            // again.
            WebCommonData.autologin = false;
            start_enter.setVisibility(View.GONE);
            start_login.setVisibility(View.GONE);
            loadinfo.setVisibility(View.VISIBLE);
            // Results go through EventBus instead of touching views directly, so view changes run
            // on the main thread in onEventMainThread whichever thread calls back.
            WebCommonData.doCheckLogin(this, WebCommonData.schUrl, new LoginCallback() {
                @Override
                public void callback(boolean success, String msg) {
                    if (success) {
                        EventBus.getDefault().post(new MyLoginSuccessEvent(1, null));
                    } else {
                        EventBus.getDefault().post(new MyLoginSuccessEvent(-1, null));
                    }
                }
            });
        }
    }
    public void onEventMainThread(MyLoginSuccessEvent e) {
        if (e != null) {
            // Type 1 moves on and type -1 shows the buttons again; any other type is ignored.
            if (e.type == 1) {
                // The result code is set before goNextPage finishes the activity, so it is
                // delivered with the finish.
                setResult(2);
                goNextPage();
            } else if (e.type == -1) {
                start_enter.setVisibility(View.VISIBLE);
                start_login.setVisibility(View.VISIBLE);
                loadinfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes the screen and ends the process; all other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            System.exit(0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
