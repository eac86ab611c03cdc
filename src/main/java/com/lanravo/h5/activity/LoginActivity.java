/*
 * Drives a login screen that picks a school, loads that school site's attributes, then signs in
 * with a username and password, with QQ or with WeChat. onCreate registers the activity on the
 * default EventBus, sets up the WeChat API and the shared Tencent instance, and inflates one of
 * two layouts. It then either opens the privacy agreement on first use or checks the site status.
 * Network callbacks and background threads never touch views; they post SiteAttrEvent or
 * MyLoginSuccessEvent, and the matching onEventMainThread handlers hide the loading overlay and
 * navigate. State is shared through static fields of WebCommonData, AppSettings and
 * QQBaseUiListener, and the agreement checkbox gates registering, password recovery and password
 * login.
 */
package com.lanravo.h5.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.lanravo.drawapp.R;
import com.lanravo.drawapp.data.MyLoginSuccessEvent;
import com.lanravo.drawapp.data.SiteAttrEvent;
import com.lanravo.drawapp.fragment.QQBaseUiListener;
import com.lanravo.drawapp.share.util.ToastUtil;
import com.lanravo.drawapp.wxapi.WeixinLoginSuccessEvent;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.dlg.CustomDialog;
import com.lanravo.ecxlib.network.AttrCallback;
import com.lanravo.ecxlib.network.LoginCallback;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.MainActivity;
import com.lanravo.h5.util.HttpUtil;
import com.lanravo.h5.util.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private IWXAPI api;
    private FrameLayout loadingLayout = null;
    private View thirdlogin;
    private View qqlogin;
    private View wxlogin;
    private TextView tvLoginSchool;
    private TextView modifySchool;

    private EditText etUsername;
    private View sepUsername;
    private EditText etPassword;
    private View sepPassword;
    private LinearLayout llDoLogin;
    private Button forgetPassword;
    private Button doRegister;
    private Button btnDoPhoneLogin;
    private AppCompatCheckBox cbAgreed;
    private TextView tvPrivacyAgreement;
    private TextView tvUserAgreement;
    private View loginschoolView;

    /**
     * Static so that onActivityResult, even on a recreated instance, can hand the QQ result to the
     * listener made by createLoginLisener; onDestroy clears it only when the activity is
     * finishing.
     */
    public static IUiListener tencentLoginListener;

    /**
     * Registered as a field initializer, since registration must happen before the activity is
     * started. On RESULT_OK with data, the chosen URL and name go into the WebCommonData statics
     * that doLoginTypeDiff and login read, and the site is checked again; a cancel or null data
     * keeps the previous school.
     */
    ActivityResultLauncher<Intent> schoolPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    String schoolName;
                    if (data != null) {
                        schoolName = data.getStringExtra("schoolName");
                        WebCommonData.schUrl = data.getStringExtra("url");
                        WebCommonData.SCH_NAME = schoolName;
                        tvLoginSchool.setText(schoolName);
                        // 进行后台判断首登和登录类型
                        doLoginTypeDiff();
                    }
                }
            });

    /**
     * With both qqlogin and wxlogin disabled, the whole third-party block is hidden. Otherwise
     * each button shows only when its flag is on and isBxbjApp is true, so the block can be
     * visible with no buttons in it. It runs again after site attributes load, because those flags
     * can change.
     */
    private void initThirdView(){
        if(!AppSettings.isEnable("qqlogin")&&!AppSettings.isEnable("wxlogin")){
            thirdlogin.setVisibility(View.GONE);
        }else{
            thirdlogin.setVisibility(View.VISIBLE);
            if(AppSettings.isEnable("qqlogin")&&AppSettings.isBxbjApp(this)){
                qqlogin.setVisibility(View.VISIBLE);
            }else{
                qqlogin.setVisibility(View.GONE);
            }

            if(AppSettings.isEnable("wxlogin")&&AppSettings.isBxbjApp(this)){
                wxlogin.setVisibility(View.VISIBLE);
            }else{
                wxlogin.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register event
        EventBus.getDefault().register(this);
        // The API object is kept in api for login_weixin, and the app id is registered before any
        // request is sent.
        api = WXAPIFactory.createWXAPI(this, AppSettings.getWXAppId(this), false);
        api.registerApp(AppSettings.getWXAppId(this));

        // A failure here is only printed and setup continues; login_qq later uses mTencent as set
        // here.
        try {
            QQBaseUiListener.mTencent = Tencent.createInstance(AppSettings.getQQAppId(this), this.getApplicationContext());
        } catch (Exception e) {
            System.out.println("QQUI 初始化失败!");
        }

        AppSettings.setWindowProp(this);

        // loadingLayout is null-checked at every use, so a layout without it still works; every
        // other view looked up below is used directly and must exist in both layouts.
        if(!AppSettings.isBxbjApp(this)){
            setContentView(R.layout.activity_login_h5_st);
        }else{
            setContentView(R.layout.activity_login_h5);
        }

        thirdlogin = findViewById(R.id.third_login);
        qqlogin = findViewById(R.id.login_qq);
        wxlogin = findViewById(R.id.login_weixin);

        loadingLayout = (FrameLayout) findViewById(R.id.loading_layout);

        // initView must run first, since initClick attaches listeners to the fields it fills;
        // initThirdView uses the AppSettings flags as they stand now.
        initView();
        initClick();
        initThirdView();
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }

        // The flag is cleared at once, so the agreement opens only once per process; posting it
        // defers the call until onCreate returns. In this branch no site check starts here;
        // onActivityResult runs it when an AGREE_CODE result arrives.
        if (AppSettings.firstuseapp) {
            AppSettings.firstuseapp = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    openPrivacyAgreement();
                }
            });
        } else if(!AppSettings.isSiteAttrOk()) {
            // 进行后台判断首登和登录类型
            doLoginTypeDiff();
        }
    }

    /**
     * 初始化布局控件
     */
    private void initView() {
        tvLoginSchool = (TextView) findViewById(R.id.tv_login_school);
        modifySchool = (TextView) findViewById(R.id.btn_modify_login_school);

        etUsername = (EditText) findViewById(R.id.edit_username);
        sepUsername = findViewById(R.id.v_separator_username);
        etPassword = (EditText) findViewById(R.id.edit_user_pwd);
        sepPassword = findViewById(R.id.v_separator_pwd);
        llDoLogin = (LinearLayout) findViewById(R.id.do_login);
        forgetPassword = (Button) findViewById(R.id.do_find_password);
        doRegister = (Button) findViewById(R.id.do_register);
        btnDoPhoneLogin = (Button) findViewById(R.id.do_phone_login);
        cbAgreed = (AppCompatCheckBox) findViewById(R.id.cb_agreed);
        tvPrivacyAgreement = (TextView) findViewById(R.id.tv_privacy_agreement);
        tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        loginschoolView = findViewById(R.id.rl_login_school);


        // The checkbox is restored from the preference, which holds "1" only after a successful
        // login has saved it.
        tvLoginSchool.setText(WebCommonData.SCH_NAME);

        // 同意协议选择
        cbAgreed.setChecked(readAgreementStat());

        // 如果显示登录按钮
        Bundle bundle = getIntent().getExtras();
        // The phone login button is only ever made visible here, so without the extra, or with it
        // false, the layout's default visibility applies.
        if (bundle != null) {
            boolean showbtn = bundle.getBoolean("phone-login-show", false);
            if (showbtn) {
                btnDoPhoneLogin.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initClick() {
        modifySchool.setOnClickListener(view -> pickSchool());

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

        // 登录按钮事件
        llDoLogin.setOnClickListener(view -> login());
        // 找回密码
        forgetPassword.setOnClickListener(view -> findPassword());
        // 注册
        doRegister.setOnClickListener(view -> register());
        // 手机登录
        btnDoPhoneLogin.setOnClickListener(view -> doPhoneLogin());
        // 查看隐私协议
        tvPrivacyAgreement.setOnClickListener(view -> {
            openPrivacyAgreement();
        });
        // 查看用户协议
        tvUserAgreement.setOnClickListener(view -> {
            openUserAgreement();
        });
    }

    /**
     * 打开隐私协议
     */
    private void openPrivacyAgreement() {
        AppSettings.openPrivacyAgreement(this);
    }

    /**
     * 打开用户协议
     */
    private void openUserAgreement() {
        AppSettings.openUserAgreement(this);
    }

    /**
     * 修改学校
     */
    private void pickSchool() {
        Intent intent = new Intent(this, PickSchoolActivity.class);
        schoolPickerLauncher.launch(intent);
    }

    /**
     * 注册
     */
    private void register() {
        // Without agreement the user only gets a toast; otherwise this screen finishes, so Back
        // does not return to it.
        if (!cbAgreed.isChecked()) {
            // 未同意协议
            ToastUtil.showMessage(this, R.string.login_activity_agree_alert);
            return;
        }
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 执行登录类型的处理
     */
    private void doLoginTypeDiff() {
        // The overlay stays up until the SiteAttrEvent handler hides it. The status callback does
        // not touch views; it posts the attribute map through EventBus so the handling runs on the
        // main thread.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        WebCommonData.doCheckSiteStatus(this, WebCommonData.schUrl, new AttrCallback() {
            @Override
            public void callback(Map attr) {
                EventBus.getDefault().post(new SiteAttrEvent(attr));
            }
        });
    }

    public void onEventMainThread(SiteAttrEvent event) {
        // A map with fewer than two entries counts as failure: an empty or single-entry map opens
        // the retry dialog, and the overlay is left as it was.
        if (event != null && event.attr.size() >= 2) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            // 属性赋值
            AppSettings.setSiteAttr(event.attr);
            // 判断登录方式
            if (AppSettings.isEnable("phonelogin")) {
                // 手机登录
                doPhoneLoginClear();
            } else {
                initThirdView();
            }
        } else {
            // The dialog cannot be cancelled, so only Retry, which runs the check again, or Switch
            // school, which runs it after a pick, can close it.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("网络异常").setMessage("请检查您的设备是否正确连接网络！")
                    .setPositiveButton(" 重 试 ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doLoginTypeDiff();
                        }
                    })
                    .setNegativeButton("切换学校", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            pickSchool();
                        }
                    });
            CustomDialog customDialog = builder.create(null);
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }
    }

    /**
     * 手机登录
     */
    private void doPhoneLogin() {
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike doPhoneLogin, this adds NEW_TASK and CLEAR_TOP, so activities above an existing
     * PhoneLoginActivity in the task are cleared.
     */
    private void doPhoneLoginClear() {
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 找回密码
     */
    private void findPassword() {
        if (!cbAgreed.isChecked()) {
            // 未同意协议
            ToastUtil.showMessage(this, R.string.login_activity_agree_alert);
            return;
        }
        Intent intent = new Intent(this, FindPasswordActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 当前数据登录
     */
    private void login() {
        if (!cbAgreed.isChecked()) {
            // 未同意协议
            ToastUtil.showMessage(this, R.string.login_activity_agree_alert);
            return;
        }
        // Both fields are trimmed, but only an empty username is rejected; an empty password is
        // passed on to the server.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if(TextUtils.isEmpty(username)){
            ToastUtil.showMessage(this, R.string.login_activity_no_username);
            return;
        }
        // If closing the keyboard fails, the error is only logged and login continues.
        try {
            SystemUtil.closeInput(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!SystemUtil.haveInternet(this)){
            ToastUtil.showMessage(this, "请连接网络");
            return;
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // Success posts type 1 with no text; failure posts -1 with the server's JSON, which the
        // MyLoginSuccessEvent handler reads for a message.
        WebCommonData.doLogin(this, WebCommonData.schUrl, username, password, new LoginCallback() {
            @Override
            public void callback(boolean flag, String strJson) {
                if (flag) {
                    EventBus.getDefault().post(new MyLoginSuccessEvent(1, null));
                } else {
                    EventBus.getDefault().post(new MyLoginSuccessEvent(-1, strJson));
                }
            }
        });
    }

    /**
     * This handler serves password, QQ and WeChat logins alike. Type 1 saves the user info and the
     * agreement flag, then replaces this screen with MainActivity. Any other type shows the
     * server's non-empty "info" text. A parse error, a missing or empty info, or a null strJson
     * (as QQ and WeChat always send) falls back to the generic message. For example, {"code":0}
     * has no info, so "登录失败！" is shown.
     */
    public void onEventMainThread(MyLoginSuccessEvent event) {
        if (event == null) {
            return;
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (event.type == 1) {
            WebCommonData.saveUserInfoPrefrence(this);
            saveAgreementStat();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // 获取返回数据输出
            if (event.strJson != null) {
                try {
                    JsonObject obj = HttpUtil.gson.fromJson(event.strJson, JsonObject.class);
                    if (obj.has("info")) {
                        String info = obj.get("info").getAsString();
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

    /**
     * 读取协议选择状态
     */
    private boolean readAgreementStat() {
        // A missing preference defaults to "0", so the box starts unchecked.
        return "1".equals(MainFun.loadPrefrence(this, getString(R.string.preference_login_agree_agreement), "0"));
    }

    /**
     * 保存协议选择状态
     */
    private void saveAgreementStat() {
        MainFun.savePrefrence(this, getString(R.string.preference_login_agree_agreement), "1");
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register call in onCreate; without it EventBus would keep this
        // instance and keep sending it events.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (isFinishing()) {
            // 界面关闭后不再有 QQ 登录结果，放开监听（重建时的新界面仍要用它）
            tencentLoginListener = null;
        }
    }

    public IUiListener createLoginLisener() {
        // QQBaseUiListener calls qqloginback after the QQ side succeeds. The server login returns
        // a boolean directly, so it runs on a new thread and reports back by posting an event. It
        // reads the credentials from QQBaseUiListener's static fields.
        tencentLoginListener = new QQBaseUiListener(this, new QQBaseUiListener.QQLoginCallback() {
            @Override
            public void qqloginback(final Object obj, QQBaseUiListener loginlister) {
                // 在登录成功的时候会要求回调该方法
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (WebCommonData.doQQLogin(QQBaseUiListener.openid, QQBaseUiListener.nickname,
                                QQBaseUiListener.token, QQBaseUiListener.expires)) {
                            EventBus.getDefault().post(new MyLoginSuccessEvent(1, null));
                        } else {
                            EventBus.getDefault().post(new MyLoginSuccessEvent(-1, null));
                        }
                    }
                }).start();
            }
        });
        return tencentLoginListener;
    }

    public void login_qq(View v) {
        // Each tap makes a new listener, which replaces the static one that onActivityResult
        // forwards to.
        QQBaseUiListener.mTencent.login(this, "all", createLoginLisener());
    }

    public void login_weixin(View v) {
        // The reply does not come back here; this activity acts only when a
        // WeixinLoginSuccessEvent reaches the handler below.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "drawapp_login";
        api.sendReq(req);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // tencentLoginListener is static, set only by createLoginLisener and cleared when a login
        // screen finishes, so it is null here if QQ login was not started since.
        Tencent.onActivityResultData(requestCode, resultCode, data, tencentLoginListener);
        // QQ 登录请求返回
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, tencentLoginListener);
            }
        } else if (requestCode == AppSettings.AGREE_CODE) {
            // 判断是否同意
            if (resultCode == RESULT_CANCELED) {
                // Declining the agreement ends the process through System.exit after finishing.
                // Any other result re-checks the site only if attributes are not yet loaded.
                finish();
                System.exit(0);
            } else if(!AppSettings.isSiteAttrOk()){
                // 重新判断登录类型
                doLoginTypeDiff();
            }
        }
        // super dispatches results to ActivityResultRegistry, so schoolPickerLauncher gets its
        // result only because this call is made.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(WeixinLoginSuccessEvent event) {
        // event.info must be JSON with a "nickname" string. If it is missing, getString throws,
        // the error is only logged, and no login is attempted and no message shown. finalname
        // exists because name is reassigned and cannot be captured; the server call runs on its
        // own thread and reports through a MyLoginSuccessEvent.
        if (event != null && event.info != null) {
            String name = "";
            try {
                JSONObject obj = new JSONObject(event.info);
                name = obj.getString("nickname");
                String thirdid = event.openid;
                String token = event.token;
                final String finalname = name;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (WebCommonData.doWeiXinLogin(thirdid, finalname, token)) {
                            EventBus.getDefault().post(new MyLoginSuccessEvent(1, null));
                        } else {
                            EventBus.getDefault().post(new MyLoginSuccessEvent(-1, null));
                        }
                    }
                }).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
