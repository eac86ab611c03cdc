package com.lanravo.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanravo.ecxlib.core.EngineTests;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.LoginUserInfo;
import com.lanravo.ecxlib.network.WebCommonData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import schoolcloud.SchoolServer;

/**
 * Runs the h5 screens as the app joins them, against the school server stand-in on 127.0.0.1 (also
 * reached through the JVM proxy setting for the fixed school-list URL). Each test starts as a fresh
 * process: no stored preferences, no session, no site attributes, a new event bus.
 */
public abstract class H5TestBase {
    /**
     * Started once per JVM and shared by every test class; the user is added only on that first
     * start, so tests must not remove or change it.
     */
    protected static SchoolServer server;

    @Before
    public void freshProcess() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, read back through server.port().
            server = SchoolServer.start(0);
            server.addUser("teacher", "pw123", "13800000001", "王老师");
        }
        // Tests change these attributes on the shared server, so every test starts again with all
        // three logins enabled.
        server.siteAttrs.put("phonelogin", "1");
        server.siteAttrs.put("qqlogin", "1");
        server.siteAttrs.put("wxlogin", "1");
        System.setProperty("drawapp.defurl", server.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The app keeps its state in statics, which outlive one test; each one is reset here, so
        // nothing carries over.
        EngineTests.freshEventBus();
        WebCommonData.SCH_JSESSIONID = null;
        WebCommonData.SCH_JSESSIONNAME = null;
        WebCommonData.schUrl = null;
        WebCommonData.autologin = true;
        WebCommonData.user = new LoginUserInfo();
        AppSettings.setApplicationId(null);
        AppSettings.setSiteAttr(null);
        AppSettings.firstuseapp = false;
        MainFun.rightMap = null;
    }

    @After
    public void bxbjAgain() {
        // stFlavour changes the process name and the application id; both go back to the default
        // flavour after every test.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = context().getPackageName();
        AppSettings.setApplicationId(null);
    }

    /** The school's site attributes as the splash screen loads them before a login screen opens. */
    protected static void siteAttrsLoaded() {
        AppSettings.setSiteAttr(WebCommonData.checkSiteAttr(context(), server.url()));
        WebCommonData.schUrl = server.url();
    }

    protected static void stFlavour() {
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = AppSettings.ST_APP_ID;
        AppSettings.setApplicationId(AppSettings.ST_APP_ID);
    }

    /** Marks the intro of this version as seen, as a user who finished it before. */
    protected static void introSeen() {
        // The splash screen writes this same "0" under "drawapp_v1" once its last intro page is
        // shown.
        context().getSharedPreferences("perference", Context.MODE_PRIVATE).edit().putString("drawapp_v1", "0").commit();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (its clock too) until the condition holds; the app's threads reach the server meanwhile. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        EngineTests.waitFor(() -> {
            // Each poll advances the main looper and its clock by 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The next started activity of this class (waiting for it; others started before are passed over), created and resumed. */
    protected static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        // A one-element array, because the lambda can only assign through an effectively final
        // reference.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Consumes the started-activity queue until a match turns up: intents of other classes
            // are removed and lost, not put back.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        // Built from the found intent, so its extras reach the activity.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    protected static Intent peekStarted(Activity from) {
        // Peeks without consuming, so a later next() or getNextStartedActivity still sees it.
        return shadowOf(from).peekNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
