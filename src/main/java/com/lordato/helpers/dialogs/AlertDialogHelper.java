/*
 * Builds and shows a one-button message dialog. AlertDialogBuilder collects the activity, title,
 * message, button text, message gravity and listener, and build or create wraps it in an
 * AlertDialogHelper. show reads those values to create a platform AlertDialog, and shows nothing
 * when the activity is null or finishing. The dialog cannot be cancelled, so it closes only
 * through its button, whose click calls all three DialogListener methods in turn.
 */
package com.lordato.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordato.helpers.AppUtils;

/**
 * A message with one button. The message may hold simple HTML (line breaks). The button runs
 * the listener; every listener method is called, so a listener overrides whichever name it
 * likes.
 */
public class AlertDialogHelper {

    private final AlertDialogBuilder builder;

    /**
     * Protected rather than private so a subclass can exist. The builder is kept, not copied, so
     * setter calls made on it before show still take effect.
     */
    protected AlertDialogHelper(AlertDialogBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        if (builder.title != null) {
            alert.setTitle(builder.title);
        }
        if (builder.message != null) {
            // Any '<' anywhere, e.g. "Line one<br/>Line two", sends the whole message through
            // AppUtils.fromHtml; a message without one is set as plain text unchanged.
            alert.setMessage(builder.message.contains("<") ? AppUtils.fromHtml(builder.message) : builder.message);
        }
        alert.setCancelable(false);
        // The button text is a string resource id, android.R.string.ok unless changed; the
        // platform closes the dialog after this handler runs.
        alert.setPositiveButton(builder.buttonText, (d, which) -> {
            // onConfirm, onButtonClick and onPositiveClick run in that order on one click, so a
            // listener that overrides two of them has both run.
            if (builder.listener != null) {
                builder.listener.onConfirm();
                builder.listener.onButtonClick();
                builder.listener.onPositiveClick();
            }
        });
        AlertDialog dialog = alert.show();
        // The message view exists only once show has built the dialog, so the gravity can only be
        // applied after it; a null gravity leaves the platform default.
        if (builder.gravity != null) {
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setGravity(builder.gravity);
            }
        }
    }

    public interface DialogListener {

        default void onConfirm() {
        }

        default void onButtonClick() {
        }

        default void onPositiveClick() {
        }
    }

    public static class AlertDialogBuilder {

        private final Activity activity;
        private String title;
        private String message;
        private int buttonText = android.R.string.ok;
        /**
         * Boxed so that null can mean no gravity was set.
         */
        private Integer gravity;
        private DialogListener listener;

        public AlertDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Uses the fragment's current activity; a fragment that is not attached gives null, and
         * show then does nothing.
         */
        public AlertDialogBuilder(Fragment fragment) {
            this(fragment.getActivity());
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setButtonText(int buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int buttonText) {
            return setButtonText(buttonText);
        }

        /**
         * Gravity of the message text, e.g. Gravity.START for a list.
         */
        public AlertDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The caller's number for this dialog; it does not change how the dialog behaves.
         */
        public AlertDialogBuilder setPurpose(int purpose) {
            return this;
        }

        public AlertDialogBuilder setRequestCode(int requestCode) {
            return setPurpose(requestCode);
        }

        /**
         * setDialogListener, setOnOkListener and setPositiveListener all forward here, so they
         * share one listener slot and the last call wins.
         */
        public AlertDialogBuilder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialogBuilder setDialogListener(DialogListener listener) {
            return setListener(listener);
        }

        public AlertDialogBuilder setOnOkListener(DialogListener listener) {
            return setListener(listener);
        }

        public AlertDialogBuilder setPositiveListener(DialogListener listener) {
            return setListener(listener);
        }

        public AlertDialogHelper build() {
            return new AlertDialogHelper(this);
        }

        public AlertDialogHelper create() {
            return build();
        }
    }
}
