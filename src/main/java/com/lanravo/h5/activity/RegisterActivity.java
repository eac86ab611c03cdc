/*
 * Registers an account from a username, a password typed twice, and a phone number with SMS code
 * read from two hosted fragments. Input is checked locally, then WebCommonData.webregister2 sends
 * the request. The outcome arrives later as a CodeRecvMsg on the EventBus and is handled on the
 * main thread. A successful registration returns to LoginActivity. The activity registers with the
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.lanravo.h5.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravo.drawapp.R;
import com.lanravo.drawapp.share.util.ToastUtil;
import com.lanravo.ecxlib.eventbus.CodeRecvMsg;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.activity.fragments.QuerySmsCodeFragment;
import com.lanravo.h5.activity.fragments.QuerySmsPhoneFragment;
import com.lanravo.h5.util.SystemUtil;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends AppCompatActivity {
    private EditText etUsername;
    private View sepUsername;
    private EditText etPassword;
    private View sepPassword;
    private EditText etRePassword;
    private View sepRePassword;
    private QuerySmsPhoneFragment querySmsPhoneFragment;
    private QuerySmsCodeFragment querySmsCodeFragment;
    private LinearLayout llDoRegister;
    private Button btnBackLogin;

    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        AppSettings.setWindowProp(this);
        setContentView(R.layout.activity_register);

        querySmsPhoneFragment = new QuerySmsPhoneFragment();
        querySmsCodeFragment = new QuerySmsCodeFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frag_tel_query_phone, querySmsPhoneFragment)
                .add(R.id.frag_tel_query_code, querySmsCodeFragment)
                .commit();
        querySmsCodeFragment.setPhoneFragment(querySmsPhoneFragment);

        initView();
        initClick();

        // Created after the listeners are set, but before any click can run doRegister, which uses
        // it.
        dialog = new ProgressDialog(this);
    }

    private void initView() {
        etUsername = findViewById(R.id.edit_username);
        sepUsername = findViewById(R.id.v_separator_username);
        etPassword = findViewById(R.id.edit_user_pwd);
        sepPassword = findViewById(R.id.v_separator_pwd);
        etRePassword = findViewById(R.id.edit_user_pwd_re);
        sepRePassword = findViewById(R.id.v_separator_pwd_re);
        llDoRegister = findViewById(R.id.do_register);
        btnBackLogin = findViewById(R.id.do_back_login);
    }

    private void initClick() {
        // Each separator turns blue while its field has focus and light gray otherwise.
        etUsername.setOnFocusChangeListener((view, hasFocus) -> {
           if (hasFocus) {
               sepUsername.setBackgroundResource(com.lanravo.ecxlib.R.color.pure_blue);
           } else {
               sepUsername.setBackgroundResource(com.lanravo.ecxlib.R.color.very_light_gray);
           }
        });

        etPassword.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                sepPassword.setBackgroundResource(com.lanravo.ecxlib.R.color.pure_blue);
            } else {
                sepPassword.setBackgroundResource(com.lanravo.ecxlib.R.color.very_light_gray);
            }
        });

        etRePassword.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                sepRePassword.setBackgroundResource(com.lanravo.ecxlib.R.color.pure_blue);
            } else {
                sepRePassword.setBackgroundResource(com.lanravo.ecxlib.R.color.very_light_gray);
            }
        });

        llDoRegister.setOnClickListener(view -> {
            doRegister();
        });
        btnBackLogin.setOnClickListener(view -> {
            doBackLogin();
        });
    }

    /**
     * Finishes after starting LoginActivity, so the registration screen is not left on the back
     * stack.
     */
    private void doBackLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fields are trimmed before checking, so "abc " and "abc" count as matching passwords. Checks
     * run username, password, repeat, match, phone, code, then connectivity, and the first failure
     * shows its toast and stops.
     */
    private void doRegister() {
        String userName = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String rePassword = etRePassword.getText().toString().trim();
        String phone = querySmsPhoneFragment.getTel();
        String code = querySmsCodeFragment.getCode();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showMessage(this, R.string.login_activity_no_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showMessage(this, R.string.login_activity_no_password);
            return;
        }
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showMessage(this, R.string.login_activity_no_re_password);
            return;
        }
        if (!TextUtils.equals(password, rePassword)) {
            ToastUtil.showMessage(this, R.string.login_activity_password_no_equal);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage(this, R.string.login_activity_no_tel);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(this, R.string.login_activity_no_code);
            return;
        }
        // 检查网络
        try {
            // Keyboard-closing errors are only logged so they cannot block registration.
            SystemUtil.closeInput(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!SystemUtil.haveInternet(this)) {
            ToastUtil.showMessage(this, "请连接网络");
            return;
        }
        // The showing dialog also marks a registration as pending for onEventMainThread.
        dialog.setMessage("注册中...");
        dialog.setCancelable(false);
        dialog.show();

        // No callback is passed, so the result comes back only as a CodeRecvMsg event.
        WebCommonData.webregister2(this, userName, password, phone, code);
    }

    /**
     * Events are acted on only while the dialog shows, so messages with no registration pending
     * are ignored. Type -1 reports failure. Type 0 reports success and returns to login. Other
     * types leave the dialog open.
     */
    public void onEventMainThread(CodeRecvMsg msg) {
        if (msg != null && dialog.isShowing()) {
            if (msg.type == -1) {
                dialog.cancel();
                ToastUtil.showMessage(this, "注册失败!");
            } else if (msg.type == 0) {
                dialog.cancel();

                ToastUtil.showMessage(this, R.string.login_activity_register_success);
                doBackLogin();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if it is still shown when the activity goes away.
        dialog.dismiss();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
