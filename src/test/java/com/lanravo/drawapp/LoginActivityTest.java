/*
 * Robolectric tests of LoginActivity against the SchoolServer that OlderFlowTests runs. setUp
 * resets those shared fixtures and the static login state, and tearDown finishes every activity
 * started. page() finds a fragment's view by class, type() fills a field, and next() waits for the
 * next activity the screen starts. Server calls answer on other threads, so the tests wait with
 * await for a spinner to hide, a toast to show or a start to be recorded before they assert.
 */
package com.lanravo.drawapp;

import static com.lanravo.drawapp.OlderFlowTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanravo.drawapp.fragment.LoginFragment;
import com.lanravo.drawapp.fragment.RegisterFragment;
import com.lanravo.drawapp.wxapi.WXEntryActivity;
import com.lanravo.drawapp.wxapi.WXEntryActivityTest;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.network.WebCommonData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import schoolcloud.SchoolServer;

/** The older login screen: password login, register and find-password tab, QQ and WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The server is used to read SMS codes, add users and look up stored users.
     */
    SchoolServer server;

    @Before
    public void setUp() throws Exception {
        OlderFlowTests.reset();
        server = OlderFlowTests.server;
        // These statics outlive each test, so they are put back before every one.
        WebCommonData.autologin = false;
        MainData.nextactivity = null;
    }

    @After
    public void tearDown() {
        OlderFlowTests.finishAll();
    }

    static View page(LoginActivity a, Class<? extends Fragment> type) {
        // All attached fragments are searched and the first instance of type wins. None fails the
        // test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type + " not shown");
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Waits for the screen that the activity starts next and returns its intent. */
    static Intent next(Activity a) {
        Intent[] i = {null};
        // getNextStartedActivity removes the intent it returns. The assignment inside the lambda
        // keeps the one found, so each call of next yields a later start.
        await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    @Test
    public void passwordLogin() {
        LoginActivity a = OlderFlowTests.start(LoginActivity.class, null);
        View login = page(a, LoginFragment.class);
        View spinner = login.findViewById(R.id.loading_layout);
        type(login, R.id.login_name, "teacher");
        type(login, R.id.login_password, "wrong");
        // With the wrong password the spinner shows at once, then hides when the failure comes
        // back with its toast.
        login.findViewById(R.id.login_enter).performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        await(() -> spinner.getVisibility() == View.GONE);
        assertEquals("登陆失败!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_enter).performClick();
        // A good login starts MainActivity and sets exittype to 1.
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(1, MainData.exittype);
        // The user id and the session id are both stored in the "perference" preferences file.
        assertEquals("teacher", a.getSharedPreferences("perference", 0).getString("yunUserId", null));
        assertEquals(WebCommonData.SCH_JSESSIONID, a.getSharedPreferences("perference", 0).getString("SCH_JSESSIONID", null));
    }

    @Test
    public void registerWithAgreementAndSmsCode() {
        LoginActivity a = OlderFlowTests.start(LoginActivity.class, null);
        page(a, LoginFragment.class).findViewById(R.id.login_register).performClick();
        assertEquals("新用户注册", ((TextView) a.findViewById(R.id.login_tab2)).getText().toString());
        View reg = page(a, RegisterFragment.class);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.chk_agree_layout).getVisibility());

        // the agreement link opens in HtmlViewActivity
        TextView agreeText = reg.findViewById(R.id.chk_agree_txt);
        ((Spanned) agreeText.getText()).getSpans(0, agreeText.length(), ClickableSpan.class)[0].onClick(agreeText);
        // The agreement text's first ClickableSpan is called directly, as a tap on the link would.
        // The intent it starts is then used to build HtmlViewActivity.
        HtmlViewActivity html = OlderFlowTests.start(HtmlViewActivity.class, next(a));
        assertEquals("服务条款与隐私协议", ((TextView) html.findViewById(R.id.title)).getText().toString());
        WebView web = (WebView) ((LinearLayout) html.findViewById(R.id.my_contentview)).getChildAt(0);
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());

        String phone = "13900000001";
        type(reg, R.id.login_name, phone);
        type(reg, R.id.login_password, "pw1");
        reg.findViewById(R.id.btn_phonecode).performClick();
        // Asking for a code before ticking the agreement only shows a toast.
        assertEquals("请同意用户服务与隐私协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.chk_agree)).setChecked(true);
        reg.findViewById(R.id.btn_phonecode).performClick();
        await(() -> "验证码已经发送，请查收。".equals(ShadowToast.getTextOfLatestToast()));

        // The code is read back from the server for that phone number.
        type(reg, R.id.login_code, server.smsCode(phone));
        reg.findViewById(R.id.login_enter).performClick();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("pw1", server.user(phone).password);
        assertEquals(phone, WebCommonData.user.username);
        // showedToast looks at every toast shown during the test, not just the latest.
        assertFalse("no login is tried before the account exists", ShadowToast.showedToast("登陆失败!"));
    }

    @Test
    public void findPasswordChangesItAndLogsIn() {
        String phone = "13700000000";
        server.addUser(phone, "old", phone, "李老师");
        LoginActivity a = OlderFlowTests.start(LoginActivity.class, null);
        page(a, LoginFragment.class).findViewById(R.id.login_setpwd).performClick();
        assertEquals("找回密码", ((TextView) a.findViewById(R.id.login_tab2)).getText().toString());
        View reg = page(a, RegisterFragment.class);
        // In find-password mode the agreement row is hidden, so a code can be asked for without
        // ticking.
        assertEquals(View.GONE, reg.findViewById(R.id.chk_agree_layout).getVisibility());

        type(reg, R.id.login_name, phone);
        type(reg, R.id.login_password, "new");
        reg.findViewById(R.id.btn_phonecode).performClick();
        await(() -> "验证码已经发送，请查收。".equals(ShadowToast.getTextOfLatestToast()));
        // This picks a code that surely differs from the real one: 111111 if the real one is
        // 000000, otherwise 000000.
        type(reg, R.id.login_code, "000000".equals(server.smsCode(phone)) ? "111111" : "000000");
        reg.findViewById(R.id.login_enter).performClick();
        View spinner = reg.findViewById(R.id.loading_layout);
        await(() -> spinner.getVisibility() == View.GONE);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.login_code, server.smsCode(phone));
        reg.findViewById(R.id.login_enter).performClick();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("new", server.user(phone).password);
    }

    /** Another app opens the screen with a callback address and its token as extras: a save is reported there. */
    @Test
    public void callbackExtraGetsTheSave() throws Exception {
        // The JDK's HttpServer is bound to loopback on port 0, so the system picks a free port.
        // The callback URL is built from that bound port.
        HttpServer hook = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String[] got = {null};
        hook.createContext("/saved", x -> {
            got[0] = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Status 200 with length -1 sends no body.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        hook.start();
        try {
            OlderFlowTests.login();
            OlderFlowTests.start(LoginActivity.class, new Intent().putExtra("token", "t1").putExtra("callback",
                    "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + hook.getAddress().getPort() + "/saved"));
            // doCallBackPost is called directly with a file path and file id.
            MainFun.doCallBackPost("upload/1.ecx", "1");    // as a cloud save does
            // The body is form-encoded: the logged-in user id, the file id, the path with '/' sent
            // as %2F, and the token from the extra.
            assertEquals("userid=teacher&fileid=1&filepath=upload%2F1.ecx&token=t1", got[0]);
        } finally {
            // The finally block stops the server and clears the static callback fields and
            // loadtype, even if an assert fails.
            hook.stop(0);
            MainData.callbackurl = null;
            MainData.callbacktoken = null;
            MainData.loadtype = 0;
        }
    }

    /**
     * The package is registered with the shadow package manager so the app sees that client as
     * installed.
     */
    static void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Taps the QQ or WeChat button and agrees on the privacy screen that comes up. */
    void agreeTo(LoginActivity a, int button) {
        page(a, LoginFragment.class).findViewById(button).performClick();
        Intent privacy = next(a);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        OlderFlowTests.start(PrivacyActivity.class, privacy).findViewById(R.id.btn_agree).performClick();
    }

    @Test
    public void qqAndWeChatLoginAfterAgreement() throws Exception {
        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        LoginActivity a = OlderFlowTests.start(LoginActivity.class, null);
        View spinner = page(a, LoginFragment.class).findViewById(R.id.loading_layout);

        // QQ answers with something unreadable: the error ends the wait
        agreeTo(a, R.id.login_qq);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Intent qq = next(a);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // "?" is not JSON, so reading the response fails and the spinner hides.
        shadowOf(a).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("key_response", "?"));
        await(() -> spinner.getVisibility() == View.GONE);

        agreeTo(a, R.id.login_qq);
        qq = next(a);
        shadowOf(a).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"openid\":\"qq-1\",\"access_token\":\"t1\",\"expires_in\":\"7776000\",\"nickname\":\"小明\"}"));
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        // The server stores the account under "qq_" followed by the openid.
        assertEquals("小明", server.user("qq_qq-1").nickname);

        LoginActivity b = OlderFlowTests.start(LoginActivity.class, null);
        agreeTo(b, R.id.login_weixin);
        Intent auth = next(b);
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        // Recorded starts are cleared so the null check below sees only starts made after the
        // WeChat answers.
        shadowOf(b).clearNextStartedActivities();
        String code = WXEntryActivityTest.code("wx-1", "小红");
        // a code that WeChat never issued: WXEntryActivity closes, and no login follows
        WXEntryActivity e = WXEntryActivityTest.answer(auth, "0a1b2c");
        await(e::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();    // anything it posted before closing
        // The refused code started nothing on the login screen.
        assertNull(shadowOf(b).getNextStartedActivity());
        WXEntryActivityTest.answer(auth, code);
        assertEquals(MainActivity.class.getName(), next(b).getComponent().getClassName());
        // The account is stored as "wx_" followed by the id given to the code.
        assertEquals("小红", server.user("wx_wx-1").nickname);
    }
}
