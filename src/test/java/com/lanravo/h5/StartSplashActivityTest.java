/*
 * Starts StartSplashActivity on a fresh process and checks where it goes next. A first launch
 * shows the intro pager and leaves only from its last page, and a later launch skips the intro. A
 * stored session goes straight to MainActivity, and a published update is offered, downloaded and
 * handed to the package installer. Which login screen follows depends on the phonelogin site
 * attribute served by the local school server. That server object is static and shared by every
 * test class, so tests that change what it serves set it back.
 */
package com.lanravo.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanravo.drawapp.R;
import com.lanravo.ecxlib.network.DownloadService;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.activity.LoginActivity;
import com.lanravo.h5.activity.PhoneLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartSplashActivityTest extends H5TestBase {

    /**
     * Native graphics make draw() render real pixels, which the colour checks below read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstUseShowsTheIntroUntilItsLastPageThenRoutesByTheSiteAttributes() throws Exception {
        StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        View d = splash.getWindow().getDecorView();
        // Renders the whole window into a bitmap, then samples the centre pixel of the logo and of
        // two page-indicator dots.
        Bitmap screen = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(screen));
        ViewGroup dots = splash.findViewById(R.id.viewGroup);
        View[] art = {splash.findViewById(R.id.pagelogo), dots.getChildAt(0), dots.getChildAt(1)};
        int[] colour = {0xFF1E88E5, 0xFF1E88E5, 0xFFE0E0E0};    // the logo, the dot of this page, another page's dot
        for (int i = 0; i < art.length; i++) {
            int[] at = new int[2];
            art[i].getLocationInWindow(at);
            // The centre is the view's position in the window plus half its size. For example, a
            // 40x40 view at (100,200) is sampled at (120,220).
            assertEquals(colour[i], screen.getPixel(at[0] + art[i].getWidth() / 2, at[1] + art[i].getHeight() / 2));
        }
        assertTrue(AppSettings.firstuseapp);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.viewGroup).getVisibility());
        // Waits for the site attribute check the splash starts on its own. Only after it is done
        // do the two nulls below mean nothing was started and no dialog opened, rather than that
        // none had appeared yet.
        idleUntil(() -> AppSettings.isSiteAttrOk());
        assertNull("no update is due, and the intro is not skipped", peekStarted(splash));
        assertNull(ShadowDialog.getLatestDialog());

        // Index 3 is the last of the 4 pages. Reaching it shows the go-on layer, and by now the
        // preference already marks the intro as seen.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.gonextlayer).getVisibility());
        assertEquals("0", context().getSharedPreferences("perference", Context.MODE_PRIVATE).getString("drawapp_v1", null));
        splash.findViewById(R.id.gonext).performClick();
        // phonelogin is "1" from H5TestBase, so the phone login screen is expected.
        next(PhoneLoginActivity.class);
        assertTrue(splash.isFinishing());

        // the next start skips the intro and, without phone login, opens the password login
        server.siteAttrs.put("phonelogin", "0");
        // This second splash in the same process reads the seen-intro preference written above. So
        // firstuseapp stays false and, with phone login off, the password login opens.
        StartSplashActivity again = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
        assertFalse(AppSettings.firstuseapp);
        next(LoginActivity.class);
        server.siteAttrs.put("phonelogin", "1");
    }

    @Test
    public void stFlavourShowsItsOwnIntro() throws Exception {
        // The ST build uses its own intro of 6 pages, hides the logo and does not count as the
        // bxbj app.
        stFlavour();
        StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
        assertEquals(6, ((ViewPager) splash.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, splash.findViewById(R.id.pagelogo).getVisibility());
        assertFalse(AppSettings.isBxbjApp(splash));
        idleUntil(AppSettings::isSiteAttrOk);    // its checks are done before the next test starts
    }

    @Test
    public void storedSessionLogsInStraightToTheMainScreen() throws Exception {
        // Marks the intro seen so the splash does not stop on it.
        introSeen();
        WebCommonData.schUrl = server.url();
        assertTrue(WebCommonData.doLogin(context(), server.url(), "teacher", "pw123").isok);
        // Writes the logged-in user and session to the preferences, where the new splash looks for
        // them.
        WebCommonData.saveUserInfoPrefrence(context());
        WebCommonData.SCH_JSESSIONID = null;    // a new process: only the preferences hold the session

        StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
        // next waits for the main screen. It then has to have loaded the plain home page, with no
        // appctxtype parameter.
        MainActivity main = next(MainActivity.class);
        assertEquals("teacher", WebCommonData.user.username);
        assertEquals(server.url() + "homeapp.html",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void dueUpdateIsOfferedDownloadedAndInstalled() throws Exception {
        introSeen();
        // The payload is arbitrary bytes; the test only checks that an install intent is built
        // after the download.
        byte[] apk = "PK-new-release".getBytes();
        // Publishes version code 2, named 1.1, which the splash offers as an update, as the dialog
        // title checked below shows.
        server.publishUpdate("bxbj_update.json", 2, "1.1", "修复问题", apk);
        try {
            StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
            idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(com.lanravo.ecxlib.R.id.custom_dlg_title)).getText().toString());
            dialog.findViewById(com.lanravo.ecxlib.R.id.custom_dlg_positive).performClick();

            Intent download = shadowOf(splash).getNextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            // The service is not run for the test, so the test builds it and calls onStartCommand
            // itself with the intent the splash started.
            Robolectric.buildIntentService(DownloadService.class, download).create().get().onStartCommand(download, 0, 1);
            idleUntil(() -> splash.isFinishing());
            Intent install = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Republishes version code 1 even when the test fails, so later tests on the shared
            // server see no due update.
            server.publishUpdate("bxbj_update.json", 1, "1.0", "", new byte[1]);
        }
    }
}
