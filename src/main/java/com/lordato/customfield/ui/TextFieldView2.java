package com.lordato.customfield.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldTableResponse;

/**
 * Editable table cell: an input showing the cell's value; every edit is written back into it.
 */
public class TextFieldView2 {

    private Activity mActivity;

    public TextFieldView2(Activity activity) {
        this.mActivity = activity;
    }

    public View createView(CustomFieldTableResponse.Head head, final CustomFieldTableResponse.Body body) {
        int padding = AppUtils.dpToPx(mActivity, 8);
        EditText etValue = new EditText(mActivity);
        etValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        etValue.setPadding(padding, padding, padding, padding);
        etValue.setHint(head.getDisplay_name());
        etValue.setText(body.getVal() == null ? "" : String.valueOf(body.getVal()));
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                body.setVal(s.toString());
            }
        });
        return etValue;
    }
}
