/*
 * Tests the two screens that start from an SMS code: registering a new account and resetting a
 * password. openWithCode is generic because both activities use the same phone, send-code and code
 * field ids. It requests a code, waits for the code-sent toast, and types in the code the server
 * issued. Each test then fills in the form, waits for the screen to finish, and checks three
 * things: the success toast, the password stored on the test server, and LoginActivity as the next
 * screen started.
 */
package com.lanravo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanravo.drawapp.R;
import com.lanravo.h5.H5TestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends H5TestBase {

    /**
     * Unlike the phone-login helper, this one does not tick an agreement box or check the send
     * button's state.
     */
    private <T extends Activity> T openWithCode(Class<T> cls, String phone) throws InterruptedException {
        siteAttrsLoaded();
        T screen = Robolectric.buildActivity(cls).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.edit_user_tel, phone);
        click(screen, R.id.btn_query_sms_code);
        idleUntil(() -> ShadowToast.showedToast(screen.getString(R.string.login_activity_code_send)));
        type(screen, R.id.edit_user_sms_code, server.smsCode(phone));
        return screen;
    }

    @Test
    public void registerWithAnSmsCodeThenBackToLogin() throws Exception {
        RegisterActivity register = openWithCode(RegisterActivity.class, "13900000002");
        // A valid code alone must not complete registration; the screen stays open and starts
        // nothing.
        assertFalse("the code reply is no registration", register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.edit_username, "newteacher");
        type(register, R.id.edit_user_pwd, "secret");
        // The confirmation differs from the password by one letter, which must be rejected.
        type(register, R.id.edit_user_pwd_re, "secrex");
        click(register, R.id.do_register);
        // The toast is read right after the click with no idling, so the mismatch is reported at
        // once without waiting for any reply.
        assertEquals(register.getString(R.string.login_activity_password_no_equal), ShadowToast.getTextOfLatestToast());

        type(register, R.id.edit_user_pwd_re, "secret");
        click(register, R.id.do_register);
        // Registration is asynchronous; the screen finishing marks its completion.
        idleUntil(register::isFinishing);
        assertEquals(register.getString(R.string.login_activity_register_success), ShadowToast.getTextOfLatestToast());
        // The server's user record proves the account was created with the typed password.
        assertEquals("secret", server.user("newteacher").password);
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordWithAnSmsCodeThenBackToLogin() throws Exception {
        // Seeds an existing account tied to this phone, so the reset has a user to change.
        server.addUser("forgetful", "old", "13900000003", "李老师");
        FindPasswordActivity reset = openWithCode(FindPasswordActivity.class, "13900000003");
        type(reset, R.id.edit_user_pwd, "new1");
        type(reset, R.id.edit_user_pwd_re, "new1");
        // ll_do_reset is the reset button of FindPasswordActivity.
        click(reset, R.id.ll_do_reset);
        idleUntil(reset::isFinishing);
        assertEquals(reset.getString(R.string.login_activity_password_reset_success), ShadowToast.getTextOfLatestToast());
        assertEquals("new1", server.user("forgetful").password);
        assertTrue(LoginActivity.class.getName().equals(shadowOf(reset).getNextStartedActivity().getComponent().getClassName()));
    }
}
