/*
 * Builds a read-only table cell from the checklist layout, pairing the column head's display name
 * with the body's value.
 */
package com.lordato.customfield.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordato.models.CustomFieldTableResponse;
import com.wewe.manager.R;

/**
 * Status or dropdown table cell. The table carries no options, so the cell shows its value only.
 */
public class DropdownFieldView2 {

    private Activity mActivity;

    public DropdownFieldView2(Activity activity) {
        this.mActivity = activity;
    }

    public View createView(CustomFieldTableResponse.Head head, CustomFieldTableResponse.Body body) {
        // Inflated without a parent, so the layout's root layout params are not applied here.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_custom_field_checklist, null);
        TextView tvLabel = view.findViewById(R.id.custom_field_checklist_tv_label);
        TextView tvValue = view.findViewById(R.id.custom_field_checklist_tv_value);
        tvLabel.setText(head.getDisplay_name());
        // String.valueOf turns any value into text, so 5 becomes "5". A null value shows as an
        // empty string.
        tvValue.setText(body.getVal() == null ? "" : String.valueOf(body.getVal()));
        return view;
    }
}
