/*
 * Exercises page and segment handling on MainActivity through the DrawingTests helpers, checking
 * the engine's page and segment lists from the MainAPI getters against the thumbnail rows in the
 * layout. The first test adds, switches and deletes pages, the second records across two pages and
 * then edits the resulting segments, and the third checks the hint button when a lesson URL is set
 * in static state, clearing it afterwards.
 */
package com.lanravo.drawapp;

import static com.lanravo.ecxlib.api.MainAPI.JKBGetCurDoc;
import static com.lanravo.ecxlib.api.MainAPI.JKBGetCurSwt;
import static com.lanravo.ecxlib.api.MainAPI.JKBGetEcwDocs;
import static com.lanravo.ecxlib.api.MainAPI.JKBGetEcwSwts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanravo.ecxlib.core.EngineTests;
import com.lanravo.h5.ShowUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest extends DrawingTests {

    /** Add pages, switch with the thumbnails and the previous/next buttons, delete one after confirming. */
    @Test
    public void addSwitchAndDeletePages() {
        open(MainActivity.class);
        // One stroke on the first page, so it can later be told apart from the two empty pages
        // added next.
        drag(20, 40, 200, 40);
        click(R.id.docaddnew);
        click(R.id.docaddnew);
        LinearLayout docbox = act.findViewById(R.id.docbox);
        assertEquals(3, JKBGetEcwDocs().size());
        assertEquals(3, docbox.getChildCount());
        // Adding a page makes the new one current, so after two adds the third page is current and
        // holds nothing.
        assertSame(JKBGetEcwDocs().get(2), JKBGetCurDoc());
        assertEquals(0, items().size());

        docbox.getChildAt(0).performClick();
        assertSame(JKBGetEcwDocs().get(0), JKBGetCurDoc());
        // Back on the first page, the stroke drawn before the adds is its single item.
        assertEquals(1, items().size());
        click(R.id.btn_st_next);
        assertSame(JKBGetEcwDocs().get(1), JKBGetCurDoc());
        click(R.id.btn_st_pre);
        // Two presses from page 1: the first goes to page 0 and the second leaves it there, so
        // previous stops at the first page.
        click(R.id.btn_st_pre);
        assertSame(JKBGetEcwDocs().get(0), JKBGetCurDoc());

        // Opens the page manager panel, which holds the delete button.
        click(R.id.st_pages);
        assertEquals(View.VISIBLE, act.findViewById(R.id.docadmin).getVisibility());
        click(R.id.docdel);
        // Deletion goes through a confirm dialog whose button label, spaces included, is matched
        // exactly.
        clickText(" 确 定 ");
        // Idles so work queued by the confirm has run before the counts are checked.
        idle(0);
        assertEquals(2, JKBGetEcwDocs().size());
        assertEquals(2, docbox.getChildCount());
        // The page left current is empty, so the stroked first page, current when deleted, is the
        // one removed.
        assertEquals(0, items().size());
    }

    /** Recording across two pages makes two segments; segment mode selects, inserts (action sheet) and deletes them. */
    @Test
    public void segmentMode() {
        open(MainActivity.class);
        click(R.id.btn_rec);
        // Supplies recorded input before the stroke so the first segment is not empty.
        EngineTests.feed(5);
        drag(20, 40, 200, 40);
        // Adding a page while recording starts a new segment, giving the two checked after
        // stopping.
        click(R.id.docaddnew);
        EngineTests.feed(5);
        stopRecording();
        assertEquals(2, JKBGetEcwSwts().size());

        // Segment mode swaps the top buttons for the back bar and shows the re-record button.
        click(R.id.btn_swt);
        assertEquals(View.VISIBLE, act.findViewById(R.id.top_back).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.top_btns).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_rerec).getVisibility());
        LinearLayout swtbox = act.findViewById(R.id.swtbox);
        assertEquals(2, swtbox.getChildCount());
        swtbox.getChildAt(0).performClick();
        assertSame(JKBGetEcwSwts().get(0), JKBGetCurSwt());
        // Selecting a segment also makes its page current.
        assertSame(JKBGetEcwDocs().get(0), JKBGetCurDoc());

        click(R.id.swtaddnew);
        // Inserting after the selected segment with an empty background adds a page too, so both
        // lists grow to three and the new segment at index 1 becomes current.
        clickText("（空背景）段后插入");
        assertEquals(3, JKBGetEcwSwts().size());
        assertEquals(3, JKBGetEcwDocs().size());
        assertSame(JKBGetEcwSwts().get(1), JKBGetCurSwt());
        assertEquals(3, swtbox.getChildCount());
        click(R.id.swtdel);
        assertEquals(2, JKBGetEcwSwts().size());
        assertEquals(2, swtbox.getChildCount());
        click(R.id.swtaddnew);
        // Inserting before with the current background adds a segment again; the page count is not
        // checked here.
        clickText("（使用当前背景）段前插入");
        assertEquals(3, JKBGetEcwSwts().size());
        assertEquals(3, swtbox.getChildCount());

        find(act.findViewById(R.id.top_back), "返回").performClick();
        assertEquals(View.GONE, act.findViewById(R.id.top_back).getVisibility());
        assertTrue(act.findViewById(R.id.btn_rec).isShown());
    }

    /** With a lesson page given (JS openApp2), the hint opens it in ShowUrlActivity without controls. */
    @Test
    public void hintOpensTheLessonPage() {
        // Static, so the finally block clears it whether or not the asserts pass.
        MainBaseActivity.url = "http://127.0.0.1/lesson.html";
        try {
            open(MainActivity.class);
            click(R.id.tishi2);
            Intent shown = shadowOf(act).getNextStartedActivity();
            assertEquals(ShowUrlActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals("http://127.0.0.1/lesson.html", shown.getStringExtra("url"));
            // hidectrl is passed as the string "true", not as a boolean extra.
            assertEquals("true", shown.getStringExtra("hidectrl"));
        } finally {
            MainBaseActivity.url = null;
        }
    }
}
