/*
 * Binds one custom field to an editable text input and keeps the item in step with it. The
 * constructor builds the label and input once. bindView fills them from the item and then attaches
 * this object as the input's watcher. bindView must run before any edit, since afterTextChanged
 * writes into the item that bindView stored.
 */
package com.lordato.customfield.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldItem;

/**
 * Editable text field: the label above an input whose keyboard follows the data type. Every edit
 * is written into the item's data, fleet data and input.
 */
public class TextFieldView implements TextWatcher {

    private Context mContext;
    private CustomFieldItem mCustomFieldItem;
    private LinearLayout mView;
    private TextView tvLabel;
    private EditText etValue;

    public TextFieldView(Context context) {
        this.mContext = context;
        int padding = AppUtils.dpToPx(context, 8);
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setPadding(padding, padding, padding, padding);
        tvLabel = new TextView(context);
        etValue = new EditText(context);
        mView.addView(tvLabel);
        mView.addView(etValue);
    }

    public View bindView(CustomFieldItem item, boolean isInitialized) {
        this.mCustomFieldItem = item;
        tvLabel.setText(item.getLabelName(mContext));
        // Type matching is exact and case-sensitive, so an unknown or lowercase type gets plain
        // text. A switch on a null string would throw, so a null type is replaced first.
        etValue.setInputType(inputTypeOf(AppUtils.valueOrDefault(item.getDataType(), "Text")));
        // Fleet data wins over data, as in the other field views.
        String value = AppUtils.firstNonEmpty(item.getFleetData(), item.getData(), "");
        // The text is set before the watcher is attached, so filling it does not write back
        // through afterTextChanged.
        etValue.setText(value);
        // When set, the shown value goes into all three fields at once, so data, fleet data and
        // input agree even if the user never edits.
        if (isInitialized) {
            item.setData(value);
            item.setFleetData(value);
            item.setInput(value);
        }
        etValue.addTextChangedListener(this);
        return mView;
    }

    private static int inputTypeOf(String dataType) {
        switch (dataType) {
            case "Number":
                // The decimal flag lets the number pad accept a point, as in 12.5.
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case "Email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "URL":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case "Telephone":
                return InputType.TYPE_CLASS_PHONE;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String value = s.toString();
        mCustomFieldItem.setData(value);
        mCustomFieldItem.setFleetData(value);
        mCustomFieldItem.setInput(value);
    }
}
