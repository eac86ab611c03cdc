/*
 * Walks the app from StartSplashActivity through its intro to the first login screen and prints
 * the visible text of each window for a person to read; it asserts nothing. Server, preferences
 * and statics are set up by H5TestBase's @Before, exactly as for the tests.
 */
package com.lanravo.h5;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanravo.drawapp.R;
import com.lanravo.h5.activity.LoginActivity;
import com.lanravo.h5.activity.PhoneLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program (README): the school server stand-in on 127.0.0.1, then StartSplashActivity under
 * Robolectric; goes through the intro as a user does and prints what each screen shows.
 * Not a test (surefire's default patterns skip it): run with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram extends H5TestBase {

    @Test
    public void run() throws Exception {
        StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewPager);
        print(splash, "intro page 1 of " + pager.getAdapter().getCount());
        // Jumps straight to the last intro page, where the button that leaves the intro is shown.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        print(splash, "intro, last page");
        splash.findViewById(R.id.gonext).performClick();
        // The screen class to wait for is picked from the phonelogin site attribute, which
        // H5TestBase sets to "1". next then waits until the splash has started it.
        Activity login = AppSettings.isEnable("phonelogin") ? next(PhoneLoginActivity.class) : next(LoginActivity.class);
        print(login, "reached");
    }

    private static void print(Activity a, String what) {
        System.out.println("=== " + a.getClass().getSimpleName() + " (" + what + ")");
        print(a.getWindow().getDecorView());
    }

    /**
     * Depth-first over the view tree. A view that is not shown is skipped together with its whole
     * subtree; only TextView subclasses print, and ViewGroups are walked without printing anything
     * of their own.
     */
    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Text wins. An empty EditText shows its hint in brackets, and other empty text views
            // give "", which is not printed. Checkboxes and switches get a "[x] " or "[ ] " mark,
            // so an unchecked box without text still prints "[ ] ".
            String text = t.getText().length() > 0 ? t.getText().toString() : v instanceof EditText && t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (v instanceof CompoundButton) {
                text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            }
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
