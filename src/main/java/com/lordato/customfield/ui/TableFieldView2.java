package com.lordato.customfield.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lordato.models.CustomFieldItem;

/**
 * Table field of the task details: the label, opening the table in SubTaskActivity (see
 * TableFieldView).
 */
public class TableFieldView2 {

    public TableFieldView2(Context context) {
    }

    public View createView(CustomFieldItem item, Activity activity) {
        return new TableFieldView(activity).bindTable(item, 0);
    }
}
