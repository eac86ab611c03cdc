/*
 * Drives a share from the H5 MainActivity's web page through ShareDialogActivity and
 * ShareHandlerActivity, checking the outcome logged under the ShareCallBack tag. Each screen is
 * built from the intent the previous one started, and results are handed back with returnResult,
 * first handler to picker, then picker to host. setUp resets the shared server, logs in and opens
 * the host before each test.
 */
package com.lanravo.drawapp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lanravo.drawapp.OlderFlowTests;
import com.lanravo.drawapp.R;
import com.lanravo.h5.MainActivity;
import com.lanravo.h5.webview.BridgeOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Sharing from the web page through ShareUtil's screens, with the result reaching ShareCallBack. */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
    /**
     * Started through OlderFlowTests so tearDown destroys it along with the other screens.
     */
    MainActivity host;

    @Before
    public void setUp() throws Exception {
        OlderFlowTests.reset();
        OlderFlowTests.login();
        host = OlderFlowTests.start(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        OlderFlowTests.finishAll();
    }

    /** Hands the activity's result back to the one that started it, as Android does when it finishes. */
    static void returnResult(Activity from, Activity to, Intent request) {
        // The returning screen must already be finishing, since a result only comes back once it
        // does.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The page's nativeShare opens the channel picker for the host; returns the picker's intent. */
    Intent shareFromPage() {
        WebView web = host.findViewById(R.id.webview);
        ((BridgeOperation) shadowOf(web).getJavascriptInterface("BridgeOperation"))
                .nativeShare("我的讲评", "upload/1.png", OlderFlowTests.server.url() + "pubmaincode.html?srcid=1");
        // Runs the work the bridge call posted to the main thread before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    static String callback() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareCallBack");
        // The last line logged under ShareCallBack, or null if nothing has been logged yet.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void systemShareCompletes() {
        Intent pickIntent = shareFromPage();
        ShareDialogActivity pick = OlderFlowTests.start(ShareDialogActivity.class, pickIntent);
        // With neither WeChat nor QQ installed their buttons are hidden, leaving the system share
        // option.
        assertEquals(View.GONE, pick.findViewById(R.id.share_wechat).getVisibility());
        assertEquals(View.GONE, pick.findViewById(R.id.share_qq).getVisibility());
        pick.findViewById(R.id.share_more).performClick();

        Intent handleIntent = shadowOf(pick).getNextStartedActivity();
        ShareHandlerActivity handler = OlderFlowTests.start(ShareHandlerActivity.class, handleIntent);
        // The handler starts the system chooser while it is being set up, with no click needed.
        Intent chooser = shadowOf(handler).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("pubmaincode.html?srcid=1"));

        returnResult(handler, pick, handleIntent);
        returnResult(pick, host, pickIntent);
        // Only once both results are back does the host's callback log the outcome for this
        // channel.
        assertEquals("channel=1024 status=1", callback());
    }

    @Test
    public void qqShareCancelledInQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        // Registers a package under QQ's name so the picker shows the QQ button.
        shadowOf(host.getPackageManager()).installPackage(qq);
        Intent pickIntent = shareFromPage();
        ShareDialogActivity pick = OlderFlowTests.start(ShareDialogActivity.class, pickIntent);
        pick.findViewById(R.id.share_qq).performClick();

        Intent handleIntent = shadowOf(pick).getNextStartedActivity();
        ShareHandlerActivity handler = OlderFlowTests.start(ShareHandlerActivity.class, handleIntent);
        Intent toQq = shadowOf(handler).getNextStartedActivity();
        assertEquals("我的讲评", toQq.getStringExtra("title"));
        // QQ's screen answers cancelled, with no data.
        shadowOf(handler).receiveResult(toQq, Activity.RESULT_CANCELED, null);

        returnResult(handler, pick, handleIntent);
        returnResult(pick, host, pickIntent);
        // The cancel travels back through both screens to the host's callback.
        assertEquals("channel=8 status=3", callback());
    }
}
