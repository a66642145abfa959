/*
 * Builds and shows a two-button question dialog. ConfirmDialogBuilder gathers the activity, title,
 * message, button texts and callback, build wraps it, and show turns it into a platform
 * AlertDialog, doing nothing for a null or finishing activity. The dialog cannot be cancelled, so
 * only the positive or negative button closes it, and each button invokes its pair of
 * ConfirmDialogCallback methods.
 */
package com.lordato.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A question with a positive and a negative button. Each button calls both of its callback
 * names (onConfirm and onPositiveClick, or onCancel and onNegativeClick), so a callback overrides
 * whichever it likes.
 */
public class ConfirmDialogHelper {

    private final ConfirmDialogBuilder builder;

    private ConfirmDialogHelper(ConfirmDialogBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The callback is read once here, so a setCallback call on the builder after show does not
        // reach this dialog's buttons.
        final ConfirmDialogCallback callback = builder.callback;
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        if (builder.title != null) {
            alert.setTitle(builder.title);
        }
        // A string message wins over a resource id. messageRes 0 means none was given, so with
        // neither one set the dialog has no message.
        if (builder.message != null) {
            alert.setMessage(builder.message);
        } else if (builder.messageRes != 0) {
            alert.setMessage(builder.messageRes);
        }
        alert.setCancelable(false);
        alert.setPositiveButton(builder.positiveText, (d, which) -> {
            if (callback != null) {
                // onConfirm runs before onPositiveClick on the same click.
                callback.onConfirm();
                callback.onPositiveClick();
            }
        });
        alert.setNegativeButton(builder.negativeText, (d, which) -> {
            if (callback != null) {
                // onCancel runs before onNegativeClick. With cancelling off, this button, not
                // back, is the only cancel path.
                callback.onCancel();
                callback.onNegativeClick();
            }
        });
        alert.show();
    }

    public interface ConfirmDialogCallback {

        default void onConfirm() {
        }

        default void onPositiveClick() {
        }

        default void onCancel() {
        }

        default void onNegativeClick() {
        }
    }

    public static class ConfirmDialogBuilder {

        private final Activity activity;
        private String title;
        private String message;
        private int messageRes;
        /**
         * Button texts are string resource ids, defaulting to the platform OK and Cancel.
         */
        private int positiveText = android.R.string.ok;
        private int negativeText = android.R.string.cancel;
        private ConfirmDialogCallback callback;

        public ConfirmDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Clears any string message so the resource id is used. Calling setMessage(String)
         * afterwards puts a string back in front, so the last of the two calls wins.
         */
        public ConfirmDialogBuilder setMessage(int messageRes) {
            this.message = null;
            this.messageRes = messageRes;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButton(int text) {
            this.positiveText = text;
            return this;
        }

        public ConfirmDialogBuilder setPositiveText(int text) {
            return setPositiveButton(text);
        }

        public ConfirmDialogBuilder setNegativeButton(int text) {
            this.negativeText = text;
            return this;
        }

        public ConfirmDialogBuilder setNegativeText(int text) {
            return setNegativeButton(text);
        }

        /**
         * The caller's number for this dialog; it does not change how the dialog behaves.
         */
        public ConfirmDialogBuilder setPurpose(int purpose) {
            return this;
        }

        public ConfirmDialogBuilder setRequestCode(int requestCode) {
            return setPurpose(requestCode);
        }

        public ConfirmDialogBuilder setCallback(ConfirmDialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public ConfirmDialogHelper build() {
            return new ConfirmDialogHelper(this);
        }
    }
}
