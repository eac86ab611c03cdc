/*
 * Robolectric tests of the phone-number login screen, run against the test server that H5TestBase
 * provides. openWithCode takes the screen up to the point just before the login click. Each test
 * then checks one way out of the screen. One number reaches MainActivity, and a number the test
 * treats as unregistered reaches the web registration page. The password-login button switches to
 * LoginActivity and back. In every case the screen being left must finish itself.
 */
package com.lanravo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lanravo.drawapp.R;
import com.lanravo.h5.H5TestBase;
import com.lanravo.h5.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest extends H5TestBase {

    /**
     * Builds a login screen that is ready to submit. It asks for an SMS code for the given phone,
     * waits for the server's reply, and then types in the code the server actually issued. It also
     * ticks the agreement box, so callers only need to click do_phone_login.
     */
    private PhoneLoginActivity openWithCode(String phone) throws InterruptedException {
        siteAttrsLoaded();
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // Runs the work queued during setup, so the fields are ready before any typing starts.
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.edit_user_tel, phone);
        click(login, R.id.btn_query_sms_code);
        // The code request is asynchronous, so the helper polls until the code-sent toast appears
        // instead of checking right after the click.
        idleUntil(() -> ShadowToast.showedToast(login.getString(R.string.login_activity_code_send)));
        // After a successful request the send button must stay disabled.
        assertTrue(!login.findViewById(R.id.btn_query_sms_code).isEnabled());
        // The code is read back from the test server rather than hard-coded, so it always matches
        // what the screen sent for this phone.
        type(login, R.id.edit_user_sms_code, server.smsCode(phone));
        click(login, R.id.cb_agreed);
        return login;
    }

    @Test
    public void smsCodeLoginOpensTheMainScreen() throws Exception {
        PhoneLoginActivity login = openWithCode("13800000001");
        click(login, R.id.do_phone_login);
        next(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void unregisteredPhoneGoesToTheWebRegistration() throws Exception {
        PhoneLoginActivity login = openWithCode("13900000009");
        // The code is fetched before the click because the registration URL built below must carry
        // this same value.
        String code = server.smsCode("13900000009");
        click(login, R.id.do_phone_login);
        PhoneLoginRegisterActivity register = next(PhoneLoginRegisterActivity.class);
        // Both phone and code travel in the fragment of homeapp.html under the server's base URL,
        // for example ...homeapp.html#/phone-login-register?phone=<phone>&sms=<code>.
        assertEquals(server.url() + "homeapp.html#/phone-login-register?phone=13900000009&sms=" + code,
                shadowOf((WebView) register.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void passwordLoginReplacesThePhoneLoginScreen() throws Exception {
        // No SMS code is needed here; the test only exercises switching between the two login
        // screens.
        siteAttrsLoaded();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        click(phone, R.id.do_login);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(phone.isFinishing());
        // LoginActivity must show the way back to phone login, or the round trip below could not
        // be clicked.
        assertEquals(View.VISIBLE, login.findViewById(R.id.do_phone_login).getVisibility());
        click(login, R.id.do_phone_login);
        next(PhoneLoginActivity.class);
        assertTrue(login.isFinishing());
    }
}
