/*
 * Tests StartActivity against the shared test server from OlderFlowTests: its enter and login
 * buttons, and auto-login from a stored session. setUp turns the static autologin flag on before
 * each test, and the second test turns it on again before its second screen. Screens are started
 * through OlderFlowTests.start so that tearDown can destroy all of them.
 */
package com.lanravo.drawapp;

import static com.lanravo.drawapp.OlderFlowTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanravo.ecxlib.network.WebCommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older entry screen: enter without login, go to login, and the once-per-process auto-login. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        OlderFlowTests.reset();
        WebCommonData.autologin = true;
    }

    StartActivity start() {
        return OlderFlowTests.start(StartActivity.class, null);
    }

    @After
    public void tearDown() {
        OlderFlowTests.finishAll();
    }

    static String next(StartActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started, which the last assert of the second test relies on.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void enterAndLoginButtons() {
        StartActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_enter).getVisibility());
        a.findViewById(R.id.start_enter).performClick();
        // Entering without login goes straight to MainActivity and closes the start screen.
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());

        StartActivity b = start();
        b.findViewById(R.id.start_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(b));
        assertTrue(b.isFinishing());
    }

    @Test
    public void autoLoginWithTheStoredSessionOnce() throws Exception {
        OlderFlowTests.login();
        WebCommonData.saveUserInfoPrefrence(RuntimeEnvironment.getApplication());
        // Clears the in-memory session after saving it, so only the stored one can log in.
        WebCommonData.SCH_JSESSIONID = null;
        StartActivity a = start();
        // With a stored session the buttons hide and the loading indicator shows while auto-login
        // runs.
        assertEquals(View.GONE, a.findViewById(R.id.start_enter).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadinfo).getVisibility());
        String[] next = {null};
        await(() -> (next[0] = next(a)) != null);
        assertEquals(MainActivity.class.getName(), next[0]);

        // a session the server no longer knows brings the buttons back
        WebCommonData.autologin = true;
        // Saved into preferences next, so the new screen tries this id.
        WebCommonData.SCH_JSESSIONID = "0123456789";
        WebCommonData.saveUserInfoPrefrence(RuntimeEnvironment.getApplication());
        StartActivity b = start();
        await(() -> b.findViewById(R.id.start_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.loadinfo).getVisibility());
        // A refused session starts no screen.
        assertEquals(null, next(b));
    }
}
