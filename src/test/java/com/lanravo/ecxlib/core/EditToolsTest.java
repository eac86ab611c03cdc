package com.lanravo.ecxlib.core;

import static com.lanravo.ecxlib.core.EngineTests.drag;
import static com.lanravo.ecxlib.core.EngineTests.feed;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanravo.ecxlib.api.MainAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolsTest {
    @Before
    public void setUp() {
        EngineTests.reset();
        // Blue ink, so drawn pixels differ from the white page.
        MainData.g_color = Color.BLUE;
    }

    /** While recording, the eraser hides a stroke and the select tool moves a shape, each from the time it was used on. */
    @Test
    public void eraserAndMoveTakeEffectFromTheirTime() {
        MainAPI.JKBDoRec();
        feed(10);
        drag(9, 100, 100, 500, 100);
        drag(505, 100, 300, 300, 400);
        feed(10);
        // This pass lays the items out for hit tests. The eraser tap and the select drag below
        // only find items after it.
        EngineTests.drawScreen();
        MainData.tooltype = 30;
        MainFun.mousedown(300, 100);
        MainFun.mouseup(300, 100);
        feed(10);
        EngineTests.drawScreen();
        drag(-2, 200, 350, 200, 550);
        feed(10);
        EngineTests.stop();

        // The stroke and the shape are drawn at frame 10, the erase happens at 20 and the move at
        // 30. Time 15 falls before both edits and time 35 after them.
        Bitmap before = EngineTests.render(15);
        Bitmap after = EngineTests.render(35);
        assertEquals(Color.BLUE, before.getPixel(300, 100));
        assertEquals(Color.WHITE, after.getPixel(300, 100));
        assertEquals(Color.BLUE, before.getPixel(200, 350));
        assertEquals(Color.WHITE, after.getPixel(200, 350));
        assertEquals(Color.BLUE, after.getPixel(200, 550));
    }

    /** The select tool moves a level line (a box of no height) like any other item. */
    @Test
    public void selectToolMovesALevelLine() {
        drag(2, 100, 600, 500, 600);
        EngineTests.drawScreen();
        // The drag starts on the line and moves it 200 px down.
        drag(-2, 300, 600, 300, 800);
        Bitmap after = EngineTests.render(0);
        assertEquals(Color.WHITE, after.getPixel(300, 600));
        assertEquals(Color.BLUE, after.getPixel(300, 800));
    }

    /** Box delete when not recording removes every kind of item inside the box for good. */
    @Test
    public void boxDeleteRemovesItemsInTheBox() {
        drag(9, 100, 100, 500, 100);
        drag(5, 100, 300, 300, 400);
        EngineTests.drawScreen();
        // Tool 300's box from (50,250) to (350,450) holds the rectangle (100,300)–(300,400) but
        // not the stroke at y = 100.
        drag(300, 50, 250, 350, 450);
        assertEquals(1, MainAPI.JKBGetCurDoc().data.drawobjs.size());
        assertEquals(9, MainAPI.JKBGetCurDoc().data.drawobjs.get(0).data.type);
    }
}
