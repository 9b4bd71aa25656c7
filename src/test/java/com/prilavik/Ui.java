/*
 * Test helpers that start MainActivity through Robolectric and act on it as a user would:
 * switching tabs, typing into fields, clicking and reading the latest dialog. Tab switches and
 * clicks end by draining the main looper, so posted work such as showing a dialog has run before
 * the caller inspects anything. calculate chains submit, dialog and text, so it expects the click
 * to have opened a dialog holding a result message.
 */
package com.prilavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drives MainActivity under Robolectric as its user does. */
class Ui {
    static MainActivity start() {
        // setup() carries the activity through create, start, resume and visible, so its views
        // exist before any helper looks them up.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void showTab(MainActivity activity, int index) {
        ((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void click(MainActivity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Types both fields and clicks the shown tab's calculate. */
    static void submit(MainActivity activity, int field1, String text1, int field2, String text2) {
        ((EditText) activity.findViewById(field1)).setText(text1);
        ((EditText) activity.findViewById(field2)).setText(text2);
        click(activity, R.id.calculate);
    }

    /** Submits both fields; returns the result dialog's text. */
    static String calculate(MainActivity activity, int field1, String text1, int field2, String text2) {
        submit(activity, field1, text1, field2, text2);
        return text(dialog(), R.id.result_message);
    }

    static Dialog dialog() {
        // This is the most recently shown dialog, so if the click opened none, an earlier dialog
        // is read instead.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
