/*
 * Shows a dialog with a one-line text field under the add-consignment title. OK passes the trimmed
 * text to the TextInputListener, and Cancel only closes the dialog.
 */
package com.lordato.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.wewe.manager.R;

/**
 * Asks for the consignment to add to. OK reports the typed text, trimmed, unless it is empty.
 */
public class TextInputDialog {

    private final Activity activity;

    private TextInputDialog(Activity activity) {
        this.activity = activity;
    }

    public static TextInputDialog getInstance(Activity activity) {
        return new TextInputDialog(activity);
    }

    public void show(final TextInputListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_consignment)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    // Whitespace-only input trims to empty, e.g. "  " gives "", so the listener is
                    // skipped, yet the dialog still closes after OK.
                    if (!text.isEmpty() && listener != null) {
                        listener.onTextEntered(text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface TextInputListener {

        void onTextEntered(String text);
    }
}
