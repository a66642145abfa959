package com.lordato.helpers.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain alert whose builder starts with an OK button that closes it.
 */
public class CustomAlertDialog {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
            setPositiveButton(android.R.string.ok, null);
        }
    }
}
