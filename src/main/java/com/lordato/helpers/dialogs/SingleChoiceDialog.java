package com.lordato.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.lordato.listeners.OnAgentSelectListener;

import java.util.ArrayList;

/**
 * A titled list of options with the selected one checked; tapping an option closes the list and
 * reports it. Without cancelable the list stays until an option is picked.
 */
public class SingleChoiceDialog {

    private final Activity activity;

    private SingleChoiceDialog(Activity activity) {
        this.activity = activity;
    }

    public static SingleChoiceDialog getInstance(Activity activity) {
        return new SingleChoiceDialog(activity);
    }

    public void show(String title, final ArrayList<String> options, boolean cancelable,
                     final OnAgentSelectListener listener, String selected) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(cancelable)
                .setSingleChoiceItems(options.toArray(new String[0]), options.indexOf(selected), (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onAgentSelected(which, options.get(which));
                    }
                })
                .show();
    }
}
