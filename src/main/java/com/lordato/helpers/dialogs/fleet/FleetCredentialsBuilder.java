/*
 * Builds, without showing, an AlertDialog that lists an email and a password, with three buttons
 * each mapped to one FleetCredentialsListener method. The setters only store values that build
 * reads, and the caller shows the returned dialog.
 */
package com.lordato.helpers.dialogs.fleet;

import android.app.Activity;
import android.app.AlertDialog;

import com.wewe.manager.R;

/**
 * Shows a new account's first agent login (email and password) with three buttons: the given
 * button continues, skip ends the set-up, and resend sends the credentials to the agent again.
 */
public class FleetCredentialsBuilder {

    private final Activity activity;
    private String email;
    private String password;
    /**
     * String resource id for the positive button, the platform OK by default.
     */
    private int buttonText = android.R.string.ok;
    private FleetCredentialsListener listener;

    public FleetCredentialsBuilder(Activity activity) {
        this.activity = activity;
    }

    public FleetCredentialsBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public FleetCredentialsBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public FleetCredentialsBuilder setButtonText(int buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public FleetCredentialsBuilder setListener(FleetCredentialsListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog build() {
        // Each line is a string resource label, then ": " and the value, with a null value shown
        // as empty; a newline joins the two lines.
        String message = activity.getString(R.string.email_ep) + ": " + (email == null ? "" : email) + "\n"
                + activity.getString(R.string.password) + ": " + (password == null ? "" : password);
        // Not cancelable, so the dialog closes only through one of its buttons; without a
        // listener, a button just closes it.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    if (listener != null) listener.onContinue();
                })
                .setNegativeButton(R.string.skip_text, (dialog, which) -> {
                    if (listener != null) listener.onSkip();
                })
                .setNeutralButton(R.string.resend_text, (dialog, which) -> {
                    if (listener != null) listener.onResend();
                })
                .create();
    }
}
