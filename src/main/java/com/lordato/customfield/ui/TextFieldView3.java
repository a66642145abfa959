/*
 * Inflates the checklist field layout for one custom field and fills its label and value. The
 * value is whatever AppUtils.resolveFieldValue picks from the item's fleet data, data and input.
 */
package com.lordato.customfield.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldItem;
import com.wewe.manager.R;

/**
 * Read-only field of the task details: the label and the captured value.
 */
public class TextFieldView3 {

    private Context mContext;

    public TextFieldView3(Context context) {
        this.mContext = context;
    }

    public View createView(CustomFieldItem item, boolean isInitialized) {
        // Inflated with no parent, so the caller attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_field_checklist, null);
        TextView tvLabel = view.findViewById(R.id.custom_field_checklist_tv_label);
        TextView tvValue = view.findViewById(R.id.custom_field_checklist_tv_value);
        tvLabel.setText(item.getLabelName(mContext));
        tvValue.setText(AppUtils.resolveFieldValue(item.getFleetData(), item.getData(), item.getInput()));
        return view;
    }
}
