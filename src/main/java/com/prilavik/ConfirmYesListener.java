/*
 * Handles the yes button of the transaction-removal dialog. It deletes the transaction held by its
 * TransactionRemoveListener, reloads the stored list, rebuilds that listener's table through
 * MainActivity.populateTransactionTable, and then closes the dialog.
 */
package com.prilavik;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import java.util.List;

//listener for the Confirm Transation Remove dialog box
class ConfirmYesListener implements View.OnClickListener {

    final Dialog dialog;
    final TransactionRemoveListener listener;

    ConfirmYesListener(TransactionRemoveListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        TransactionDatabase transactionDatabase = new TransactionDatabase(listener.activity);
        transactionDatabase.deleteTransaction(listener.transaction);
        List<FinanceTransaction> transactionList = transactionDatabase.loadTransactions(listener.activity);
        // The table must be cleared first because populateTransactionTable only appends; without
        // this the old header and rows would stay above the new set.
        listener.layout.removeAllViews();
        listener.activity.populateTransactionTable(listener.layout, transactionList);
        dialog.dismiss();
        Toast.makeText(listener.activity, listener.activity.getResources().getString(R.string.transaction_removed), Toast.LENGTH_SHORT).show();

    }
}
