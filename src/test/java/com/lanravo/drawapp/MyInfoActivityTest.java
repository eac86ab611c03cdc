package com.lanravo.drawapp;

import static com.lanravo.drawapp.OlderFlowTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.ecxlib.network.WebCommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The personal centre: its pages and what it shows logged in and out. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    @Before
    public void setUp() throws Exception {
        OlderFlowTests.reset();
        MyInfoActivity.setShowtype(0);
    }

    static String loaded(MyInfoActivity a) {
        WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.myinfo_page)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    static String title(MyInfoActivity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void loggedOutShowsLocalFilesAndRefusesCloudPages() {
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("本地讲评", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.local_fragment).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.myinfo_login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.myinfo_exit).getVisibility());

        a.findViewById(R.id.myinfo_vip).performClick();
        assertEquals("请先登录云平台！", ShadowToast.getTextOfLatestToast());
        assertEquals("本地讲评", title(a));
    }

    @Test
    public void loggedInOpensEachPageAndLogsOut() {
        OlderFlowTests.login();
        ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
        MyInfoActivity a = c.get();
        String server = OlderFlowTests.server.url();
        String root = server.substring(0, server.length() - "newweb/".length());
        assertEquals("云端讲评", title(a));
        assertTrue(loaded(a).startsWith("file:///android_asset/html5/work-list.html?work-type=recent&server="));
        assertEquals(server, android.net.Uri.parse(loaded(a)).getQueryParameter("server"));

        a.findViewById(R.id.myinfo_file).performClick();
        assertTrue(loaded(a).startsWith("file:///android_asset/html5/material-list.html?work-type=recent&server="));
        a.findViewById(R.id.myinfo_vip).performClick();
        assertEquals(root + "mobile/vip-info", loaded(a));
        WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.myinfo_page)).getChildAt(0);
        // every link on the VIP page is first offered to Alipay's interceptor; an ordinary page is loaded
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, root + "mobile/vip-order"));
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
        await(() -> a.findViewById(R.id.myinfo_login).getVisibility() == View.VISIBLE);
        assertFalse(WebCommonData.user.islogin);
        assertEquals(View.GONE, a.findViewById(R.id.myinfo_exit).getVisibility());
    }
}
