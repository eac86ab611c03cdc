/*
 * Exercises the password login screen and the screens it leads to against the local school server.
 * It covers successful and refused logins, the agreement and empty-field checks, and the
 * no-network path of four request screens. It also covers first-use privacy consent and the two
 * third-party sign-ins, whose answers are fed back as the external apps would send them. open()
 * turns phone login off and loads the site attributes the way the splash does before it opens this
 * screen.
 */
package com.lanravo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.lanravo.drawapp.PrivacyActivity;
import com.lanravo.drawapp.R;
import com.lanravo.drawapp.wxapi.WXEntryActivityTest;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.H5TestBase;
import com.lanravo.h5.MainActivity;
import com.lanravo.h5.ShowUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends H5TestBase {

    /**
     * phonelogin is set on the server before siteAttrsLoaded fetches the attributes; in the other
     * order the screen would still see "1".
     */
    private LoginActivity open() throws InterruptedException {
        server.siteAttrs.put("phonelogin", "0");
        siteAttrsLoaded();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordLoginOpensTheMainScreenAndKeepsTheSession() throws Exception {
        LoginActivity login = open();
        type(login, R.id.edit_username, "teacher");
        type(login, R.id.edit_user_pwd, "pw123");
        // The agreement box has to be ticked before login, or the screen only shows the agreement
        // toast, as the next test checks.
        click(login, R.id.cb_agreed);
        click(login, R.id.do_login);
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("王老师", WebCommonData.user.getNickName());
        // The session id the login received has to be the one stored in the preferences for the
        // next start.
        assertEquals(WebCommonData.SCH_JSESSIONID,
                context().getSharedPreferences("perference", Context.MODE_PRIVATE).getString("SCH_JSESSIONID", null));
    }

    @Test
    public void loginNeedsTheAgreementAndAUsernameAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = open();
        // The checks run in order: the agreement first, then the username.
        click(login, R.id.do_login);
        assertEquals(login.getString(R.string.login_activity_agree_alert), ShadowToast.getTextOfLatestToast());
        click(login, R.id.cb_agreed);
        click(login, R.id.do_login);
        assertEquals(login.getString(R.string.login_activity_no_username), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_username, "teacher");
        type(login, R.id.edit_user_pwd, "wrong");
        click(login, R.id.do_login);
        // The wrong password does reach the server. The test waits for its refusal toast, then
        // checks that the loading overlay is hidden and nothing was started.
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineLoginPhoneLoginRegisterAndResetAskForTheNetworkAndSendNothing() throws Exception {
        LoginActivity login = open();
        // A null active network is what makes these screens treat the device as offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.edit_username, "teacher");
        type(login, R.id.edit_user_pwd, "pw123");
        click(login, R.id.cb_agreed);
        click(login, R.id.do_login);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());

        // The phone login, register and reset screens are built directly, all under the same
        // offline state.
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        FindPasswordActivity reset = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        // Phone login also needs the agreement box ticked before it gets as far as the network
        // check.
        click(phone, R.id.cb_agreed);
        Activity[] screens = {phone, register, reset};
        int[] buttons = {R.id.do_phone_login, R.id.do_register, R.id.ll_do_reset};
        for (int i = 0; i < screens.length; i++) {
            // Each screen has only some of these fields, so findViewById returns null for the
            // others. Every field that is present gets the same digit string.
            for (int field : new int[] {R.id.edit_user_tel, R.id.edit_user_sms_code, R.id.edit_username, R.id.edit_user_pwd, R.id.edit_user_pwd_re}) {
                if (screens[i].findViewById(field) != null) {
                    type(screens[i], field, "13800000001");
                }
            }
            // Clears earlier toasts so the assert reads this screen's toast, not the previous one.
            ShadowToast.reset();
            click(screens[i], buttons[i]);
            assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        }
        // A request that was sent would have opened a progress dialog.
        assertNull("no request's progress dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerAndFindPasswordLeaveNoSecondLoginScreen() throws Exception {
        // Each round opens a new login screen. Pressing the register or find-password button must
        // finish it.
        for (int button : new int[] {R.id.do_register, R.id.do_find_password}) {
            LoginActivity login = open();
            click(login, R.id.cb_agreed);
            click(login, button);
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void firstUseAsksForThePrivacyAgreementAndAgreeingGoesOn() throws Exception {
        // firstuseapp is true and no attributes are loaded, so the screen first asks for consent
        // through PrivacyActivity, with AGREE_CODE as the request code.
        AppSettings.firstuseapp = true;
        WebCommonData.schUrl = server.url();
        server.siteAttrs.put("phonelogin", "0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AppSettings.AGREE_CODE, ask.requestCode);
        // The privacy screen is built from the intent the login screen sent. Agreeing sets
        // RESULT_OK, which the test then delivers back by hand.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, ask.intent).setup().get();
        click(privacy, R.id.btn_agree);
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // After consent the screen loads the site attributes itself; the test waits until they are
        // in.
        idleUntil(AppSettings::isSiteAttrOk);

        // The agreement link opens ShowUrlActivity with the user_agreement_url string as its "url"
        // extra.
        click(login, R.id.tv_user_agreement);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(ShowUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(login.getString(R.string.user_agreement_url), page.getStringExtra("url"));
    }

    @Test
    public void qqLoginFromTheQqAppsAnswer() throws Exception {
        LoginActivity login = open();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_qq).getVisibility());
        click(login, R.id.login_qq);
        // The button starts the external app for a result. The test answers with a key_response
        // JSON carrying openid QQ0001, and the server is then expected to hold a user "qq_" plus
        // that id with the given nickname.
        ShadowActivity.IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", ask.intent.getPackage());
        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"openid\":\"QQ0001\",\"access_token\":\"t1\",\"expires_in\":\"7776000\",\"nickname\":\"小明\"}"));
        next(MainActivity.class);
        assertEquals("小明", server.user("qq_QQ0001").nickname);
    }

    @Test
    public void weChatLoginThroughWXEntryActivity() throws Exception {
        LoginActivity login = open();
        click(login, R.id.login_weixin);
        // The second third-party button starts the external app's activity directly.
        // WXEntryActivityTest.answer delivers its callback with a code built from an id and a
        // nickname, and the server stores the user as "wx_" plus that id.
        Intent auth = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        WXEntryActivityTest.answer(auth, WXEntryActivityTest.code("WX0001", "小红"));
        next(MainActivity.class);
        assertEquals("小红", server.user("wx_WX0001").nickname);
    }

    @Test
    public void stFlavourOffersNoThirdPartyLogin() throws Exception {
        stFlavour();
        LoginActivity login = open();
        // In the ST build the third-party area stays visible, but both of its buttons are gone.
        assertEquals(View.VISIBLE, login.findViewById(R.id.third_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_qq).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_weixin).getVisibility());
    }
}
