/*
 * Builds and shows the terms acceptance dialog. Builder gathers the activity, title resource,
 * PolicyData and listener, and show composes an HTML message with links to the terms and the
 * privacy policy, shows it, and makes the links tappable. OK is the only way out, and it calls
 * onAccept.
 */
package com.lordato.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.models.PolicyData;
import com.wewe.manager.R;

/**
 * Asks the user to accept the terms and the privacy policy, with links to both. It cannot be
 * dismissed otherwise; accepting calls the listener, which sends the acceptance.
 */
public class TermsDialog {

    private final Builder builder;

    private TermsDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        if (activity.isFinishing()) {
            return;
        }
        // The message starts with the prompt; the line with the links is added only when a
        // PolicyData was set.
        StringBuilder message = new StringBuilder(activity.getString(R.string.please_accept_the_terms_and_privacy_policy_to_proceed));
        PolicyData policy = builder.policy;
        if (policy != null) {
            // Example: with both addresses set, this appends two line breaks, then the terms link,
            // the and-text and the privacy link, each link text taken from string resources.
            message.append("<br/><br/>").append(link(policy.getTermsAndConditions(), activity.getString(R.string.terms)))
                    .append(' ').append(activity.getString(R.string.and_text)).append(' ')
                    .append(link(policy.getPrivacyPolicy(), activity.getString(R.string.privacy_policy)));
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                .setMessage(AppUtils.fromHtml(message.toString()))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (builder.listener != null) {
                        builder.listener.onAccept();
                    }
                });
        // title 0, the default, means no title.
        if (builder.title != 0) {
            alert.setTitle(builder.title);
        }
        AlertDialog dialog = alert.show();
        // The message view exists only after show. LinkMovementMethod makes the anchors open when
        // tapped instead of staying plain styled text.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static String link(String url, String text) {
        // A null or empty address yields the bare text, so that entry shows without a link.
        return url == null || url.isEmpty() ? text : "<a href=\"" + url + "\">" + text + "</a>";
    }

    public interface TermsDialogListener {

        void onAccept();
    }

    public static class Builder {

        private final Activity activity;
        private int title;
        private PolicyData policy;
        private TermsDialogListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        /**
         * Accepted for the callers' sake; the acceptance is sent by the listener, which has the
         * token itself.
         */
        public Builder setAccessToken(String accessToken) {
            return this;
        }

        public Builder setPolicy(PolicyData policy) {
            this.policy = policy;
            return this;
        }

        public Builder setListener(TermsDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public TermsDialog build() {
            return new TermsDialog(this);
        }
    }
}
