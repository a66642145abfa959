package com.lordato.helpers.progress;

import android.app.Activity;

/**
 * The spinner of com.lordato.helpers.dialogs.LoadingDialog under the name some screens import.
 */
public class LoadingDialog {

    public static void show(Activity activity) {
        com.lordato.helpers.dialogs.LoadingDialog.show(activity);
    }

    public static void hide() {
        com.lordato.helpers.dialogs.LoadingDialog.hide();
    }

    public static void dismiss() {
        com.lordato.helpers.dialogs.LoadingDialog.dismiss();
    }
}
