/*
 * Robolectric tests with native graphics for adding pictures to the drawing screen from the
 * gallery and the camera through the crop screen. They also cover a crop box dragged off the
 * picture, an upright preview after recreation, the settings dialog and whether icon buttons show
 * readable words. Most tests open MainActivity with the inherited open(), click a tool and then
 * answer the for-result requests in the order they arrive (picker or camera first, crop second).
 * They check the document's items and the pixels that frame() renders. PhotoCamera stands in for
 * the platform camera, and its previewing flag is the signal the camera tests poll before pressing
 * the shutter.
 */
package com.lanravo.drawapp;

import static com.lanravo.ecxlib.api.MainAPI.JKBGetEcwBean;
import static com.lanravo.ecxlib.api.MainAPI.JKBGetEcwDocs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.ecxlib.ImageProccessActivity;
import com.lanravo.ecxlib.core.EngineTests;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.data.EcwDoc;
import com.lanravo.ecxlib.dlg.camera.CameraActivity;
import com.lanravo.ecxlib.dlg.camera.CameraInterface;
import com.lanravo.ecxlib.dlg.camera.CameraSurfaceView;
import com.lanravo.ecxlib.item.XItemImage;
import com.lanravo.ecxlib.view.MyImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * NATIVE graphics mode makes Bitmap and Canvas really rasterise, which the pixel checks in frame()
 * and showsWords rely on. The Config installs PhotoCamera for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImagesTest.PhotoCamera.class)
public class ImagesTest extends DrawingTests {

    /** Robolectric's camera, reporting auto focus and handing the shutter a real JPEG (its own gives empty bytes). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * The flag is written by whichever thread starts or stops the preview and read by the test
         * thread while it polls. volatile makes that write visible across threads.
         */
        static volatile boolean previewing;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            p.set("focus-mode-values", "auto");
            return p;
        }

        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = true;
        }

        @Implementation
        protected void stopPreview() {
            super.stopPreview();
            previewing = false;
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback cb) {
            // The callback is called at once and reports success, so code waiting on focus goes on
            // without delay.
            cb.onAutoFocus(true, null);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The photo is a 640 by 480 solid blue JPEG. JPEG is lossy, so cameraPhoto later
            // checks for a near-blue pixel rather than an exact value.
            picture(Color.BLUE, 640, 480).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the jpeg callback is called. The shutter and raw callbacks get nothing.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** Insert image: gallery, crop screen, then the cropped picture is an image item, selected. */
    @Test
    public void insertImageThroughCrop() {
        open(MainActivity.class);
        click(R.id.tool_image);
        pickImage(picture(Color.GREEN, 400, 300));
        crop();
        assertEquals(1, items().size());
        assertTrue(items().get(0) instanceof XItemImage);
        assertEquals(-2, MainData.tooltype);
        assertTrue(act.findViewById(R.id.tool_select).isSelected());
        assertEquals(Color.GREEN, frame().getPixel(140, 195));
    }

    /** A crop box dragged off the picture cuts nothing: the crop screen closes and no image is added. */
    @Test
    public void cropBoxDraggedOffThePicture() {
        open(MainActivity.class);
        click(R.id.tool_image);
        pickImage(picture(Color.GREEN, 400, 300));
        // This takes the same request path as crop(), but the crop screen is built by hand so its
        // view can receive touches before confirm.
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        ImageProccessActivity crop = Robolectric.buildActivity(ImageProccessActivity.class, req.intent).setup().get();
        View v = crop.findViewById(R.id.myimageview);
        // The view is drawn once before the touches, as in crop().
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        // The array holds (action, x) pairs: DOWN at the centre, then MOVE and UP one full view
        // width further right, all at the same y. With a width of 1000, for example, the touches
        // land at x 500, 1500 and 1500, so the drag ends past the right edge.
        int[] moves = {MotionEvent.ACTION_DOWN, x, MotionEvent.ACTION_MOVE, x + v.getWidth(), MotionEvent.ACTION_UP, x + v.getWidth()};
        for (int i = 0; i < moves.length; i += 2) {
            MotionEvent e = MotionEvent.obtain(0, 0, moves[i], moves[i + 1], y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        crop.findViewById(R.id.comfirm).performClick();
        // The crop screen finishes on confirm even though nothing was cut.
        assertTrue(crop.isFinishing());
        // Whatever result the crop screen set is still handed back, so the drawing screen's
        // handling of that result runs.
        shadowOf(act).receiveResult(req.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle(0);
        // Every open document is checked, not just the current one, so an item added to any page
        // would fail the test.
        for (EcwDoc doc : JKBGetEcwDocs()) assertTrue(doc.data.drawobjs.isEmpty());
    }

    /**
     * A landscape page on a portrait document is shown upright on the crop screen, also when the screen is built
     * anew (the phone turned): the pages of a document, cut with that box, come out as the confirmed picture.
     */
    @Test
    public void documentPagesAreCutAsTheUprightPreview() {
        // The engine is reset to 600 by 800 (the portrait document of the test's comment), and no
        // drawing screen is opened. The crop screen is driven only through MyImageView's static
        // fields set below.
        EngineTests.reset(600, 800);
        Bitmap page = picture(Color.GREEN, 400, 300);
        // The 400 by 300 page is landscape. These statics are set before the crop screen is built
        // so the screen starts from them.
        MyImageView.img = page;
        MyImageView.needAdjust = false;
        MyImageView.lockRate = 0;
        // recreate() destroys and rebuilds the activity after setup, as turning the phone does, so
        // everything below acts on the rebuilt screen.
        ActivityController<ImageProccessActivity> c = Robolectric.buildActivity(ImageProccessActivity.class).setup().recreate();
        View v = c.get().findViewById(R.id.myimageview);
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        c.get().findViewById(R.id.comfirm).performClick();
        // The cut is taken from the original landscape page. By now MyImageView.img must be taller
        // than wide, and the cut must have exactly img's width and height.
        Bitmap cut = MyImageView.createClipImage(page);
        assertTrue(MyImageView.img.getHeight() > MyImageView.img.getWidth());
        assertEquals(MyImageView.img.getWidth(), cut.getWidth());
        assertEquals(MyImageView.img.getHeight(), cut.getHeight());
    }

    /** Camera screen: the shutter returns the photo, which goes through the crop screen onto the page. */
    @Test
    public void cameraPhoto() {
        open(MainActivity.class);
        click(R.id.tool_photo);
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(102, req.requestCode);
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, req.intent).setup().get();
        // The shutter is pressed only after the shadow reports a running preview.
        EngineTests.waitFor(() -> PhotoCamera.previewing);
        cam.findViewById(R.id.comfirm).performClick();
        assertTrue(cam.isFinishing());
        shadowOf(act).receiveResult(req.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        cam.<CameraSurfaceView>findViewById(R.id.mysurface).surfaceDestroyed(null);    // the finished screen's surface goes, as on a device
        idle(0);
        crop();
        assertEquals(1, items().size());
        // The probe point is the same as in insertImageThroughCrop. JPEG compression rules out an
        // exact match, so a nearly pure blue is required: blue above 240, red and green below 16.
        int c = frame().getPixel(140, 195);
        assertTrue(Color.blue(c) > 240 && Color.red(c) < 16 && Color.green(c) < 16);
    }

    /** Flash and shutter tapped while the camera is still opening: no crash, the shutter stays and takes the photo once the preview runs. */
    @Test
    public void cameraTapsBeforeItOpens() {
        open(MainActivity.class);
        click(R.id.tool_photo);
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        CameraActivity cam;
        // This relies on the camera-opening code synchronizing on CameraInterface.class. Holding
        // that lock means both taps land while no camera is open yet.
        synchronized (CameraInterface.class) {      // the camera opens only after these taps
            cam = Robolectric.buildActivity(CameraActivity.class, req.intent).setup().get();
            cam.findViewById(R.id.shanguang).performClick();
            cam.findViewById(R.id.comfirm).performClick();
        }
        // After the early tap the shutter button is still visible, so it can be pressed again once
        // the camera runs.
        assertEquals(View.VISIBLE, cam.findViewById(R.id.comfirm).getVisibility());
        EngineTests.waitFor(() -> PhotoCamera.previewing);
        cam.findViewById(R.id.shanguang).performClick();
        cam.findViewById(R.id.comfirm).performClick();
        assertTrue(cam.isFinishing());
        cam.<CameraSurfaceView>findViewById(R.id.mysurface).surfaceDestroyed(null);
    }

    /** Settings dialog: a width under 10 keeps it open and changes nothing; good values, colour and background image are applied. */
    @Test
    public void settingsDialog() {
        open(MainActivity.class);
        // The page count is kept so the test can later check that choosing a background image adds
        // no page.
        int pages = JKBGetEcwDocs().size();
        click(R.id.btn_setting);
        Dialog settings = dialog();
        EditText width = settings.findViewById(R.id.width), height = settings.findViewById(R.id.height);
        // A width of 5 is below the lower bound, so confirming leaves the dialog showing.
        width.setText("5");
        clickText(settings, "确定");
        assertTrue(settings.isShowing());
        // The width is still 280, the width the document had before the dialog.
        assertEquals(280, JKBGetEcwBean().data.width);

        // The colour dialog becomes the latest dialog. The click goes to the first child of
        // dlg_color's second child, and the hex text below shows which colour that is.
        settings.findViewById(R.id.btn_color).performClick();
        ((ViewGroup) ((ViewGroup) dialog().findViewById(R.id.dlg_color)).getChildAt(1)).getChildAt(0).performClick();
        // The chosen colour is shown as lowercase hex without '#'. The stored backColor is
        // compared later through Color.parseColor.
        assertEquals("00b0f0", ((TextView) settings.findViewById(R.id.backcolor)).getText().toString());
        settings.findViewById(R.id.btn_img).performClick();
        pickImage(picture(Color.RED, 300, 200));
        crop();
        assertNotNull(((ImageView) settings.findViewById(R.id.backimg)).getDrawable());
        assertEquals(pages, JKBGetEcwDocs().size());

        // The new values are applied only on confirm. Width 800 and height 600 make the document
        // wider than tall.
        width.setText("800");
        height.setText("600");
        clickText(settings, "确定");
        assertFalse(settings.isShowing());
        assertEquals(800, JKBGetEcwBean().data.width);
        // The height is read from MainData.g_doc_height, not from the bean's data.
        assertEquals(600, MainData.g_doc_height);
        assertEquals(Color.parseColor("#00B0F0"), JKBGetEcwBean().data.backColor);
        assertNotNull(JKBGetEcwBean().data.backImage);
        // A document wider than tall makes the screen ask for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
    }

    /** The icon buttons of the drawing, camera, crop and save screens show their words, readable, as the screens draw them. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void iconButtonsShowTheirWords() {
        open(MainActivity.class);
        // These are the drawing screen's buttons. showsWords makes each one visible before the
        // screen is drawn.
        showsWords(act, R.id.btn_setting, R.id.btn_play, R.id.btn_rec, R.id.btn_rerec, R.id.btn_pause, R.id.btn_stop, R.id.tool_image, R.id.tool_photo);
        click(R.id.tool_photo);
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, req.intent).setup().get();
        EngineTests.waitFor(() -> PhotoCamera.previewing);
        showsWords(cam, R.id.cancel, R.id.comfirm, R.id.shanguang);
        cam.findViewById(R.id.comfirm).performClick();
        shadowOf(act).receiveResult(req.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        cam.<CameraSurfaceView>findViewById(R.id.mysurface).surfaceDestroyed(null);
        idle(0);
        // After the camera result, the next for-result request is the crop screen. That screen is
        // built only to be checked, not confirmed.
        req = shadowOf(act).getNextStartedActivityForResult();
        showsWords(Robolectric.buildActivity(ImageProccessActivity.class, req.intent).setup().get(), R.id.cancel, R.id.rotation, R.id.maxsize, R.id.comfirm);
        // The save button starts a SaveActivity request, whose delete button is checked.
        click(R.id.btn_save);
        req = shadowOf(act).getNextStartedActivityForResult();
        showsWords(Robolectric.buildActivity(SaveActivity.class, req.intent).setup().get(), R.id.save_delt);
    }

    /** Draws the screen with these controls shown; each is its image file, and the middle of each holds a word in a colour of contrast >= 3 to its shape. */
    static void showsWords(Activity a, int... ids) {
        // Each control is forced visible, because some may be hidden in the current state. The
        // idle lets layout run before the whole decor view is drawn once.
        for (int id : ids) a.findViewById(id).setVisibility(View.VISIBLE);
        idle(0);
        View d = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(screen));
        for (int id : ids) {
            ImageView v = a.findViewById(id);
            assertTrue(v.getDrawable() instanceof BitmapDrawable);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            int w = v.getWidth(), h = v.getHeight(), word = 0;
            // The shape's colour is sampled at the middle of the button, a fifth of the way down.
            // Adding 0.05 to relative luminance follows the WCAG contrast ratio, (lighter + 0.05)
            // / (darker + 0.05).
            float shape = Color.luminance(screen.getPixel(at[0] + w / 2, at[1] + h / 5)) + 0.05f;
            // Pixels are counted in the central box, from 20% to 80% across and 30% to 70% down,
            // whose contrast with the shape is at least 3.
            for (int y = at[1] + h * 3 / 10; y < at[1] + h * 7 / 10; y++) {
                for (int x = at[0] + w / 5; x < at[0] + w * 4 / 5; x++) {
                    float l = Color.luminance(screen.getPixel(x, y)) + 0.05f;
                    if (Math.max(l, shape) / Math.min(l, shape) >= 3) word++;
                }
            }
            // The count must be above w*h/40. The box covers 0.24 of w*h, so about a tenth of its
            // pixels must contrast. For a 100 by 100 button, the box holds 60 by 40 = 2400 pixels
            // and the count must exceed 250.
            assertTrue(v.getContentDescription() + " shows no word", word > w * h / 40);
        }
    }
}
