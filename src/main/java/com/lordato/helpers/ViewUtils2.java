/*
 * Static view helpers for layout direction, compound drawables and dp-based padding, branching on
 * API level 17, where the relative layout APIs appear.
 */
package com.lordato.helpers;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

public class ViewUtils2 {

    public static boolean isRtl(final Context context){
        // The short-circuit skips getLayoutDirection on older platforms, where it is unavailable,
        // so those always report left-to-right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The arguments are drawable resource ids, and 0 means no drawable. On API 17 and later, start
     * and end follow the layout direction. Earlier platforms apply them as left and right.
     */
    public static void setDrawablesWithBounds(final int start, final int top, final int end, final int bottom, final TextView... textViews){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            for (TextView textView : textViews){
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
            }
        }
        else{
            for (TextView textView : textViews){
                textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
            }
        }
    }

    public static void setDpPadding(final View view, final int start, final int top, final int end, final int bottom){
        final Context context = view.getContext();
        // Each dp value is converted to pixels. View.setPadding takes left and right, so start and
        // end are applied as left and right whatever the layout direction.
        view.setPadding(AppUtils.dpToPx(context, start), AppUtils.dpToPx(view.getContext(), top),
                AppUtils.dpToPx(context, end), AppUtils.dpToPx(context, bottom));
    }
}
