package com.lanravo.drawapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanravo.ecxlib.core.EngineTests;
import com.lanravo.ecxlib.data.LoginUserInfo;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.view.MainView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import schoolcloud.SchoolServer;

/** Shared set-up for the older-flow tests: the school cloud stand-in on 127.0.0.1 and a logged-out app. */
public class OlderFlowTests {
    /**
     * Static, so one server serves every test in the sandbox; port 0 lets it take a free port.
     */
    public static SchoolServer server;

    /** Starts the server once per sandbox; a fresh EventBus; logs out and points the app's school at it. */
    public static void reset() throws Exception {
        EngineTests.freshEventBus();
        if (server == null) {
            server = SchoolServer.start(0);
            server.addUser("teacher", "secret", "13800000000", "王老师");
            WebCommonData.isLogin();    // loads the class, whose keep-alive thread makes its first pass now, logged out
            // Gives that first logged-out pass time to run before any test logs in.
            Thread.sleep(200);
        }
        // Runs on every call, not only the first, so each test starts logged out whatever the
        // previous one did.
        WebCommonData.user = new LoginUserInfo();
        WebCommonData.SCH_JSESSIONID = null;
        WebCommonData.SCH_JSESSIONNAME = null;
        WebCommonData.setSchUrl(server.url());
        // commit() rather than apply(), so the value is written before any screen starts and reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("perference", 0).edit().putString("SCH_URL", server.url()).commit();
        new MainView(RuntimeEnvironment.getApplication());    // the drawing screen's view, which the file paths hang on
    }

    public static void login() {
        // Fails the test at once if the server refuses the user added in reset.
        assertTrue(WebCommonData.doLogin(RuntimeEnvironment.getApplication(), server.url(), "teacher", "secret").isok);
    }

    /** Runs the main looper until the condition holds (work of other threads posts back to it). */
    public static void await(BooleanSupplier done) {
        EngineTests.waitFor(() -> {
            // Idling runs every task queued on the main looper, including those posted by worker
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            return done.getAsBoolean();
        });
    }

    /**
     * Static, so finishAll has to run after each test or controllers pile up across tests.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Creates and resumes a screen; finishAll ends every screen started so. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    public static void finishAll() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // Cleared so the next test does not destroy the same screens again.
        started.clear();
    }

    public static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40×30 RGB image; a new BufferedImage starts with every pixel zero.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
