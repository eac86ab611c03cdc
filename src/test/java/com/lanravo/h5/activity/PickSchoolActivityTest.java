/*
 * Drives the school picker as the login screen uses it. The test seeds schools on the test server
 * and opens LoginActivity. It clicks the change-school button and builds PickSchoolActivity from
 * the exact intent that LoginActivity started for a result. It checks the indexed list, the letter
 * bar, the letter overlay and the search list. It then feeds the picked result back to
 * LoginActivity and checks that the school name, the school URL and the reloaded site attributes
 * all follow the choice.
 */
package com.lanravo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.drawapp.R;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.H5TestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickSchoolActivityTest extends H5TestBase {

    /**
     * Collects the text of the rows the RecyclerView has laid out. Every child must be a TextView,
     * and only attached children count, so the list has to be short enough to fit on screen.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            t.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return t;
    }

    @Test
    public void pickASchoolFromTheIndexedListOrBySearchForTheLoginScreen() throws Exception {
        server.addSchool("2", "清华大学", server.url());
        // The two Beijing entries share a URL, and the second one's name contains a comma, so both
        // are expected to sort under B.
        server.addSchool("3", "北京大学", "http://127.0.0.1:1/newweb/");
        server.addSchool("5", "北京大学,医学部", "http://127.0.0.1:1/newweb/");
        // A school with a null URL; the list below expects it not to appear.
        server.addSchool("4", "安徽中学", null);
        server.siteAttrs.put("phonelogin", "0");
        siteAttrsLoaded();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_modify_login_school);
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        PickSchoolActivity picker = Robolectric.buildActivity(PickSchoolActivity.class, pick.intent).setup().get();

        ViewGroup indexable = picker.findViewById(R.id.il_container);
        RecyclerView list = (RecyclerView) indexable.getChildAt(0);
        // Schools load asynchronously. Seven rows means three letter titles plus four schools: the
        // two under B, the one under Q, and one under S that this test does not add.
        idleUntil(() -> list.getChildCount() == 7);
        assertEquals(List.of("B", "北京大学", "北京大学,医学部", "Q", "清华大学", "S", "示范学校"), texts(list));
        // In the IndexableLayout built here, child 0 is the RecyclerView, child 1 the letter bar
        // and child 2 the centre overlay. Three letters means the bar shows only the letters
        // present, not A–Z and #.
        ViewGroup letters = (ViewGroup) indexable.getChildAt(1);
        assertEquals(3, letters.getChildCount());
        // Child 1 of the bar is Q. Clicking it scrolls to the Q title and shows Q in the overlay.
        letters.getChildAt(1).performClick();
        assertEquals("Q", ((TextView) indexable.getChildAt(2)).getText().toString());

        SearchView search = picker.findViewById(R.id.sv_school);
        // The query qh matches only 清华大学, which the test expects through its pinyin initials
        // rather than the Chinese name.
        search.setQuery("qh", false);
        RecyclerView found = picker.findViewById(R.id.recycler);
        idleUntil(() -> found.getChildCount() == 1);
        assertTrue(found.isShown());
        assertEquals(List.of("清华大学"), texts(found));
        found.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("清华大学", chosen.getStringExtra("schoolName"));

        // Clears the site attributes so that isSiteAttrOk below can only turn true through a
        // reload caused by the new school.
        AppSettings.setSiteAttr(null);
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        assertEquals("清华大学", ((TextView) login.findViewById(R.id.tv_login_school)).getText().toString());
        // The chosen school's URL, given when it was added, becomes the global school URL.
        assertEquals(server.url(), WebCommonData.schUrl);
        idleUntil(AppSettings::isSiteAttrOk);
        assertFalse(login.isFinishing());
    }
}
