/*
 * Builds a column heading by inflating the disabled-field layout and putting the given title in
 * its label.
 */
package com.lordato.customfield.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wewe.manager.R;

/**
 * A table column's heading.
 */
public class HeaderFieldView {

    private Activity mActivity;

    public HeaderFieldView(Activity activity) {
        this.mActivity = activity;
    }

    public View createView(String title) {
        // Inflated without a parent, so the view has no layout params until it is added.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_custom_field_disabled, null);
        TextView tvLabel = view.findViewById(R.id.custom_field_disabled_tv_label);
        tvLabel.setText(title);
        return view;
    }
}
