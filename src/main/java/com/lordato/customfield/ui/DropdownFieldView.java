/*
 * Shows a labelled single-choice dropdown for a custom field and writes the chosen option back to
 * the item. bind builds the spinner's options behind a leading prompt and shows the stored value
 * as text. Each later selection stores its option in both data and fleet data and updates that
 * text. Tapping the row opens the spinner popup.
 */
package com.lordato.customfield.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldItem;
import com.lordato.models.UserLayoutFields.Dropdown;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import java.util.ArrayList;

public class DropdownFieldView implements AdapterView.OnItemSelectedListener {

    private Context mContext;
    private CustomFieldItem mCustomFieldItem;
    private View mView;
    private TextView tvLabel;
    private TextView tvValue;
    private MaterialEditText etLabelName;
    private Spinner spnCustomFieldValues;


    public DropdownFieldView(Context context) {
        this.mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_dropdown, null);
        tvLabel = mView.findViewById(R.id.custom_field_dropdown_tv_label);
        TextView tvMandatoryLabel = mView.findViewById(R.id.custom_field_dropdown_tv_required);
        LinearLayout llDropDownParent = mView.findViewById(R.id.custom_field_dropdown_ll_parent);
        ImageView imgDropDownIcon = mView.findViewById(R.id.custom_field_dropdown_iv_icon);
        tvValue = mView.findViewById(R.id.custom_field_dropdown_tv_value);
        spnCustomFieldValues = mView.findViewById(R.id.custom_field_dropdown_sp_values);
        LinearLayout etCustomFieldHolder = mView.findViewById(R.id.custom_field_dropdown_ll_dropdown);
        View v = mView.findViewById(R.id.custom_field_dropdown_v_arrow);
        ProgressBar pb = mView.findViewById(R.id.custom_field_dropdown_pb);
        ImageView imgDropdownDisabledIcon = mView.findViewById(R.id.custom_field_dropdown_iv_lock);
        // The whole row acts as the trigger for the spinner's popup.
        llDropDownParent.setOnClickListener(v1 -> {
            spnCustomFieldValues.performClick();
        });
    }

    public View bind(CustomFieldItem item, boolean isFromDuplicate) {
        this.mCustomFieldItem = item;
        String input = AppUtils.valueOrDefault(item.getDataType(), "text");
        tvLabel.setText(mCustomFieldItem.getLabelName(mContext));
        ArrayList<Dropdown> values = mCustomFieldItem.getDropdown();
        if (values != null) {
            // Slot 0 is the prompt, so entry i sits at slot i + 1; two values give an array of
            // three.
            String[] dropdownValues = new String[values.size() + 1];
            dropdownValues[0] = mContext.getString(R.string.select_text);
            for (int i = 0; i < values.size(); i++) {
                dropdownValues[i + 1] = values.get(i).getDropdownValue();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.layout_custom_field_dropdown_item, dropdownValues);
            spnCustomFieldValues.setAdapter(adapter);
            spnCustomFieldValues.setOnItemSelectedListener(this);
            // The spinner always starts on the prompt, even when a value is stored, so the stored
            // value appears only through tvValue.
            spnCustomFieldValues.setSelection(0);
            // Shows fleet data if it is non-empty, otherwise data, otherwise the prompt.
            tvValue.setText(AppUtils.firstNonEmpty(mCustomFieldItem.getFleetData(), mCustomFieldItem.getData(), mContext.getString(R.string.select_text)));
            // When duplicating, the shown text is written back, unless nothing was stored.
            if (isFromDuplicate && (!AppUtils.isNullOrEmpty(mCustomFieldItem.getFleetData()) || !AppUtils.isNullOrEmpty(mCustomFieldItem.getData()))) {
                mCustomFieldItem.setData(tvValue.getText().toString());
                mCustomFieldItem.setFleetData(tvValue.getText().toString());
            }
        }


        return mView;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choosing the prompt changes nothing stored. Position p stores entry p - 1 in both data
        // and fleet data; for example, position 1 stores the first entry.
        if (position != 0) {
            mCustomFieldItem.setData(mCustomFieldItem.getDropdown().get(position - 1).getDropdownValue());
            mCustomFieldItem.setFleetData(mCustomFieldItem.getDropdown().get(position - 1).getDropdownValue());
            tvValue.setText(mCustomFieldItem.getDropdown().get(position - 1).getDropdownValue());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
