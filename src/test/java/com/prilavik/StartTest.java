/*
 * Checks the start state of MainActivity: three tabs titled from string resources, the price
 * calculator as the first fragment, and USA and NO stored as the default preferences. A second
 * test opens and closes the drawer with the action bar button and checks the button's icon each
 * time. screenText walks the visible view tree into a printable line, and settle runs the main
 * looper and draws so that the drawer's slide animation can finish.
 */
package com.prilavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsThreeTabsFirstCalculatorAndDefaults() {
        MainActivity activity = Ui.start();

        FragmentTabHost tabHost = activity.findViewById(R.id.tabhost);
        // Robolectric's TabHost keeps the tab specs itself; their indicators carry the titles.
        String[] titles = {activity.getString(R.string.price_earnings), activity.getString(R.string.taxes), activity.getString(R.string.earnings)};
        for (int i = 0; i < 3; i++) {
            // Each tab's tag equals its title, which lets the fragment be found by tag below.
            tabHost.setCurrentTab(i);
            assertEquals(titles[i], tabHost.getCurrentTabTag());
            View indicator = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorAsView();
            assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.textView)).getText().toString());
        }
        // Switches back to the first tab so that its fragment is the one attached.
        Ui.showTab(activity, 0);

        Fragment first = activity.getSupportFragmentManager().findFragmentByTag(titles[0]);
        assertTrue(first instanceof PriceCalcFragment);
        FrameLayout container = activity.findViewById(R.id.tabFrameLayout);
        // The first tab's fragment view must be the container's first child.
        assertEquals(first.getView(), container.getChildAt(0));
        assertNotNull(container.findViewById(R.id.tab1amazonprice));

        System.out.println("MainActivity shows:" + screenText(activity.getWindow().getDecorView()));

        // A fresh test has no preferences, so these values are expected to be written at start.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("USA", prefs.getString("market", null));
        assertEquals("NO", prefs.getString("store", null));
    }

    @Test
    public void drawerButtonOpensThenClosesTheDrawer() {
        MainActivity activity = Ui.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ImageView button = activity.findViewById(R.id.ab_drawer_icon);

        // The first click opens the left drawer.
        button.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // The button's drawable is expected to come from one resource while the drawer is open and
        // from another once it is closed again.
        assertEquals(0x7f050019, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(0x7f050018, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /** The texts and hints of the shown views, for the README's start command. */
    static String screenText(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return " [" + (text.getText().length() > 0 ? text.getText() : text.getHint()) + "]";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shown.append(screenText(((ViewGroup) view).getChildAt(i)));
        return shown.toString();
    }

    /** Robolectric does not draw: advance the clock and draw, so the drawer's slide ends. */
    static void settle(DrawerLayout drawer) {
        // A 1×1 bitmap is enough as a target, since only the drawing work matters, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            // Three rounds of 500 ms each give the slide 1.5 s in all, with a draw after each
            // advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            drawer.getRootView().draw(canvas);
        }
        // Runs whatever the last draw posted, so that the open or closed state is settled before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
