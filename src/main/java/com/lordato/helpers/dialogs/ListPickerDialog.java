/*
 * Shows a titled AlertDialog item list. create wraps the activity, and show builds the dialog from
 * the given items and reports the tapped one.
 */
package com.lordato.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

/**
 * A titled list; tapping an item closes the list and reports the item and its position.
 */
public class ListPickerDialog {

    private final Activity activity;

    private ListPickerDialog(Activity activity) {
        this.activity = activity;
    }

    public static ListPickerDialog create(Activity activity) {
        return new ListPickerDialog(activity);
    }

    public void show(String title, final ArrayList<String> items, final OnItemSelectedListener listener) {
        // Nothing is shown for a finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    if (listener != null) {
                        listener.onItemSelected(which, items.get(which));
                    }
                })
                .show();
    }

    public interface OnItemSelectedListener {

        void onItemSelected(int position, String item);
    }
}
