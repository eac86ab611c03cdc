package com.lanravo.drawapp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanravo.ecxlib.data.LoginUserInfo;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.view.MainView;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import schoolcloud.SchoolServer;

/** Shared set-up for the older-flow tests: the school cloud stand-in on 127.0.0.1 and a logged-out app. */
public class OlderFlowTests {
    public static SchoolServer server;

    /**
     * Starts the server once per sandbox; logs out and points the app's school at it. A fresh EventBus: an event that a
     * thread posted for the main thread as an earlier test ended was dropped with Robolectric's main looper queue, and
     * that leaves the old bus's main-thread poster waiting for it, delivering nothing more.
     */
    public static void reset() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (server == null) {
            server = SchoolServer.start(0);
            server.addUser("teacher", "secret", "13800000000", "王老师");
            WebCommonData.isLogin();    // loads the class, whose keep-alive thread makes its first pass now, logged out
            Thread.sleep(200);
        }
        WebCommonData.user = new LoginUserInfo();
        WebCommonData.SCH_JSESSIONID = null;
        WebCommonData.SCH_JSESSIONNAME = null;
        WebCommonData.setSchUrl(server.url());
        RuntimeEnvironment.getApplication().getSharedPreferences("perference", 0).edit().putString("SCH_URL", server.url()).commit();
        new MainView(RuntimeEnvironment.getApplication());    // the drawing screen's view, which the file paths hang on
    }

    public static void login() {
        assertTrue(WebCommonData.doLogin(RuntimeEnvironment.getApplication(), server.url(), "teacher", "secret").isok);
    }

    /** Runs the main looper until the condition holds (work of other threads posts back to it). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
