package com.lordato.helpers.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The one spinner shown over a screen while a request runs. Showing it again moves it to the
 * given screen; hide and dismiss both take it away.
 */
public class LoadingDialog {

    private static Dialog dialog;

    public static synchronized void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            return;
        }
        dismiss();
        Dialog loading = new Dialog(activity);
        loading.setOwnerActivity(activity);
        loading.setContentView(new ProgressBar(activity));
        loading.setCancelable(false);
        if (loading.getWindow() != null) {
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loading.show();
        dialog = loading;
    }

    public static synchronized void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The screen's window is already gone.
            }
            dialog = null;
        }
    }

    public static void hide() {
        dismiss();
    }
}
