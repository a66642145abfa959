package com.lordato.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies one of the app's text styles to views. The style numbers used by the screens are
 * 0 medium (headers, buttons, values to stress), 1 bold, 2 condensed, 3 regular (body text)
 * and 4 light; any other number gives the regular face. Buttons, edit texts and check boxes are
 * TextViews, so every name below takes TextViews.
 */
public class ViewUtils {

    private static final String[] FAMILIES = {
            "sans-serif-medium", "sans-serif", "sans-serif-condensed", "sans-serif", "sans-serif-light"};

    private static Typeface typeface(int style) {
        if (style < 0 || style >= FAMILIES.length) {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return Typeface.create(FAMILIES[style], style == 1 ? Typeface.BOLD : Typeface.NORMAL);
    }

    public static void applyTextStyle(Context context, int style, TextView... views) {
        Typeface face = typeface(style);
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(face);
            }
        }
    }

    public static void applyTextStyles(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setTextStyle(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void animateViews(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setTypeface(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setTextColors(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setEditTextFont(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setTextViewFont(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setTextViewStyle(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void applyFont(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void applyBadgeStyle(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void applyColor(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void applyButtonStyle(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void applyThemeColor(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setButtonFont(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setButtonTextColor(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void setCheckBoxStyle(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }

    public static void configureEditTexts(Context context, int style, TextView... views) {
        applyTextStyle(context, style, views);
    }
}
