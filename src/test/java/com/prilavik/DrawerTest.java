/*
 * Checks the navigation drawer of MainActivity: its five rows with titles and icons, and the
 * intents its rows start. Rows are clicked through clickRow, which returns the next activity the
 * shadow recorded. The rate, feedback and social rows are checked before and after handle
 * registers a resolving activity or install adds a package to the shadow package manager. A last
 * test times two back presses against the main looper's clock.
 */
package com.prilavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void drawerShowsFiveRowsWithIcons() {
        MainActivity activity = Ui.start();
        ListView navList = activity.findViewById(R.id.navList);
        ListAdapter adapter = navList.getAdapter();
        String[] titles = activity.getResources().getStringArray(R.array.nav_drawer_items);
        // The expected drawable resource ids of the five rows, in order.
        int[] icons = {0x7f05003e, 0x7f050054, 0x7f050043, 0x7f05003d, 0x7f05005b};
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < 5; i++) {
            // Each row is built through the adapter with no recycled view, as the list would build
            // it on first layout.
            View row = adapter.getView(i, null, navList);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.drawer_title)).getText().toString());
            // Compares the resource id each row's drawable was created from.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.drawer_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void rateItOpensTheStoreOrItsPageOrSaysSo() {
        MainActivity activity = Ui.start();
        // With this set, Robolectric's startActivity throws when no activity resolves the intent,
        // so an unhandled intent shows up as nothing started.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri market = Uri.parse("market://details?id=com.prilavik");
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.prilavik");

        // With nothing able to take either intent, row 1 starts nothing and only shows the
        // no_market toast.
        assertNull(clickRow(activity, 1));
        assertEquals(activity.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());
        // Once the web page resolves, row 1 opens it.
        handle(activity, new Intent(Intent.ACTION_VIEW, page));
        assertEquals(page, clickRow(activity, 1).getData());
        // When the store scheme also resolves, it is preferred over the web page.
        handle(activity, new Intent(Intent.ACTION_VIEW, market));
        assertEquals(market, clickRow(activity, 1).getData());
    }

    @Test
    public void feedbackDraftsAMailOnlyWhereAMailAppIs() {
        MainActivity activity = Ui.start();
        // Without an activity for a mailto SENDTO intent, the feedback row starts nothing.
        assertNull(clickRow(activity, 2));
        handle(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        Intent mail = clickRow(activity, 2);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The draft carries exactly one recipient, and its subject is the feedback string.
        assertArrayEquals(new String[]{"samplemaker@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void facebookAndTwitterUseTheirAppWhenInstalled() {
        MainActivity activity = Ui.start();
        // Without the apps installed, rows 3 and 4 open web links.
        assertEquals("https://www.facebook.com/SampleMaker-100000000000000", clickRow(activity, 3).getDataString());
        assertEquals("https://twitter.com/SampleMaker", clickRow(activity, 4).getDataString());
        // After the two packages are added to the shadow package manager, both rows switch to
        // their app's own URI scheme.
        install(activity, "com.facebook.katana");
        install(activity, "com.twitter.android");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/SampleMaker-100000000000000", clickRow(activity, 3).getDataString());
        assertEquals("twitter://user?user_id=SampleMaker", clickRow(activity, 4).getDataString());
    }

    @Test
    public void secondBackWithinTwoSecondsGoesHome() {
        MainActivity activity = Ui.start();
        // The first press only warns, with the exit_msg toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 1900 ms is still inside the two-second window, so the next press counts as the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The second press starts the home screen instead of finishing the activity.
        assertFalse(activity.isFinishing());

        // After a further 2000 ms, a press is expected to count as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Clicks a drawer row; returns the activity it started, if any. */
    private static Intent clickRow(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.navList)).performItemClick(null, position, position);
        Ui.idle();
        // getNextStartedActivity takes the intent out of the shadow's queue, so each call sees
        // only what the latest click started, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void handle(MainActivity activity, Intent intent) {
        // A ResolveInfo whose activityInfo names a package and a class is enough for the shadow
        // package manager to report a match for an equal intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "handler.Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void install(MainActivity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // installPackage makes lookups of this package name succeed, which switches the social
        // rows to their app URIs.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
