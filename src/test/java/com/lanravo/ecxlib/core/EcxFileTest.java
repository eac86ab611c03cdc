/*
 * Checks that a lesson survives a local save and reopen, and that a file that is not a lesson is
 * turned away. Each test starts from EngineTests.reset, which gives a blank file and a microphone
 * that delivers 2048-byte frames only as permits are released. The round-trip test draws and
 * records through MainFun and MainAPI, then saves. Saving ends off the test thread, so the test
 * waits for an EventBus CommonMsg with code 402 before it reads the .ecx and .png files. It then
 * resets the file, reopens it and compares pages, item types, audio and the rewritten bytes with
 * what was saved.
 */
package com.lanravo.ecxlib.core;

import static com.lanravo.ecxlib.core.EngineTests.drag;
import static com.lanravo.ecxlib.core.EngineTests.feed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.data.EcwDoc;
import com.lanravo.ecxlib.data.EcwDrawObj;
import com.lanravo.ecxlib.eventbus.CommonMsg;
import com.lanravo.ecxlib.network.WebCommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcxFileTest {
    @Before
    public void setUp() {
        EngineTests.reset();
    }

    /**
     * A bitmap filled with one colour, so a single pixel read tells which image or background is
     * drawn.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    /**
     * Type codes of a page's drawn objects in list order, so one list assertion checks both which
     * items were loaded and their order.
     */
    private static List<Integer> types(EcwDoc doc) {
        List<Integer> types = new ArrayList<Integer>();
        for (EcwDrawObj obj : doc.data.drawobjs) types.add(obj.data.type);
        return types;
    }

    /** Draws every tool's item and an image on two pages, records on the second, saves locally, and opens it back equal. */
    @Test
    public void drawSaveAndOpenBackEqual() throws Exception {
        MainAPI.JKBInsertNewPage(-1, null);
        // Each drag is 100 wide and 200 tall and starts 150 further right than the last, so the
        // items never overlap: i = 9 spans x 1400 to 1500.
        int[] tools = {9, 200, 2, 500, 5, 6, 7, 505, 506, 507};
        for (int i = 0; i < tools.length; i++) {
            drag(tools[i], 50 + 150 * i, 100, 150 + 150 * i, 300);
        }
        // Tools 1003 and 1002 get only a mousedown, a tap with no drag. The expected list at the
        // end of the first page ends with 1003 and 1004.
        MainData.tooltype = 1003;
        MainFun.mousedown(200, 500);
        MainData.tooltype = 1002;
        MainFun.mousedown(400, 500);
        // Adds a second page with a yellow 170x108 background. The image and the recorded stroke
        // below land on this page, so it is docs.get(1).
        MainAPI.JKBInsertNewPage(-1, solid(170, 108, Color.YELLOW));
        MainAPI.JKBInsertImage(solid(300, 200, Color.GREEN), true);
        assertEquals(Color.GREEN, EngineTests.render(0).getPixel(850, 540));
        // Records 30 frames, then a stroke, then 10 more frames, so the segment holds 30 + 10 = 40
        // frames, as checked after reopening.
        MainAPI.JKBDoRec();
        feed(30);
        drag(9, 100, 900, 1600, 900);
        feed(10);
        EngineTests.stop();

        // The listener is registered before the save starts, so the completion message cannot be
        // posted before anyone hears it.
        EngineTests.Events events = new EngineTests.Events();
        EventBus.getDefault().register(events);
        MainAPI.JKBDoSavefile(null, "课件1", true, false);
        EngineTests.waitFor(() -> events.got.stream().anyMatch(e -> e instanceof CommonMsg && ((CommonMsg) e).code == 402));
        EventBus.getDefault().unregister(events);
        File ecx = new File(MainFun.getWKPath(), "课件1.ecx");
        byte[] saved = Files.readAllBytes(ecx.toPath());
        byte[] png = Files.readAllBytes(new File(MainFun.getWKPath(), "课件1.png").toPath());
        Bitmap thumb = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(200, thumb.getWidth());
        assertEquals(150, thumb.getHeight());

        // Clears the current file first, so every later assertion reads what was loaded from disk
        // and not what was left in memory.
        MainAPI.JKBResetCurFile(true);
        MainAPI.JKBOpenfile(null, WebCommonData.getItemIfnoFromFile(ecx));
        // Runs the work that opening posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        List<EcwDoc> docs = MainAPI.JKBGetEcwDocs();
        assertEquals(2, docs.size());
        // Tools 505, 506 and 507 come back as types 5, 6 and 7, after the 5, 6 and 7 drawn with
        // their own tools.
        assertEquals(List.of(9, 200, 2, 500, 5, 6, 7, 5, 6, 7, 1003, 1004), types(docs.get(0)));
        // The inserted image (12) comes first, then the pen stroke drawn while recording.
        assertEquals(List.of(12, 9), types(docs.get(1)));
        assertEquals(Color.YELLOW, docs.get(1).data.backImage.getPixel(0, 0));
        assertEquals(40, MainAPI.JKBGetEcwSwts().get(0).data.frames);
        assertEquals(40 * 2048, EngineTests.decodedBytes(MainAPI.JKBGetEcwSwts().get(0)));
        assertEquals("课件1", MainFun.ecwbean.data.name);
        // Writing the loaded bean again with getVersionWriteBytes(2) must reproduce the saved file
        // byte for byte.
        assertArrayEquals(saved, MainFun.ecwbean.data.getVersionWriteBytes(2));
    }

    /** A file that is not an .ecx is refused with a message, and the open file stays. */
    @Test
    public void openingAWrongFileKeepsTheCurrentOne() throws Exception {
        // Gives the open file a known page count, so the final assertion shows it was not
        // replaced.
        MainAPI.JKBInsertNewPage(-1, null);
        File bad = new File(MainFun.getWKPath(), "bad.ecx");
        Files.write(bad.toPath(), "not a lesson".getBytes());
        MainAPI.JKBOpenfile(null, WebCommonData.getItemIfnoFromFile(bad));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件格式不对！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainAPI.JKBGetEcwDocs().size());
    }
}
