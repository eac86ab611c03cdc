/*
 * Drives MyInfoActivity under Robolectric against the shared test school server that
 * OlderFlowTests.reset prepares, checking the title, visible buttons and loaded web page for each
 * menu entry. Each test builds the activity from the controller made in setUp, logging in first
 * when needed, then clicks views and reads state back through the loaded and title helpers.
 * Several statics are shared between tests: the show type, loginclass and MainData.nextactivity
 * are set and then cleared so the next test starts from the same point.
 */
package com.lanravo.drawapp;

import static com.lanravo.drawapp.OlderFlowTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.network.WebCommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** The personal centre: its pages and what it shows logged in and out. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    /**
     * Built fresh in setUp but not yet created; each test calls setup() itself, so a login done
     * before that is what onCreate sees.
     */
    ActivityController<MyInfoActivity> c;

    @Before
    public void setUp() throws Exception {
        OlderFlowTests.reset();
        // The show type is static, so without this reset a value left by an earlier test could
        // change which page opens first.
        MyInfoActivity.setShowtype(0);
        c = Robolectric.buildActivity(MyInfoActivity.class);
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so this activity is destroyed before the next test builds
        // its own.
        c.pause().stop().destroy();
    }

    static String loaded(MyInfoActivity a) {
        // The page container holds the WebView as its first child; the shadow only records the
        // last URL passed to it, not whether that page loaded.
        WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.myinfo_page)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    static String title(MyInfoActivity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void loggedOutShowsLocalFilesAndRefusesCloudPages() {
        // No login before setup(), so the activity opens on the logged-out branch.
        MyInfoActivity a = c.setup().get();
        assertEquals("本地讲评", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.local_fragment).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.myinfo_login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.myinfo_exit).getVisibility());

        // The VIP page needs the cloud: logged out, the click only shows a toast and the title
        // stays the same.
        a.findViewById(R.id.myinfo_vip).performClick();
        assertEquals("请先登录云平台！", ShadowToast.getTextOfLatestToast());
        assertEquals("本地讲评", title(a));

        // the login button opens the login screen that the hosting app names, and comes back here after login
        MyInfoActivity.loginclass = LoginActivity.class;
        a.findViewById(R.id.myinfo_login).performClick();
        // Cleared straight after the click so the static login class does not leak into other
        // tests.
        MyInfoActivity.loginclass = null;
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The app records this screen as the one to return to after login; the field is static,
        // hence the reset on the next line.
        assertEquals(MyInfoActivity.class, MainData.nextactivity);
        MainData.nextactivity = null;
        // The personal centre finishes itself when it hands over to the login screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void loggedInOpensEachPageAndLogsOut() {
        // Logging in before setup() makes onCreate take the logged-in branch.
        OlderFlowTests.login();
        MyInfoActivity a = c.setup().get();
        String server = OlderFlowTests.server.url();
        String root = server.substring(0, server.length() - "newweb/".length());
        assertEquals("云端讲评", title(a));
        assertTrue(loaded(a).startsWith("file:///android_asset/html5/work-list.html?work-type=recent&server="));
        // The local work list page is handed the school server URL as its server query parameter.
        assertEquals(server, Uri.parse(loaded(a)).getQueryParameter("server"));

        a.findViewById(R.id.myinfo_file).performClick();
        assertTrue(loaded(a).startsWith("file:///android_asset/html5/material-list.html?work-type=recent&server="));
        a.findViewById(R.id.myinfo_vip).performClick();
        assertEquals(root + "mobile/vip-info", loaded(a));
        WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.myinfo_page)).getChildAt(0);
        // every link on the VIP page is first offered to Alipay's interceptor; an ordinary page is loaded
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, root + "mobile/vip-order"));
        // The client returned true yet the URL still shows as loaded, so it loads ordinary pages
        // in this WebView itself.
        assertEquals(root + "mobile/vip-order", loaded(a));
        a.findViewById(R.id.myinfo_about).performClick();
        assertTrue(loaded(a).startsWith(root + "imobile/about?version="));
        a.findViewById(R.id.myinfo_help).performClick();
        assertEquals(root + "common/first-time-tips", loaded(a));
        assertEquals("系统帮助", title(a));
        a.findViewById(R.id.myinfo_local).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.local_fragment).getVisibility());

        assertEquals(View.VISIBLE, a.findViewById(R.id.myinfo_exit).getVisibility());
        a.findViewById(R.id.myinfo_exit).performClick();
        // Logout completes off the main thread; await keeps idling the main looper until the login
        // button is shown again.
        await(() -> a.findViewById(R.id.myinfo_login).getVisibility() == View.VISIBLE);
        assertFalse(WebCommonData.user.islogin);
        assertEquals(View.GONE, a.findViewById(R.id.myinfo_exit).getVisibility());
    }

    @Test
    public void shareFromThePageGoesToTheShareSheet() throws Exception {
        OlderFlowTests.login();
        // Stores a one-page pdf document for the teacher, with a generated PNG as its image, and
        // keeps its id for the share call.
        String id = OlderFlowTests.server.addDocument("teacher", "课件", "pdf", Collections.singletonList(OlderFlowTests.png()));
        MyInfoActivity a = c.setup().get();
        WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.myinfo_page)).getChildAt(0);
        // Reports the start of the page load that setup() issued, so the share below comes from a
        // page the client has seen start.
        shadowOf(web).getWebViewClient().onPageStarted(web, loaded(a), null);
        // A thumbnail path the server holds for the added document; the image is fetched off the
        // main thread, hence the await below.
        a.shareFromWebWithName(id, "课件", "upload/" + id + "_1.png", "", null);

        Intent[] started = {null};
        // The one-element array lets the lambda keep the started intent for the asserts that
        // follow.
        await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("课件", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text ends with the public page link built from the server URL and the
        // document id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(OlderFlowTests.server.url() + "pubmaincode.html?ismobile=1&srcid=" + id));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream points at a local file holding the downloaded image, so it must not be empty.
        assertTrue(new File(image.getPath()).length() > 0);
        assertTrue(a.getSharedPreferences("perference", 0).getBoolean("isAgreeMod", false));

        // a thumbnail the cloud doesn't have: the share still goes out, without an image
        a.shareFromWebWithName(id, "课件", "upload/none.png", "", null);
        await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // With no image to attach, the send intent falls back to plain text.
        assertEquals("text/plain", send.getType());
    }
}
