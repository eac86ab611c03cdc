/*
 * Runs SMS-code login against the school held in WebCommonData, reading the phone and code from
 * two hosted fragments. Picking a school through PickSchoolActivity stores it and fetches its site
 * attributes. If phone login is off for that site, the screen hands over to LoginActivity. Site
 * attributes and login results come back from network callbacks as EventBus events, handled by the
 * onEventMainThread overloads, so the activity registers in onCreate and unregisters in onDestroy.
 * A successful login saves user info and the agreement flag and opens MainActivity, while some
 * failures redirect to PhoneLoginRegisterActivity.
 */
package com.lanravo.h5.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.JsonObject;
import com.lanravo.drawapp.R;
import com.lanravo.drawapp.data.MyLoginSuccessEvent;
import com.lanravo.drawapp.data.SiteAttrEvent;
import com.lanravo.drawapp.share.util.ToastUtil;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.network.AttrCallback;
import com.lanravo.ecxlib.network.LoginCallback;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.MainActivity;
import com.lanravo.h5.activity.fragments.QuerySmsCodeFragment;
import com.lanravo.h5.activity.fragments.QuerySmsPhoneFragment;
import com.lanravo.h5.util.HttpUtil;
import com.lanravo.h5.util.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PhoneLoginActivity extends AppCompatActivity {

    private TextView tvLoginSchool;
    private TextView modifySchool;
    private QuerySmsPhoneFragment querySmsPhoneFragment;
    private QuerySmsCodeFragment querySmsCodeFragment;
    private LinearLayout llDoLogin;
    private Button btnDoLogin;
    private View loginschoolView;
    private TextView tvPrivacyAgreement;
    private TextView tvUserAgreement;

    private AppCompatCheckBox cbAgreed;

    private ProgressDialog dialog = null;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is STARTED. A RESULT_OK with data stores the picked url and name in
     * WebCommonData's static fields and shows the name, then checks the new site. A canceled
     * result keeps the previous school.
     */
    ActivityResultLauncher<Intent> schoolPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // There are no request codes
                    Intent data = result.getData();
                    if (data != null) {
                        String name = data.getStringExtra("schoolName");
                        String url = data.getStringExtra("url");
                        WebCommonData.schUrl = url;
                        WebCommonData.SCH_NAME = name;
                        tvLoginSchool.setText(name);

                        // Must follow the assignment above, because doLoginTypeDiff reads
                        // WebCommonData.schUrl.
                        doLoginTypeDiff();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        AppSettings.setWindowProp(this);

        // Both layout sets must provide every view id that initView looks up, since the same
        // lookups run for either branch.
        if (!AppSettings.isBxbjApp(this)) {
            setContentView(R.layout.activity_login_phone_st);

            querySmsPhoneFragment = new QuerySmsPhoneFragment(R.layout.fragment_query_sms_phone_st);
            querySmsCodeFragment = new QuerySmsCodeFragment(R.layout.fragment_query_sms_code_st);
        } else {
            setContentView(R.layout.activity_login_phone);

            querySmsPhoneFragment = new QuerySmsPhoneFragment(R.layout.fragment_query_sms_phone);
            querySmsCodeFragment = new QuerySmsCodeFragment(R.layout.fragment_query_sms_code);
        }

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frag_tel_query_phone, querySmsPhoneFragment)
                .add(R.id.frag_tel_query_code, querySmsCodeFragment)
                .commit();
        querySmsCodeFragment.setPhoneFragment(querySmsPhoneFragment);

        // Created before doRegisterCallback, which can start a login that shows this dialog at
        // once.
        dialog = new ProgressDialog(this);

        initView();
        initClick();

        doRegisterCallback();

        // Clearing the flag before posting shows the agreement only once while the flag stays
        // false. Posting to a Handler defers the call until onCreate has returned.
        if (AppSettings.firstuseapp) {
            AppSettings.firstuseapp = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    openPrivacyAgreement();
                }
            });
        }
    }

    private void initView() {
        tvLoginSchool = findViewById(R.id.tv_login_school);
        modifySchool = findViewById(R.id.btn_modify_login_school);
        llDoLogin = findViewById(R.id.do_phone_login);
        btnDoLogin = findViewById(R.id.do_login);
        cbAgreed = findViewById(R.id.cb_agreed);
        tvPrivacyAgreement = findViewById(R.id.tv_privacy_agreement);
        tvUserAgreement = findViewById(R.id.tv_user_agreement);
        loginschoolView = findViewById(R.id.rl_login_school);

        tvLoginSchool.setText(WebCommonData.SCH_NAME);
        cbAgreed.setChecked(readAgreementStat());
    }

    private void initClick() {
        modifySchool.setOnClickListener(view -> {
            pickSchool();
        });

        llDoLogin.setOnClickListener(view -> {
            login();
        });
        btnDoLogin.setOnClickListener(view -> {
            doPasswordLogin();
        });

        // 查看隐私协议
        tvPrivacyAgreement.setOnClickListener(view -> {
            openPrivacyAgreement();
        });
        tvUserAgreement.setOnClickListener(view -> {
            openUserAgreement();
        });
    }

    /**
     * 注册回调成功
     */
    private void doRegisterCallback() {
        // Logs in automatically only when both phone and sms extras are non-empty. Without extras,
        // or with either value empty, the screen waits for input.
        Bundle dataBundle = getIntent().getExtras();
        if (dataBundle == null) {
            return;
        }

        String phone = dataBundle.getString("phone");
        String sms = dataBundle.getString("sms");
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(sms)) {
            // The two-argument login skips the agreement check, so the box is ticked here to
            // match.
            cbAgreed.setChecked(true);

            login(phone, sms);
        }
    }

    private void openPrivacyAgreement() {
        AppSettings.openPrivacyAgreement(this);
    }

    private void openUserAgreement() {
        AppSettings.openUserAgreement(this);
    }

    private void pickSchool() {
        Intent intent = new Intent(this, PickSchoolActivity.class);
        schoolPickerLauncher.launch(intent);
    }

    /**
     * Blocks the screen with a non-cancelable dialog until the attributes arrive. The callback
     * only reposts them as a SiteAttrEvent, so they are handled on the main thread.
     */
    private void doLoginTypeDiff() {
        // 检查当前选择的学校，如果没有手机登录就直接跳转到用户名密码登录
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();

         WebCommonData.doCheckSiteStatus(this, WebCommonData.schUrl, new AttrCallback() {
             @Override
             public void callback(Map map) {
                 EventBus.getDefault().post(new SiteAttrEvent(map));
             }
         });
    }

    /**
     * Stores the attributes globally. If they enable phonelogin, the dialog closes and the user
     * stays here. Otherwise LoginActivity replaces this screen.
     */
    public void onEventMainThread(SiteAttrEvent msg) {
        if (msg != null) {
            AppSettings.setSiteAttr(msg.attr);
            if (AppSettings.isEnable("phonelogin")) {
                dialog.cancel();
            } else {
                doPasswordLoginClear();
            }
        } else {
            AppSettings.setSiteAttr(null);
        }
    }

    private void doPasswordLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("phone-login-show", true);
        startActivity(intent);
        finish();
    }

    /**
     * Used when the site lacks phone login. CLEAR_TOP with NEW_TASK clears activities above an
     * existing LoginActivity, and no phone-login-show extra is sent.
     */
    private void doPasswordLoginClear() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Requires the agreement box before reading the fragments' values.
     */
    private void login() {
        if (!cbAgreed.isChecked()) {
            ToastUtil.showMessage(this, R.string.login_activity_agree_alert);
            return;
        }

        String phone = querySmsPhoneFragment.getTel();
        String code = querySmsCodeFragment.getCode();

        login(phone, code);
    }

    /**
     * Checks phone, then code, then connectivity; the first failure shows one toast and returns.
     * Closing the keyboard is wrapped so an exception there cannot stop the login.
     */
    private void login(String phone, String code) {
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
            SystemUtil.closeInput(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!SystemUtil.haveInternet(this)) {
            ToastUtil.showMessage(this, "请连接网络");
            return;
        }

        dialog.setMessage("登录中...");
        dialog.setCancelable(false);
        dialog.show();

        // Success and failure are both forwarded as MyLoginSuccessEvent, with type 1 or -1.
        WebCommonData.doLoginWithSms(this, WebCommonData.schUrl, phone, code, new LoginCallback() {
            @Override
            public void callback(boolean success, String strJson) {
                if (success) {
                    EventBus.getDefault().post(new MyLoginSuccessEvent(1, null));
                } else {
                    // On failure, a data object holding code "0" with non-empty phone and sms
                    // opens PhoneLoginRegisterActivity with those values, e.g.
                    // {"data":{"code":"0","phone":"p","sms":"s"}}. Missing fields or malformed
                    // JSON throw and are swallowed.
                    if (strJson != null) {
                        try {
                            JsonObject returnData = HttpUtil.gson.fromJson(strJson, JsonObject.class);
                            if (returnData.has("data")) {
                                JsonObject data = returnData.getAsJsonObject("data");
                                String code = data.get("code").getAsString();
                                String phone = data.get("phone").getAsString();
                                String smsCode = data.get("sms").getAsString();
                                if (TextUtils.equals(code, "0") && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(smsCode)) {
                                    // Keeps the activity switch on the main thread whatever thread
                                    // runs this callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(PhoneLoginActivity.this, PhoneLoginRegisterActivity.class);
                                            intent.putExtra("phone", phone);
                                            intent.putExtra("sms", smsCode);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // 返回数据不合法
                        }
                    }

                    // Posted even when the register redirect was scheduled, so the failure
                    // handling below still runs.
                    EventBus.getDefault().post(new MyLoginSuccessEvent(-1, strJson));
                }
            }
        });
    }

    /**
     * Type 1 saves the session and agreement and opens MainActivity. Any other type cancels the
     * dialog and toasts the server's info text. For example, {"info":"wrong code"} shows "wrong
     * code", while an empty info or unparsable JSON falls through to the generic message.
     */
    public void onEventMainThread(MyLoginSuccessEvent msg) {
        if (msg != null) {
            if (msg.type == 1) {
                // 登录成功
                WebCommonData.saveUserInfoPrefrence(this);
                // 保存同意
                saveAgreementStat();

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                dialog.cancel();

                if (msg.strJson != null) {

                    try {
                        JsonObject returnData = HttpUtil.gson.fromJson(msg.strJson,
                                JsonObject.class);
                        if ((returnData.has("info"))) {
                            String info = returnData.get("info").getAsString();
                            if (info != null && info.length() > 0) {
                                ToastUtil.showMessage(this, info);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtil.showMessage(this, "登录失败！");
            }
        }
    }

    /**
     * 读取用户协议授权状态
     */
    private boolean readAgreementStat() {
        // A missing preference defaults to "0", and only the exact string "1" counts as agreed.
        String stat = MainFun.loadPrefrence(this, getString(R.string.preference_login_agree_agreement),
                "0");
        return "1".equals(stat);
    }

    /**
     * 保存用户协议授权状态
     */
    private void saveAgreementStat() {
        MainFun.savePrefrence(this, getString(R.string.preference_login_agree_agreement), "1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled AGREE_CODE result means the agreement was refused, so the screen finishes and
        // the process exits. Other results go to the superclass.
        if (requestCode == AppSettings.AGREE_CODE) {
            if (resultCode == RESULT_CANCELED) {
                // 系统弹出协议拒绝弹窗，选择拒绝不同意
                finish();
                System.exit(0);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog left showing when a successful login finishes this screen.
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
