/*
 * Enumerates team kinds with a numeric code and a label string resource; getLabel resolves that
 * resource through the supplied Context, so it needs a Context that can load app strings.
 */
package com.lordato.enums;

import android.content.Context;

import com.wewe.manager.R;

public enum TeamType {

    PICKUP_AND_DELIVERY(0,R.string.pickup_and_delivery),
    APPOINTMENT(1,R.string.appointment_text),
    FIELD_WORKFORCE(2,R.string.field_workforce);

    public final int code;
    final int labelResId;

    TeamType(int code,int label){
        this.code=code;
        labelResId =label;
    }

    private String loadString(Context context, int resId) {
        return context.getString(resId);
    }


    public String getLabel(Context context) {
        return loadString(context, labelResId);
    }

    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    public static TeamType fromCode(int code) {
        for (TeamType type : TeamType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

}
