/*
 * Attached by MainActivity.addTransactionRow to each row's remove icon. A click opens an untitled,
 * full-width confirmation dialog. Yes gets a ConfirmYesListener that carries this listener, and no
 * just dismisses, so nothing is deleted until yes is pressed.
 */
package com.prilavik;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Objects;

class TransactionRemoveListener implements View.OnClickListener {

    /**
     * These three fields are read directly by ConfirmYesListener: the activity to reach the
     * database and rebuild rows, the transaction to delete, and the table to refresh.
     */
    final MainActivity activity;
    final FinanceTransaction transaction;
    final TableLayout layout;

    TransactionRemoveListener(MainActivity activity, FinanceTransaction transaction, TableLayout layout) {
        this.activity = activity;
        this.transaction = transaction;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        final Dialog dialogConfirm = new Dialog(activity);
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialogConfirm.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copies the window's current attributes, then widens the dialog to the screen and wraps
        // its height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogConfirm.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView yes = dialogConfirm.findViewById(R.id.dialog_confirm_yes);
        TextView no = dialogConfirm.findViewById(R.id.dialog_confirm_no);

        yes.setOnClickListener(new ConfirmYesListener(this, dialogConfirm));
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
            }
        });
        dialogConfirm.show();
    }


}
