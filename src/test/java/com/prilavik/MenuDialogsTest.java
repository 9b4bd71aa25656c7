/*
 * Drives the options-menu dialogs of MainActivity: market, registered store, help and about.
 * choose opens a menu dialog, checks the preselected radio, picks another and confirms. After a
 * confirm, the tests check the stored preference, the toast, the Amazon-tax box and a fresh
 * calculation, which follows the rates that AppState holds. One test starts a second activity to
 * show that the choices are read back from the preferences.
 */
package com.prilavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

    @Test
    public void marketChangesRatesCurrencyAndTaxBox() {
        MainActivity activity = Ui.start();
        // USA is expected to be checked before any choice is made.
        choose(activity, R.id.action_market, R.id.radioUSA, R.id.radioUK, R.id.market_OK);
        assertEquals("UK", PreferenceManager.getDefaultSharedPreferences(activity).getString("market", null));
        assertEquals("Market changed to UK", ShadowToast.getTextOfLatestToast());
        // getInstance(null) leaves the held rates as they are, so this reads what the dialog set.
        assertEquals(0.20, AppState.getInstance(null).getTaxRates().getEbayTax(), 0);
        // A market change in the menu hides the tax box with GONE, whereas a UK start uses
        // INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.tab1_incl_amazon_taxes).getVisibility());
        // (15.00 + 3.00 + 0.20) / (1 - 0.234)
        assertEquals("List it on eBay for 23.76£", Ui.calculate(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, "3"));

        int toasts = ShadowToast.shownToastCount();
        // Confirming the market that is already set must not show a toast.
        choose(activity, R.id.action_market, R.id.radioUK, R.id.radioUK, R.id.market_OK);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Switching back restores the USA rates and makes the tax box visible again.
        choose(activity, R.id.action_market, R.id.radioUK, R.id.radioUSA, R.id.market_OK);
        assertEquals("USA", PreferenceManager.getDefaultSharedPreferences(activity).getString("market", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab1_incl_amazon_taxes).getVisibility());
        assertEquals("List it on eBay for 27.90$", Ui.calculate(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, "3"));
    }

    @Test
    public void storeChoiceSetsTheAmazonRateAndSurvivesARestart() {
        MainActivity activity = Ui.start();
        // The store choice is stored as "YES" or "NO" under the "store" key.
        choose(activity, R.id.action_store, R.id.radioNO, R.id.radioYES, R.id.store_OK);
        assertEquals("YES", PreferenceManager.getDefaultSharedPreferences(activity).getString("store", null));
        assertEquals("Registered store: YES", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.action_market, R.id.radioUSA, R.id.radioUK, R.id.market_OK);

        // The second activity reads both choices back from the preferences.
        MainActivity restarted = Ui.start();
        // UK at start hides the box as INVISIBLE. With a UK result of 23.76£, the registered store
        // makes no difference there.
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.tab1_incl_amazon_taxes).getVisibility());
        assertEquals("List it on eBay for 23.76£", Ui.calculate(restarted, R.id.tab1amazonprice, "15", R.id.tab1profit, "3"));
        // YES must already be checked, so the stored store choice survived the restart.
        choose(restarted, R.id.action_store, R.id.radioYES, R.id.radioYES, R.id.store_OK);
        choose(restarted, R.id.action_market, R.id.radioUK, R.id.radioUSA, R.id.market_OK);
        // Under USA with a registered store, the Amazon tax rate becomes 0.0915.
        Ui.click(restarted, R.id.tab1_incl_amazon_taxes);
        // Registered: Amazon tax 15.00 * 0.0915 = 1.37; (3.00 + 16.37 + 0.30) / 0.656
        assertEquals("List it on eBay for 29.98$", Ui.calculate(restarted, R.id.tab1amazonprice, "15", R.id.tab1profit, "3"));
    }

    @Test
    public void helpShowsTheShownTabsText() {
        MainActivity activity = Ui.start();
        int[] texts = {R.string.help_msg_scr1, R.string.help_msg_scr2, R.string.help_msg_scr3};
        for (int tab = 0; tab < 3; tab++) {
            // Help follows the tab that is shown at the moment the menu item is clicked.
            Ui.showTab(activity, tab);
            Ui.click(activity, R.id.action_help);
            // The help text is read from android.R.id.message, the message view of an AlertDialog.
            assertEquals(activity.getString(texts[tab]), Ui.text(Ui.dialog(), android.R.id.message));
        }
    }

    @Test
    public void aboutShowsOneAnswerAtATime() {
        MainActivity activity = Ui.start();
        Ui.click(activity, R.id.action_about);
        Dialog about = Ui.dialog();
        View root = about.getWindow().getDecorView();
        int[] questions = {R.id.dialog_about_what_ds, R.id.dialog_about_what_ds_calc, R.id.dialog_about_how_calc,
                R.id.dialog_about_what_calc, R.id.dialog_about_what_fees, R.id.dialog_about_what_purp};
        int[] answers = {R.id.dialog_about_what_ds_a, R.id.dialog_about_what_ds_calc_a, R.id.dialog_about_how_calc_a,
                R.id.dialog_about_what_calc_a, R.id.dialog_about_what_fees_a, R.id.dialog_about_what_purp_a};
        // The questions stay hidden until the Q&A header is clicked.
        assertEquals(View.GONE, root.findViewById(questions[0]).getVisibility());
        Ui.click(root, R.id.dialog_about_qa);
        for (int asked = 0; asked < 6; asked++) {
            assertEquals(View.VISIBLE, root.findViewById(questions[asked]).getVisibility());
            // Clicking a question must show its answer and hide every other answer, including the
            // one opened by the previous click.
            Ui.click(root, questions[asked]);
            for (int i = 0; i < 6; i++)
                assertEquals(i == asked ? View.VISIBLE : View.GONE, root.findViewById(answers[i]).getVisibility());
        }
        // The exit view is expected to dismiss the about dialog.
        Ui.click(root, R.id.dialog_about_exit);
        assertFalse(about.isShowing());
    }

    /** Opens a menu dialog, checks which button it shows checked, picks another and confirms. */
    private static void choose(MainActivity activity, int menu, int checked, int pick, int ok) {
        Ui.click(activity, menu);
        Dialog dialog = Ui.dialog();
        assertTrue(((RadioButton) dialog.findViewById(checked)).isChecked());
        ((RadioButton) dialog.findViewById(pick)).setChecked(true);
        // The confirm button lives in the dialog's own window, so it is found from the decor view
        // rather than the activity.
        Ui.click(dialog.getWindow().getDecorView(), ok);
        // Confirming must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }
}
