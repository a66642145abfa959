package com.lordato.helpers.dialog;

/**
 * The spinner of com.lordato.helpers.dialogs.LoadingDialog under the name some screens import.
 */
public class LoadingDialog {

    public static void dismiss() {
        com.lordato.helpers.dialogs.LoadingDialog.dismiss();
    }
}
