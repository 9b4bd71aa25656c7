package com.prilavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

/**
 * Amount helpers and the dialogs that show a message or a calculator result.
 */
final class CalcUtils {
	private CalcUtils() {
	}

	/** Rounds to cents, halves away from zero. */
	static Double round(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** Reads a comma decimal, as a comma locale's keyboard types it, like a point. */
	static Double parseAmount(EditText editText) {
		return Double.valueOf(editText.getText().toString().replace(',', '.'));
	}

	/** Whether parseAmount reads the field; an empty field, "." or "-" is no amount. */
	static boolean isAmount(EditText editText) {
		try {
			parseAmount(editText);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Two decimals, e.g. "4.30". */
	static String formatAmount(double amount) {
		return String.format("%.2f", amount);
	}

	static Dialog buildMessageDialog(Context context, String message) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Shows the result; save names the transaction with the typed item and stores it, close leaves
	 * it unsaved.
	 */
	static Dialog createResultDialog(final Activity activity, ResultBuilder builder, final FinanceTransaction transaction) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_result);
		Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView message = dialog.findViewById(R.id.result_message);
		message.setText(builder.build());
		final EditText item = dialog.findViewById(R.id.result_item);

		dialog.findViewById(R.id.result_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transaction.setItem(item.getText().toString());
				new TransactionDatabase(activity).saveTransaction(transaction);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.result_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
