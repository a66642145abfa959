/*
 * Shows a read-only checklist custom field as a label and a single line of comma-separated values.
 * bindView takes the string that AppUtils.valueOrDefault picks from fleet data and data and parses
 * it as a JSON array of checklist entries. It then shows the checked entries' values, or every
 * entry's value when none is checked.
 */
package com.lordato.customfield.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldCheckListResponse;
import com.lordato.models.CustomFieldItem;
import com.wewe.manager.R;

import java.util.ArrayList;

public class ChecklistFieldView {

    private Context mContext;
    private View mView;
    private TextView tvLabel;
    private TextView tvValue;

    public ChecklistFieldView(Context context){
        this.mContext = context;

        mView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checklist, null);
        tvLabel = mView.findViewById(R.id.custom_field_checklist_tv_label);
        tvValue = mView.findViewById(R.id.custom_field_checklist_tv_value);
    }

    public View bindView(CustomFieldItem customFieldItem, boolean isInitialized){
        final String dataType = AppUtils.valueOrDefault(customFieldItem.getDataType(), "text");
        tvLabel.setText(customFieldItem.getLabelName(mContext));
        StringBuilder checkedValues = new StringBuilder();
        StringBuilder allValues = new StringBuilder();
        // Doubles as the flag that a checked value has already been appended. It places the ", "
        // separators and decides the fallback below.
        boolean includeOnlyChecked = false;
        final String fleetOrTaskData = AppUtils.valueOrDefault(customFieldItem.getFleetData(), customFieldItem.getData());
        if (!fleetOrTaskData.isEmpty()) {
            // The TypeToken keeps the generic element type, so each JSON object becomes a
            // CustomFieldCheckListResponse. A null or empty result leaves both builders empty and
            // the value text blank.
            ArrayList<CustomFieldCheckListResponse> list = new Gson().fromJson(fleetOrTaskData, new TypeToken<ArrayList<CustomFieldCheckListResponse>>(){}.getType());
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    CustomFieldCheckListResponse customFieldCheckListResponse = list.get(i);
                    // Example: entries A checked, B unchecked and C checked give "A, C" here and
                    // "A, B, C" in allValues, so "A, C" is shown.
                    if (customFieldCheckListResponse.isCheck()) {
                        if (includeOnlyChecked) {
                            checkedValues.append(", ");
                        }
                        includeOnlyChecked = true;
                        checkedValues.append(customFieldCheckListResponse.getValue());
                    }
                    allValues.append(customFieldCheckListResponse.getValue());
                    // Skips the separator after the last entry, so allValues has no trailing
                    // comma.
                    if (i != list.size() - 1) {
                        allValues.append(", ");
                    }
                }
            }
        }
        // When nothing is checked, every value is shown instead.
        if (!includeOnlyChecked) {
            checkedValues.append(allValues);
        }

        tvValue.setText(checkedValues.toString());

        if (isInitialized) {
            customFieldItem.setFleetData(customFieldItem.getFleetData());
            customFieldItem.setData(customFieldItem.getData());
            customFieldItem.setInput(customFieldItem.getInput());
        }

        return mView;
    }
}
