/*
 * Checks the saved transactions that MainActivity lists from its SQLite database. One test saves
 * results from two tabs and two markets through the result dialog, reads the rows in the
 * transactions dialog and removes one behind a confirm dialog. Another writes a version 1 database
 * file without the market column before start and expects it to be read with USA as the market. A
 * third runs a load under a StrictMode policy to catch any SQLite cursor left open.
 */
package com.prilavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    @Test
    public void savedResultsAreListedAndOneIsRemoved() {
        MainActivity activity = Ui.start();
        Dialog list = openTransactions(activity);
        // With no saved transactions, the table holds only its header row.
        assertEquals(1, ((TableLayout) list.findViewById(R.id.transactiontablelayout)).getChildCount());
        Ui.click(list.getWindow().getDecorView(), R.id.transactions_close);
        assertFalse(list.isShowing());

        Ui.calculate(activity, R.id.tab1amazonprice, "15", R.id.tab1profit, "3");
        // Saves the tab 1 result of 27.90$ under the item name "Lamp".
        save("Lamp");
        Ui.click(activity, R.id.action_market);
        ((RadioButton) Ui.dialog().findViewById(R.id.radioUK)).setChecked(true);
        Ui.click(Ui.dialog().getWindow().getDecorView(), R.id.market_OK);
        Ui.showTab(activity, 2);
        // The earnings tab now runs with UK rates and gives a profit of 7.78£.
        Ui.calculate(activity, R.id.tab3amazonprice, "15", R.id.tab3ebay, "30");
        save("Mug");

        TableLayout table = (TableLayout) openTransactions(activity).findViewById(R.id.transactiontablelayout);
        assertEquals(3, table.getChildCount());
        assertRow(table.getChildAt(0), "Item", "", "", "Taxes", "Earnings", "Cur.");
        // 27.90 to list; fees 8.37 + 1.53
        assertRow(table.getChildAt(1), "Lamp", "27.9", "15.0", "9.90", "3.0", "$");
        // UK: fees 6.00 + 1.22
        assertRow(table.getChildAt(2), "Mug", "30.0", "15.0", "7.22", "7.78", "£");
        // The Mug row, at index 2, is expected to have the dc_green background.
        assertEquals(activity.getColor(R.color.dc_green), ((ColorDrawable) table.getChildAt(2).getBackground()).getColor());

        Ui.click(table.getChildAt(1), R.id.transaction_remove);
        // Answering no must leave all three rows in place.
        Ui.click(Ui.dialog().getWindow().getDecorView(), R.id.dialog_confirm_no);
        assertEquals(3, table.getChildCount());
        Ui.click(table.getChildAt(1), R.id.transaction_remove);
        Ui.click(Ui.dialog().getWindow().getDecorView(), R.id.dialog_confirm_yes);
        assertEquals(activity.getString(R.string.transaction_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, table.getChildCount());
        // Mug has moved up into index 1, and the database keeps only that row.
        assertRow(table.getChildAt(1), "Mug", "30.0", "15.0", "7.22", "7.78", "£");
        assertEquals(1, new TransactionDatabase(activity).loadTransactions(activity).size());
    }

    @Test
    public void versionOneDatabaseGainsTheMarketColumn() {
        // Creates the database file under the name the app opens, so that the app finds a version
        // 1 schema with no market column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("PrilaVikDB"), null);
        old.execSQL("CREATE TABLE transactions ( id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, amazonprice REAL, "
                + "ebayprice REAL, amazontax REAL, ebaytax REAL, paypaltax REAL, earnings REAL, dtcreation datetime)");
        ContentValues row = new ContentValues();
        row.put("item", "Old");
        for (String column : new String[]{"amazonprice", "ebayprice", "amazontax", "ebaytax", "paypaltax", "earnings"})
            row.put(column, 1.0);
        row.put("dtcreation", "2024-05-17 10:00:00");
        old.insert("transactions", null, row);
        // Version 1 makes the app's helper run its upgrade when it next opens the database.
        old.setVersion(1);
        old.close();

        MainActivity activity = Ui.start();
        TableLayout table = (TableLayout) openTransactions(activity).findViewById(R.id.transactiontablelayout);
        // The taxes cell sums the three tax columns, 1.0 + 1.0 + 1.0 = 3.00, and the currency is $
        // because the upgraded row reads as USA.
        assertRow(table.getChildAt(1), "Old", "1.0", "1.0", "3.00", "1.0", "$");
        List<FinanceTransaction> loaded = new TransactionDatabase(activity).loadTransactions(activity);
        assertEquals("USA", loaded.get(0).getMarket());
        // The stored dtcreation text is read back in day, short month, year form.
        assertEquals("17-May-2024", loaded.get(0).getDateOfTransaction());
    }

    @Test
    public void loadingLeavesNoCursorOpen() {
        List<Object> leaks = new ArrayList<>();
        // The VM policy is process-wide. The Runnable::run executor runs the listener on whichever
        // thread reports the violation.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> {
                    if (violation instanceof SqliteObjectLeakedViolation)
                        leaks.add(violation);
                }).build());
        try {
            MainActivity activity = Ui.start();
            new TransactionDatabase(activity).loadTransactions(activity);
            // An open cursor is reported when it is finalized.
            for (int i = 0; i < 10 && leaks.isEmpty(); i++) {
                System.gc();
                System.runFinalization();
            }
            assertEquals(0, leaks.size());
        } finally {
            // Restores a lax policy so that later tests are not checked against this listener.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }

    private static Dialog openTransactions(MainActivity activity) {
        ((ListView) activity.findViewById(R.id.navList)).performItemClick(null, 0, 0);
        Ui.idle();
        return Ui.dialog();
    }

    private static void save(String item) {
        Dialog result = Ui.dialog();
        ((EditText) result.findViewById(R.id.result_item)).setText(item);
        Ui.click(result.getWindow().getDecorView(), R.id.result_save);
        assertFalse(result.isShowing());
    }

    private static void assertRow(View row, String... cells) {
        // The cell order of a row: name, eBay price, Amazon price, taxes, earnings, currency.
        int[] ids = {R.id.transaction_name, R.id.transaction_ebay, R.id.transaction_amazon, R.id.transaction_taxes,
                R.id.transaction_earnings, R.id.transaction_currency};
        for (int i = 0; i < ids.length; i++)
            assertEquals(cells[i], ((TextView) row.findViewById(ids[i])).getText().toString());
    }
}
