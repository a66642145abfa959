package com.lordato.helpers;

import android.content.Context;

import com.lordato.prefs.TextFormatter;

/**
 * Another name for two TextFormatter calls, kept for the callers that use it.
 */
public class AppHelper {

    private static final AppHelper INSTANCE = new AppHelper();

    public static AppHelper getInstance() {
        return INSTANCE;
    }

    public static String formatStyled(Context context, String text, boolean contentAllCaps, boolean showProgress) {
        return TextFormatter.formatText(context, text, contentAllCaps, showProgress);
    }

    /**
     * The layout (a TeamType code) for a job type.
     */
    public int parseJobType(int jobType) {
        return TextFormatter.getInstance().getLayoutType(jobType);
    }
}
