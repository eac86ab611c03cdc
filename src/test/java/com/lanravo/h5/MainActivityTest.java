/*
 * Drives MainActivity under Robolectric and checks what the page's JavaScript bridges do when
 * called directly, as the page would call them. Most tests first log in for real against the local
 * school server that H5TestBase starts, then fetch a bridge object from the WebView's shadow by
 * the name MainActivity registered it under. Outcomes are read from the activities and results it
 * starts, from dialogs and toasts, from static fields in MainData, MainFun and WebCommonData, and
 * from the WebView's last loaded URL. The base class's @Before clears the session, site attributes
 * and event bus before each test.
 */
package com.lanravo.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanravo.drawapp.MainActivityST;
import com.lanravo.drawapp.R;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.webview.BridgeOperation;
import com.lanravo.h5.webview.JKBBridgeOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends H5TestBase {

    /**
     * Logs in before the activity is built, so MainActivity starts with a live session; assertTrue
     * fails the test at once if the server refuses the user that H5TestBase added.
     */
    private MainActivity loggedIn() {
        WebCommonData.schUrl = server.url();
        assertTrue(WebCommonData.doLogin(context(), server.url(), "teacher", "pw123").isok);
        // all an Android 13+ user can grant: storage can't be
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the object MainActivity added to its WebView under this name. Callers cast it to the
     * bridge class they expect.
     */
    private static Object bridge(MainActivity main, String name) {
        return shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface(name);
    }

    @Test
    public void webAppOpensTheDrawingScreenAndGetsItsPageBackAfterwards() throws Exception {
        MainActivity main = loggedIn();
        WebView web = main.findViewById(R.id.webview);
        ((JKBBridgeOperation) bridge(main, "JKBBridgeOperation")).openApp2("wk", 1920, 1080, "http://tips.example/", "course12");
        // openApp2 starts the drawing screen for a result, and its arguments are expected in
        // static fields (document width, parent id, tips URL) as well, which the asserts below
        // read.
        ShadowActivity.IntentForResult draw = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(com.lanravo.drawapp.MainActivity.class.getName(), draw.intent.getComponent().getClassName());
        assertEquals(JKBBridgeOperation.APP_RESULT_CODE, draw.requestCode);
        assertEquals(1920, MainData.g_doc_width);
        assertEquals("course12", MainFun.parentid);
        assertEquals("http://tips.example/", com.lanravo.drawapp.MainActivity.url);

        // Runs the work the bridge call posted to the main looper before the result is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // Result code 1000 with a fileid extra is what the test delivers. The WebView is then
        // expected to load the home app page with appctxtype=1 appended to the server URL.
        shadowOf(main).receiveResult(draw.intent, 1000, new Intent().putExtra("fileid", "9"));
        assertEquals(server.url() + "homeapp.html?appctxtype=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksToOtherSitesOpenWithoutTheBridges() throws Exception {
        MainActivity main = loggedIn();
        WebView web = main.findViewById(R.id.webview);
        // false lets the WebView itself load a page of the school server. true means the app takes
        // the link over, here by starting ShowUrlActivity with the URL in its "url" extra, as the
        // lines below check.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "homeapp.html#/course"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page.html"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://elsewhere.example/page.html", page.getStringExtra("url"));
    }

    @Test
    public void stFlavourOpensItsTimeLimitedDrawingScreen() throws Exception {
        // Runs before loggedIn, so the activity is built with the ST application id and process
        // name already set.
        stFlavour();
        MainActivity main = loggedIn();
        ((JKBBridgeOperation) bridge(main, "JKBBridgeOperation")).openApp("wk");
        Intent draw = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MainActivityST.class.getName(), draw.getComponent().getClassName());
        // openApp with only a type still sets the document height to 1920, and this build's bridge
        // reports app flag "0".
        assertEquals(1920, MainData.g_doc_height);
        assertEquals("0", ((BridgeOperation) bridge(main, "BridgeOperation")).getAppFlag());
    }

    @Test
    public void bridgeCallsFromTheJavaBridgeThreadReachTheUiThread() throws Exception {
        // Unlike loggedIn, no permissions are granted here, so openApp has to ask for them through
        // the dialog checked below.
        WebCommonData.schUrl = server.url();
        // Cleared before the call because it is a static flag, shared by all tests that run in the
        // same JVM.
        JKBBridgeOperation.iscomfirm = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls both bridges from a plain thread, as the WebView's JavaScript thread would. The
        // toast and dialog below only appear if the bridge posts its UI work to the main looper,
        // which idle() then runs.
        Thread bridgeThread = new Thread(() -> {
            ((BridgeOperation) bridge(main, "BridgeOperation")).clearCache();
            ((JKBBridgeOperation) bridge(main, "JKBBridgeOperation")).openApp("wk");
        });
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("缓存清理完成"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("申请权限", ((TextView) ask.findViewById(com.lanravo.ecxlib.R.id.custom_dlg_title)).getText().toString());
        // Accepting the dialog is what lets openApp go on and start the drawing screen with
        // APP_RESULT_CODE.
        ask.findViewById(com.lanravo.ecxlib.R.id.custom_dlg_positive).performClick();
        assertEquals(JKBBridgeOperation.APP_RESULT_CODE, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aRefusedPermissionIsNotAskedAgain() throws Exception {
        MainActivity main = loggedIn();
        BridgeOperation bridge = (BridgeOperation) bridge(main, "BridgeOperation");
        // The first check shows the permission dialog, and the test refuses it with the negative
        // button.
        bridge.checkWritePermission();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("申请权限", ((TextView) ask.findViewById(com.lanravo.ecxlib.R.id.custom_dlg_title)).getText().toString());
        ask.findViewById(com.lanravo.ecxlib.R.id.custom_dlg_negative).performClick();
        bridge.checkWritePermission();
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog still being the latest means the second check after the refusal opened
        // no new one.
        assertEquals(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void webLogoutEndsTheSessionAndRestarts() throws Exception {
        MainActivity main = loggedIn();
        ((BridgeOperation) bridge(main, "BridgeOperation")).logout(WebCommonData.user.token, "teacher");
        next(StartSplashActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(WebCommonData.user.islogin);
        assertFalse(WebCommonData.checklogin(context(), server.url()));
    }
}
