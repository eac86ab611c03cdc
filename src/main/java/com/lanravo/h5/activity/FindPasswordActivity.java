/*
 * Lets the user reset a password: one fragment supplies the phone number, another the SMS code,
 * and two fields hold the new password and its repeat. doResetPassword validates these inputs
 * locally and then sends the request through WebCommonData.webchangepwd. The result comes back as
 * a PwdChangeMsg event on the main thread; success returns the user to LoginActivity, and failure
 * only shows a toast.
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
import com.lanravo.ecxlib.eventbus.PwdChangeMsg;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.activity.fragments.QuerySmsCodeFragment;
import com.lanravo.h5.activity.fragments.QuerySmsPhoneFragment;
import com.lanravo.h5.util.SystemUtil;

import de.greenrobot.event.EventBus;

public class FindPasswordActivity extends AppCompatActivity {

    private EditText etPassword;
    private View sepPassword;
    private EditText etRePassword;
    private View sepRePassword;
    private LinearLayout llDoReset;
    private Button btnBackLogin;

    private QuerySmsPhoneFragment querySmsPhoneFragment;
    private QuerySmsCodeFragment querySmsCodeFragment;

    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        AppSettings.setWindowProp(FindPasswordActivity.this);

        setContentView(R.layout.activity_find_password);

        querySmsPhoneFragment = new QuerySmsPhoneFragment();
        querySmsCodeFragment = new QuerySmsCodeFragment();

        // commit is asynchronous, so both fragments may not yet be attached when the lines below
        // run; the references are kept so the fragments can be read later.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frag_tel_query_phone,querySmsPhoneFragment)
                .add(R.id.frag_tel_query_code,querySmsCodeFragment)
                .commit();

        querySmsCodeFragment.setPhoneFragment(querySmsPhoneFragment);

        initView();
        initClick();
        dialog = new ProgressDialog(this);
    }

    private void initView(){
        etPassword = (EditText)findViewById(R.id.edit_user_pwd);
        sepPassword = findViewById(R.id.v_separator_pwd);
        etRePassword = (EditText)findViewById(R.id.edit_user_pwd_re);
        sepRePassword = findViewById(R.id.v_separator_pwd_re);
        llDoReset = (LinearLayout)findViewById(R.id.ll_do_reset);
        btnBackLogin = (Button)findViewById(R.id.do_back_login);
    }
    private void initClick(){

        // The separator under each password field turns blue while that field has focus and light
        // gray when it loses focus.
        etPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                sepPassword.setBackgroundResource(com.lanravo.ecxlib.R.color.pure_blue);
            }else {
                sepPassword.setBackgroundResource(com.lanravo.ecxlib.R.color.very_light_gray);
            }
        });
        etRePassword.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                sepRePassword.setBackgroundResource(com.lanravo.ecxlib.R.color.pure_blue);
            }else {
                sepRePassword.setBackgroundResource(com.lanravo.ecxlib.R.color.very_light_gray);
            }
        });

        llDoReset.setOnClickListener(v -> doResetPassword());

        btnBackLogin.setOnClickListener(v -> doBackLogin());
    }

    /**
     * Opens a new LoginActivity and closes this screen, so Back does not return to the reset form.
     */
    private void doBackLogin(){
        startActivity(new Intent(FindPasswordActivity.this,LoginActivity.class));
        finish();
    }

    private void doResetPassword(){
        // The checks run in a fixed order (password, repeat, match, phone, code) and stop at the
        // first failure; for example, with both password fields empty only the no-password toast
        // appears. trim makes a spaces-only entry count as empty.
        String tel = querySmsPhoneFragment.getTel();
        String code = querySmsCodeFragment.getCode();
        String password = etPassword.getText().toString().trim();
        String rePassword = etRePassword.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showMessage(FindPasswordActivity.this,R.string.login_activity_no_password);
            return;
        }

        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showMessage(FindPasswordActivity.this,R.string.login_activity_no_re_password);
            return;
        }

        if(!TextUtils.equals(password,rePassword)){
            ToastUtil.showMessage(FindPasswordActivity.this,R.string.login_activity_password_no_equal);
            return;
        }

        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showMessage(FindPasswordActivity.this,R.string.login_activity_no_tel);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(FindPasswordActivity.this, R.string.login_activity_no_code);
            return;
        }

        // A failure to hide the keyboard is logged and ignored, so the reset still goes ahead.
        try {
            SystemUtil.closeInput(FindPasswordActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is abandoned and the no-network toast is shown when there is no connected
        // network.
        if (!SystemUtil.haveInternet(this)) {
            // 先进行网络判断是否可用
            ToastUtil.showMessage(FindPasswordActivity.this,"请连接网络");
            return;
        }

        // The dialog cannot be cancelled and stays open until a PwdChangeMsg of type -1 or 0
        // arrives.
        dialog.setMessage("重置密码中...");
        dialog.setCancelable(false);
        dialog.show();
        WebCommonData.webchangepwd(this, tel, password, code);
    }

    public void onEventMainThread(PwdChangeMsg event){
        if(event!=null){
            // Type -1 means failure and type 0 means success; any other type leaves the dialog
            // showing.
            if(event.type==-1){
                dialog.cancel();
                ToastUtil.showMessage(FindPasswordActivity.this,"修改密码失败!");
            }else if(event.type==0){
                dialog.cancel();
                ToastUtil.showMessage(FindPasswordActivity.this, R.string.login_activity_password_reset_success);

                doBackLogin();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so that no window is left attached, and
        // unregistering afterwards stops further PwdChangeMsg delivery.
        dialog.dismiss();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
