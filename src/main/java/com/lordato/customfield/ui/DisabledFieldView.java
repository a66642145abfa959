/*
 * Shows only a field's label in a layout with no input and no stored value; bind returns the
 * inflated view for the caller to add.
 */
package com.lordato.customfield.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordato.models.CustomFieldItem;
import com.wewe.manager.R;

public class DisabledFieldView {

    private Context mContext;
    private View mView;
    private TextView tvLabel;
    private String dataType;

    public DisabledFieldView(Context context) {
        this.mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_disabled, null);
        tvLabel = mView.findViewById(R.id.custom_field_disabled_tv_label);
    }

    public View bind(CustomFieldItem item) {
        tvLabel.setText(item.getLabelName(mContext));


        return mView;
    }


}
