/*
 * Robolectric tests that drive the drawing activity through helpers inherited from DrawingTests:
 * pick a tool, drag through touch points, then inspect items() for the drawn objects and frame()
 * for rendered pixels. They check which item class each tool produces, the colour, fill, width and
 * line style it stores, and what the page shows at chosen points.
 */
package com.lanravo.drawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.lanravo.ecxlib.button.MyColorButton;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.data.EcwDrawObj;
import com.lanravo.ecxlib.item.XItemLine;
import com.lanravo.ecxlib.item.XItemPen;
import com.lanravo.ecxlib.item.XItemShapeError;
import com.lanravo.ecxlib.item.XItemShapeRect;
import com.lanravo.ecxlib.item.XItemShapeRight;
import com.lanravo.ecxlib.item.XItemShapeRound;
import com.lanravo.ecxlib.item.XItemShapeRoundRect;
import com.lanravo.ecxlib.item.XItemYGPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw real pixels into bitmaps, which the getPixel checks
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawToolsTest extends DrawingTests {

    /** Pen, highlighter, line and dashed line, each picked on the tool bar and drawn with a touch. */
    @Test
    public void strokeTools() {
        open(MainActivity.class);
        click(R.id.tool_pen);
        // Drags list touch points as x, y pairs; the four strokes run from x 20 to 200 at y 40,
        // 80, 120 and 160, the rows sampled below.
        drag(20, 40, 100, 40, 200, 40);
        click(R.id.tool_ygpen);
        drag(20, 80, 200, 80);
        click(R.id.tool_line);
        drag(20, 120, 100, 120, 200, 120);
        click(R.id.tool_dline);
        drag(20, 160, 100, 160, 200, 160);
        // Only the tool picked last stays selected.
        assertTrue(act.findViewById(R.id.tool_dline).isSelected());
        assertFalse(act.findViewById(R.id.tool_pen).isSelected());

        assertEquals(4, items().size());
        assertTrue(items().get(0) instanceof XItemPen);
        assertTrue(items().get(1) instanceof XItemYGPen);
        assertTrue(items().get(2) instanceof XItemLine);
        // The dashed line is recognised by linestyle 1 on the fourth item rather than by its
        // class.
        assertEquals(1, items().get(3).data.linestyle);
        Bitmap page = frame();
        assertEquals(MainData.CURVE_DEF_COLOR, page.getPixel(150, 40));
        int yg = page.getPixel(150, 80);
        // The highlighter pixel is checked only as yellowish, red and green above 200 and blue
        // below, not as an exact colour.
        assertTrue(Color.red(yg) > 200 && Color.green(yg) > 200 && Color.blue(yg) < 200);
        assertEquals(MainData.LINE_DEF_COLOR, page.getPixel(150, 120));
        // Between x 30 and 189 the dashed line must show more than 20 white and more than 20 grey
        // pixels; other colours, such as blended edges, are not counted.
        int grey = 0, white = 0;
        for (int x = 30; x < 190; x++) {
            int c = page.getPixel(x, 160);
            if (c == Color.WHITE) white++; else if (c == MainData.DLINE_DEF_COLOR) grey++;
        }
        assertTrue("dashes " + grey + "/" + white, grey > 20 && white > 20);
    }

    /** The shape dialog offers the ten shapes; each one picked there is drawn by a drag (ticks and crosses by a tap). */
    @Test
    public void shapeDialog() {
        open(MainActivity.class);
        // Ten shapes map onto five classes: the first row gives outlined shapes with fill 0, the
        // second row the same five filled with g_color.
        Class<?>[] kinds = {XItemShapeRect.class, XItemShapeRoundRect.class, XItemShapeRound.class, XItemShapeRight.class, XItemShapeError.class};
        for (int i = 0; i < 10; i++) {
            click(R.id.tool_shape);
            // Index i picks row i / 5 and column i % 5; for example, i 7 is row 1, column 2, a
            // filled XItemShapeRound.
            ViewGroup rows = (ViewGroup) dialog().findViewById(R.id.dlg_shape);
            ((ViewGroup) rows.getChildAt(i / 5)).getChildAt(i % 5).performClick();
            assertFalse(dialog().isShowing());
            assertTrue(act.findViewById(R.id.tool_shape).isSelected());
            // Each drag starts 25 px further right, so shape i spans x 10+25i to 30+25i and y 200
            // to 260.
            drag(10 + 25 * i, 200, 30 + 25 * i, 260);
            EcwDrawObj item = items().get(items().size() - 1);
            assertEquals(kinds[i % 5], item.getClass());
            assertEquals(i < 5 ? 0 : MainData.g_color, item.data.fillcolor);
        }
        assertEquals(10, items().size());
        Bitmap page = frame();
        // x 20 lies inside shape 0, the outlined rectangle, and stays white; x 10 is its left edge
        // in g_color; x 145 lies inside shape 5, the first filled rectangle, spanning x 135 to
        // 155.
        assertEquals(Color.WHITE, page.getPixel(20, 230));
        assertEquals(MainData.g_color, page.getPixel(10, 230));
        assertEquals(MainData.g_color, page.getPixel(145, 230));
    }

    /** The eraser takes strokes away, box delete takes what lies in the box, select drags an item elsewhere. */
    @Test
    public void eraseBoxDeleteAndMove() {
        open(MainActivity.class);
        click(R.id.tool_pen);
        drag(20, 40, 200, 40);
        drag(20, 80, 200, 80);
        frame();
        click(R.id.tool_erase);
        // The eraser moves down x 100 from y 20 to 50, crossing the y 40 stroke but not the y 80
        // one.
        drag(100, 20, 100, 30, 100, 40, 100, 50);
        assertEquals(1, items().size());
        // The surviving stroke is identified by the y of its first point.
        assertEquals(80, items().get(0).data.pts.get(0).y, 0.01);

        // Row 1, column 0 of the shape dialog is the filled rectangle, dragged here from (40, 150)
        // to (120, 200).
        click(R.id.tool_shape);
        ((ViewGroup) ((ViewGroup) dialog().findViewById(R.id.dlg_shape)).getChildAt(1)).getChildAt(0).performClick();
        drag(40, 150, 120, 200);
        frame();
        click(R.id.tool_delete);
        // The delete box spans x 10 to 250 and y 60 to 100, covering the y 80 stroke but not the
        // rectangle, so only the rectangle remains.
        drag(10, 60, 250, 100);
        assertEquals(1, items().size());
        assertTrue(items().get(0) instanceof XItemShapeRect);

        click(R.id.tool_select);
        // Dragging from (80, 175), inside the rectangle, to (180, 255) shifts it by 100, 80 to x
        // 140 to 220, y 230 to 280; the old point turns white and the new one shows g_color.
        drag(80, 175, 130, 215, 180, 255);
        Bitmap page = frame();
        assertEquals(Color.WHITE, page.getPixel(80, 175));
        assertEquals(MainData.g_color, page.getPixel(180, 255));
    }

    /** Colour picker (dialog and swatch row) and width picker set what the next stroke uses. */
    @Test
    public void colourAndWidthPickers() {
        open(MainActivity.class);
        click(R.id.tool_pen);
        click(R.id.tool_color);
        // Row 0, column 5 of the colour dialog is expected to be #00AA00; picking it must close
        // the dialog and update both g_color and the tool bar button.
        ViewGroup rows = (ViewGroup) dialog().findViewById(R.id.dlg_color);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(5).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(Color.parseColor("#00AA00"), MainData.g_color);
        assertEquals(MainData.g_color, ((MyColorButton) act.findViewById(R.id.tool_color)).getColor());

        // Row 1, column 1 of the width dialog is expected to set pen size 8, which the next stroke
        // stores along with the colour.
        click(R.id.tool_linewid);
        rows = (ViewGroup) dialog().findViewById(R.id.dlg_linewid);
        ((ViewGroup) rows.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(8, MainData.g_pensize);
        drag(20, 40, 200, 40);
        assertEquals(Color.parseColor("#00AA00"), items().get(0).data.color);
        assertEquals(8, items().get(0).data.pensize);

        ((ViewGroup) act.findViewById(R.id.top_color_btns)).getChildAt(2).performClick();
        // The third top-row swatch, clicked just above, sets #00B0F0 without any dialog.
        assertEquals(Color.parseColor("#00B0F0"), MainData.g_color);
        // Switching to the highlighter and back to the pen must leave the chosen colour as it was.
        click(R.id.tool_ygpen);
        click(R.id.tool_pen);
        assertEquals(Color.parseColor("#00B0F0"), MainData.g_color);
    }
}
