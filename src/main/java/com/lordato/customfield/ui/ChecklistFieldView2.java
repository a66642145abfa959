package com.lordato.customfield.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lordato.models.CustomFieldItem;

/**
 * Read-only field of the task details: a checklist shows its checked entries, any other type its
 * captured value.
 */
public class ChecklistFieldView2 {

    private Context mContext;

    public ChecklistFieldView2(Context context) {
        this.mContext = context;
    }

    public View createView(CustomFieldItem item, Activity activity, boolean isInitialized) {
        if ("Checklist".equals(item.getDataType())) {
            return new ChecklistFieldView(mContext).bindView(item, isInitialized);
        }
        return new TextFieldView3(mContext).createView(item, isInitialized);
    }
}
