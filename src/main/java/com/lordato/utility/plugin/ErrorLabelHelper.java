package com.lordato.utility.plugin;

import android.app.Activity;

import com.wewe.manager.R;

/**
 * Shows a field's error on the field itself and moves the focus there.
 */
public class ErrorLabelHelper {

    private final Activity activity;

    public ErrorLabelHelper(Activity activity) {
        this.activity = activity;
    }

    public void showError(MaterialEditText field, String message) {
        field.setError(message);
        field.requestFocus();
    }

    /**
     * False, with the error shown, when the password is empty or only spaces.
     */
    public boolean validatePassword(MaterialEditText field) {
        if (field.getText() == null || field.getText().toString().trim().isEmpty()) {
            showError(field, activity.getString(R.string.PleaseEnterPassword));
            return false;
        }
        return true;
    }
}
