/*
 * Drives the three calculator tabs of a freshly started MainActivity under Robolectric and checks
 * the messages each tab is expected to show, using the rates in the class comment. The expected
 * strings are traced from the typed amounts, the profit mode (amount or percent), the Amazon-tax
 * box and the market. The UK test writes the market preference before the activity starts, so the
 * activity reads it during creation. Rejected input goes through assertToast, which expects a
 * toast and no new dialog.
 */
package com.prilavik;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** USA rates: eBay 0.30, PayPal 0.044 + 0.30, Amazon 0.12 unregistered; UK: 0.20, 0.034 + 0.20. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTabsTest {

    @Test
    public void priceEarningsTabGivesTheListingPrice() {
        MainActivity activity = Ui.start();
        // (15.00 + 3.00 + 0.30) / (1 - 0.344) = 27.896
        assertEquals("List it on eBay for 27.90$", Ui.calculate(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, "3"));
        // The message is read from the result dialog's result_message view, which
        // createResultDialog fills from the builder.
        CharSequence shown = ((TextView) Ui.dialog().findViewById(R.id.result_message)).getText();
        // The first StyleSpan in the message must be bold and cover exactly the price digits, not
        // the text or the currency sign around them.
        StyleSpan bold = ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("27.90", shown.subSequence(((Spanned) shown).getSpanStart(bold), ((Spanned) shown).getSpanEnd(bold)).toString());

        // 20 percent of 15.00 is 3.00; Amazon tax 1.80: (3.00 + 16.80 + 0.30) / 0.656 = 30.64
        Ui.click(activity, R.id.radio_percent);
        // After the percent radio, the profit field holds 20 and means 20 percent of 15.00. The
        // tax box then adds 15.00 × 0.12 to the Amazon cost.
        Ui.click(activity, R.id.tab1_incl_amazon_taxes);
        assertEquals("List it on eBay for 30.64$", Ui.calculate(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, "20"));

        // Reset is expected to empty both input fields of the tab that is shown.
        Ui.click(activity, R.id.reset);
        assertEquals("", ((EditText) activity.findViewById(R.id.tab1amazonprice)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.tab1profit)).getText().toString());
    }

    @Test
    public void taxesTabListsTheFeesFromEitherPrice() {
        MainActivity activity = Ui.start();
        // Tab index 1 is the taxes tab.
        Ui.showTab(activity, 1);
        // eBay price 27.90: fee 8.37, PayPal 1.2276 + 0.30
        assertEquals("eBay fee: 8.37$\nPayPal fee: 1.53$\nTotal: 9.90$",
                Ui.calculate(activity, R.id.tab2amazonprice, "15", R.id.tab2profit, "3"));

        // With the eBay radio, the typed 30 is taken as the eBay price rather than the Amazon
        // price, so the fees are worked forward from it.
        Ui.click(activity, R.id.radio_ebay);
        Ui.click(activity, R.id.tab2_incl_amazon_taxes);
        // eBay 30.00: fees 9.00 and 1.62 leave 19.38; less 3.00 is 16.38 for the Amazon price and
        // its tax: 16.38 / 1.12 = 14.62, taxed 1.75
        assertEquals("eBay fee: 9.00$\nPayPal fee: 1.62$\nAmazon tax: 1.75$\nTotal: 12.37$",
                Ui.calculate(activity, R.id.tab2amazonprice, "30", R.id.tab2profit, "3"));
        // 20 percent: 19.38 / (1 + 0.20 + 0.12) = 14.68, taxed 1.76
        Ui.click(activity, R.id.radio_percent);
        // The total is the sum of the three rounded fees: 9.00 + 1.62 + 1.76 = 12.38.
        assertEquals("eBay fee: 9.00$\nPayPal fee: 1.62$\nAmazon tax: 1.76$\nTotal: 12.38$",
                Ui.calculate(activity, R.id.tab2amazonprice, "30", R.id.tab2profit, "20"));

        Ui.click(activity, R.id.reset);
        assertEquals("", ((EditText) activity.findViewById(R.id.tab2amazonprice)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.tab2profit)).getText().toString());
    }

    @Test
    public void earningsTabGivesTheProfit() {
        MainActivity activity = Ui.start();
        // Tab index 2 is the earnings tab. Its second field is the eBay price, not a profit.
        Ui.showTab(activity, 2);
        // 30.00 - 15.00 - (9.00 + 1.32 + 0.30)
        assertEquals("Your profit: 4.38$", Ui.calculate(activity, R.id.tab3amazonprice, "15", R.id.tab3ebay, "30"));

        Ui.click(activity, R.id.reset);
        assertEquals("", ((EditText) activity.findViewById(R.id.tab3amazonprice)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.tab3ebay)).getText().toString());
    }

    @Test
    public void ukMarketUsesPoundsAndUkRates() {
        // Uses commit rather than apply, so the value is written before start reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("market", "UK").commit();
        MainActivity activity = Ui.start();
        Ui.showTab(activity, 2);
        // In the UK market at start, the Amazon-tax box is expected to be INVISIBLE, so the tax
        // plays no part in the result.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tab3_incl_amazon_taxes).getVisibility());
        // 30.00 - 15.00 - (6.00 + 1.02 + 0.20)
        assertEquals("Your profit: 7.78£", Ui.calculate(activity, R.id.tab3amazonprice, "15", R.id.tab3ebay, "30"));
    }

    @Test
    public void tabsCheckTheirInputAndRelabelTheirFields() {
        MainActivity activity = Ui.start();
        // An empty field fails CalcUtils.isAmount, because Double.valueOf("") throws.
        assertToast(activity, R.id.tab1amazonprice, "", R.id.tab1profit, "3", R.string.enter_amazon);
        assertToast(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, "", R.string.enter_profit);
        Ui.click(activity, R.id.radio_percent);
        assertEquals(activity.getString(R.string.profit_percent), ((TextView) activity.findViewById(R.id.desired_price_caption)).getText().toString());
        // "-5" parses as an amount, so the percent check, not the parse, rejects it.
        assertToast(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, "-5", R.string.min_profit_percent);
        // A lone "." throws NumberFormatException in parseAmount, so it counts as an empty profit.
        assertToast(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, ".", R.string.enter_profit);
        // A comma decimal reads as a point: 20 percent of 15.00 is 3.00
        assertEquals("List it on eBay for 27.90$", Ui.calculate(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, "20,0"));

        Ui.showTab(activity, 1);
        assertToast(activity, R.id.tab2amazonprice, "", R.id.tab2profit, "3", R.string.enter_price);
        assertToast(activity, R.id.tab2amazonprice, "15", R.id.tab2profit, "", R.string.enter_profit);
        // A negative amount passes; a negative percent does not.
        Ui.calculate(activity, R.id.tab2amazonprice, "15", R.id.tab2profit, "-1");
        // Percent mode on this tab is set separately from tab 1.
        Ui.click(activity, R.id.radio_percent);
        assertToast(activity, R.id.tab2amazonprice, "15", R.id.tab2profit, "-5", R.string.min_profit_percent);
        // A lone "-" is not a number either, so the message is enter_profit, not
        // min_profit_percent.
        assertToast(activity, R.id.tab2amazonprice, "15", R.id.tab2profit, "-", R.string.enter_profit);

        TextView priceCaption = activity.findViewById(R.id.tab2_amazon_price_caption);
        EditText price = activity.findViewById(R.id.tab2amazonprice);
        TextView profitCaption = activity.findViewById(R.id.tab2_desired_price_caption);
        EditText profit = activity.findViewById(R.id.tab2profit);
        // The eBay radio must relabel both the caption and the hint of the price field.
        Ui.click(activity, R.id.radio_ebay);
        assertEquals(activity.getString(R.string.ebay_price), priceCaption.getText().toString());
        assertEquals(activity.getString(R.string.ebay_price), price.getHint().toString());
        Ui.click(activity, R.id.radio_amazon);
        assertEquals(activity.getString(R.string.amazon_price), priceCaption.getText().toString());
        // The profit caption still reads percent here, from the radio_percent click on this tab
        // further up.
        assertEquals(activity.getString(R.string.profit_percent), profitCaption.getText().toString());
        Ui.click(activity, R.id.tab2_radio_amount);
        assertEquals(activity.getString(R.string.profit_amount), profitCaption.getText().toString());
        assertEquals(activity.getString(R.string.profit_amount), profit.getHint().toString());

        Ui.showTab(activity, 2);
        // On the earnings tab, the second field's empty message is enter_ebay.
        assertToast(activity, R.id.tab3amazonprice, "", R.id.tab3ebay, "30", R.string.enter_amazon);
        assertToast(activity, R.id.tab3amazonprice, "15", R.id.tab3ebay, "", R.string.enter_ebay);
    }

    /**
     * Checks that a submit is rejected. It clears earlier toasts, so a stale one cannot match, and
     * records the number of shown dialogs. It then expects the given message as the latest toast
     * and no new dialog.
     */
    private static void assertToast(MainActivity activity, int field1, String text1, int field2, String text2, int message) {
        ShadowToast.reset();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Ui.submit(activity, field1, text1, field2, text2);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
