/*
 * Base class for Robolectric tests of the drawing screen. open() resets the engine and event bus,
 * grants permissions, builds the activity and keeps controller and act for the helpers and for
 * close(), which tears the screen down after each test and resets MainData's exit and load types.
 * Input helpers either send touches to MainBaseActivity.mainview or click views, then drain the
 * main looper so posted work runs before the next assertion. frame() renders the engine's two
 * layers into a bitmap. The other helpers answer startActivityForResult requests in the order the
 * screen made them and find dialog views by their text. Every helper that reads act needs open()
 * to have run first.
 */
package com.lanravo.drawapp;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.ecxlib.ImageProccessActivity;
import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.core.EngineTests;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.EcwDrawObj;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared set-up for the drawing-screen tests: the screen as the web shell opens it, touches, dialogs. */
public abstract class DrawingTests {
    /**
     * open() sets both fields together and close() reads them. They stay null until a test opens a
     * screen, which is why close() checks controller first.
     */
    protected ActivityController<? extends MainBaseActivity> controller;
    protected MainBaseActivity act;

    /** Opens the screen with every permission granted (exittype 0: the web shell's way) and waits for the permission pass. */
    protected <T extends MainBaseActivity> T open(Class<T> cls) {
        // Both resets run before the activity is built, so the new screen starts after them rather
        // than on state from an earlier test.
        EngineTests.freshEventBus();
        // The permissions are granted before setup(), so the screen already holds them when it
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EngineTests.reset();
        // swtMode is a static flag that outlives each test, so it is forced off every time.
        MainFun.swtMode = false;
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        controller = c;
        act = c.get();
        // This advances the main looper clock by 400 ms, so delayed posts made during startup run
        // before the caller touches the screen.
        idle(400);
        return c.get();
    }

    @After
    public void close() {
        // Teardown is skipped when no screen was opened or when the activity was already destroyed
        // during the test.
        if (controller != null && !act.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // These static fields outlive the activity, so they are set back to 0 for the next test.
        MainData.exittype = 0;
        MainData.loadtype = 0;
    }

    protected static void idle(long ms) {
        // With a duration, tasks due within that time run. With 0, only tasks already due run.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until cond holds (the engine posts from its own threads). */
    protected static void idleUntil(BooleanSupplier cond) {
        // Each poll first drains the main looper and then tests cond, so a result that an engine
        // thread posted back gets a chance to land. How long the polling lasts is decided by
        // EngineTests.waitFor.
        EngineTests.waitFor(() -> {
            idle(0);
            return cond.getAsBoolean();
        });
    }

    protected void click(int id) {
        act.findViewById(id).performClick();
        // The idle runs whatever the click posted, so callers can assert right away.
        idle(0);
    }

    /** A touch stroke on the drawing surface through the given points (view pixels = document units here). */
    protected void drag(float... xy) {
        // Points come as x,y pairs, and an odd trailing value is dropped by the integer division.
        // The loop makes n+1 events: DOWN at the first point, MOVE through points 1..n-1, and UP
        // repeating the last point, because k is clamped to n-1. For example, drag(10,10, 50,50)
        // gives n=2: DOWN(10,10), MOVE(50,50), UP(50,50). At least one point is needed: with none,
        // k becomes -1 and the array index fails.
        int n = xy.length / 2;
        for (int i = 0; i <= n; i++) {
            int k = Math.min(i, n - 1);
            touch(i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[2 * k], xy[2 * k + 1]);
        }
    }

    protected static void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // downTime and eventTime are both now, and metaState is 0. Dispatch is synchronous, so the
        // event can be recycled straight after it returns.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        MainBaseActivity.mainview.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One frame as MainView's render thread draws it (Robolectric's surface gives that thread no canvas). */
    protected static Bitmap frame() {
        // The bitmap takes the view's laid-out size, so the view must have a nonzero size (as
        // after open()), or createBitmap throws.
        View v = MainBaseActivity.mainview;
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // The redraw flag is raised, checkUpdate runs, and then the back and front layers are
        // drawn at 0,0 in that order, so the front lies over the back. All of this runs under the
        // MainFun class lock, keeping it in one piece against other code synchronized on that
        // class.
        synchronized (MainFun.class) {
            MainFun.isNeedRedraw = true;
            MainFun.checkUpdate();
            MainFun.drawBack(c, 0, 0);
            MainFun.drawFront(c, 0, 0);
        }
        return bmp;
    }

    /** Stop button, then waits until every recorded frame is encoded. */
    protected void stopRecording() {
        // awaitStopped comes after the click because the encoding runs off the main thread. The
        // idle that follows delivers whatever was posted back.
        click(R.id.btn_stop);
        EngineTests.awaitStopped();
        idle(0);
    }

    /** Answers the gallery request that the last click started with a picture. */
    protected void pickImage(Bitmap picture) {
        // This takes the next recorded for-result request off Robolectric's queue. The action
        // check fails the test if the click launched something other than a content pick.
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI path carries the PNG's byte length, so pictures with different encoded lengths
        // are registered under different URIs.
        Uri uri = Uri.parse("content://gallery/picture" + png.size());
        shadowOf(act.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The result goes back with the request's own intent, so the activity's onActivityResult
        // gets the request code it asked with.
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle(0);
    }

    /** The crop screen that the drawing screen started: shown, confirmed, and its result handed back. */
    protected void crop() {
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        // The class-name check makes sure this request really is the crop screen before it is
        // built from that intent.
        assertEquals(ImageProccessActivity.class.getName(), req.intent.getComponent().getClassName());
        ImageProccessActivity crop = Robolectric.buildActivity(ImageProccessActivity.class, req.intent).setup().get();
        View v = crop.findViewById(R.id.myimageview);
        // The image view is drawn once into a throwaway bitmap, so its drawing code has run before
        // confirm is clicked.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.comfirm).performClick();
        // The crop screen's own result code and intent are passed back unchanged to the drawing
        // screen.
        shadowOf(act).receiveResult(req.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle(0);
    }

    protected static Bitmap picture(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    protected static List<EcwDrawObj> items() {
        // This reads through MainAPI on every call, so it reflects whichever document is current
        // at that moment.
        return MainAPI.JKBGetCurDoc().data.drawobjs;
    }

    protected static Dialog dialog() {
        // This is the dialog shown last, so with nested dialogs it is the innermost one.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view showing text inside the latest dialog. */
    protected static void clickText(String text) {
        clickText(dialog(), text);
    }

    protected static void clickText(Dialog d, String text) {
        // The search covers the dialog's whole decor view tree. No match fails the test with an
        // AssertionError that names the text.
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
        idle(0);
    }

    static View find(View v, String text) {
        // The search is depth first, with children in index order. The first TextView (or subclass
        // such as Button) whose text equals text exactly wins. isShown needs the view and every
        // ancestor to be visible, so hidden copies with the same text are passed over.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
