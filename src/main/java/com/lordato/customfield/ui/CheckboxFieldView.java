/*
 * Builds a tappable checkbox row for a custom field whose checked state lives in the check icon's
 * tag, which holds the id of the drawable shown. bindView sets the initial state from the item's
 * fleet data or data and can write it back. Each tap in onClick flips the tag and the icon and
 * stores the new state in the item's data, input and fleet data.
 */
package com.lordato.customfield.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldItem;
import com.wewe.manager.R;

public class CheckboxFieldView implements View.OnClickListener {

    private Context mContext;
    private View mView;
    /**
     * Set by bindView, which also registers the click listener, so onClick always has an item to
     * update.
     */
    private CustomFieldItem mCustomFieldItem;
    private TextView tvLabel;
    private ImageView ivCheck;
    private RelativeLayout rlParent;

    public CheckboxFieldView(Context context){
        this.mContext = context;

        mView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checkbox, null);
        tvLabel = mView.findViewById(R.id.custom_field_checkbox_tv_label);
        TextView tvMandatory = mView.findViewById(R.id.custom_field_checkbox_tv_mandatory);
        ivCheck = mView.findViewById(R.id.custom_field_checkbox_iv);
        ProgressBar pbLoading = mView.findViewById(R.id.custom_field_checkbox_pb);
        rlParent = mView.findViewById(R.id.rlParent);
    }

    public View bindView(CustomFieldItem item, boolean isInitialized){
        this.mCustomFieldItem = item;
        final String dataType = AppUtils.valueOrDefault(item.getDataType(), "text");
        tvLabel.setText(mCustomFieldItem.getLabelName(mContext));
        // The tag is the source of truth for the checked state. It starts as unchecked and is then
        // settled by the branches below.
        ivCheck.setTag(R.drawable.ic_custom_field_uncheck);
        rlParent.setOnClickListener(this);
        // Only an exact, case-sensitive "true" marks the box checked, and fleet data is tried
        // first. For example, fleet data "false" with data "true" still checks it, because the
        // first test fails and the second passes.
        if (!AppUtils.isNullOrEmpty(item.getFleetData()) && item.getFleetData().equals("true")) {
            ivCheck.setTag(R.drawable.ic_custom_field_check);
            ivCheck.setBackgroundResource(R.drawable.ic_custom_field_check);
        } else if (!AppUtils.isNullOrEmpty(item.getData()) && item.getData().equals("true")) {
            ivCheck.setTag(R.drawable.ic_custom_field_check);
            ivCheck.setBackgroundResource(R.drawable.ic_custom_field_check);
        } else {
            ivCheck.setTag(R.drawable.ic_custom_field_uncheck);
            ivCheck.setBackgroundResource(R.drawable.ic_custom_field_uncheck);
        }

        // On initialisation the shown state is written back as "true" or "false" to all three
        // fields, so an absent or any other value becomes "false".
        if (isInitialized) {
            final String checkValue =  (ivCheck.getTag().equals(R.drawable.ic_custom_field_check)) ? "true" : "false";
            mCustomFieldItem.setData(checkValue);
            mCustomFieldItem.setInput(checkValue);
            mCustomFieldItem.setFleetData(checkValue);
        }

        return mView;
    }

    @Override
    public void onClick(View v) {
        boolean tag;
        // Reads the current state from the tag rather than from the item, so a tap always inverts
        // what is on screen.
        if (ivCheck.getTag().equals(R.drawable.ic_custom_field_check)) {
            tag = false;
            ivCheck.setTag(R.drawable.ic_custom_field_uncheck);
            ivCheck.setBackgroundResource(R.drawable.ic_custom_field_uncheck);
        } else {
            tag = true;
            ivCheck.setTag(R.drawable.ic_custom_field_check);
            ivCheck.setBackgroundResource(R.drawable.ic_custom_field_check);
        }

        // Data receives the string form of the new state, while input and fleet data receive the
        // boolean itself.
        mCustomFieldItem.setData(String.valueOf(tag));
        mCustomFieldItem.setInput(tag);
        mCustomFieldItem.setFleetData(tag);
    }
}
