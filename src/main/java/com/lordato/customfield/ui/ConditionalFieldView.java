/*
 * Builds a form row whose nested fields appear or vanish with its own value, shown as either a
 * dropdown or a checkbox depending on the item's data type. bind fills the row from the stored
 * item and renders the matching child fields into llConditionalFields. Later spinner selections
 * and checkbox taps write the new value back to the item, re-render the children and scroll to
 * them. Children are built by type through the other field views, including new
 * ConditionalFieldView instances, so conditions can nest. bind must run before any selection or
 * click, because both handlers read the bound item.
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

import androidx.core.widget.NestedScrollView;

import com.lordato.helpers.AppUtils;
import com.lordato.models.ChildItem;
import com.lordato.models.CustomFieldItem;
import com.lordato.models.UserLayoutFields.Dropdown;
import com.wewe.manager.R;

import java.util.ArrayList;

public class ConditionalFieldView implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Context mContext;
    private View mView;
    private TextView tvLabel;
    private CustomFieldItem mCustomFieldItem;
    private TextView tvValue;
    private Spinner spnCustomFieldValues;
    private LinearLayout llDropDownParent, llConditionalFields, custom_field_checkbox_LL;
    /**
     * The tag on this image, not its background, holds the checked state; bind and onClick both
     * decide by comparing the tag.
     */
    private ImageView ivCheck;
    private NestedScrollView conditionalScrollView;
    /**
     * Kept from bind so that children rendered later, on selection or click, are built with the
     * same duplicate flag.
     */
    private boolean isFromDuplicate;

    public ConditionalFieldView(Context context) {
        this.mContext = context;
        // Inflated without a parent; the caller attaches the view that bind returns.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_conditional, null);
        tvLabel = mView.findViewById(R.id.custom_field_dropdown_tv_label);
        custom_field_checkbox_LL = mView.findViewById(R.id.custom_field_checkbox_LL);
        TextView tvMandatoryLabel = mView.findViewById(R.id.custom_field_dropdown_tv_required);
        llDropDownParent = mView.findViewById(R.id.custom_field_dropdown_ll_parent);
        llConditionalFields = mView.findViewById(R.id.llConditionalFields);
        ImageView imgDropDownIcon = mView.findViewById(R.id.custom_field_dropdown_iv_icon);
        tvValue = mView.findViewById(R.id.custom_field_dropdown_tv_value);
        spnCustomFieldValues = mView.findViewById(R.id.custom_field_dropdown_sp_values);
        LinearLayout etCustomFieldHolder = mView.findViewById(R.id.custom_field_dropdown_ll_dropdown);
        View v = mView.findViewById(R.id.custom_field_dropdown_v_arrow);
        ProgressBar pb = mView.findViewById(R.id.custom_field_dropdown_pb);
        ImageView imgDropdownDisabledIcon = mView.findViewById(R.id.custom_field_dropdown_iv_lock);
        ivCheck = mView.findViewById(R.id.custom_field_checkbox_iv);
        conditionalScrollView = mView.findViewById(R.id.conditionalScrollView);
        // Giving the tag a starting value means onClick's comparison always has a tag to compare
        // before any state has been set.
        ivCheck.setTag(R.drawable.ic_custom_field_uncheck);
        custom_field_checkbox_LL.setOnClickListener(this);
        // A tap anywhere on the row opens the spinner's popup, so the user does not have to hit
        // the spinner itself.
        llDropDownParent.setOnClickListener(v1 -> {
            openSpinner(v1);
        });
    }

    private void openSpinner(View v) {
        spnCustomFieldValues.performClick();
    }

    /**
     * Method to show child views to parent fields
     *
     * @param result : Checkbox result, "true" if checked and "false" otherwise
     */
    private void showChildFields(String result, boolean scrollDown) {
        // Entry 0 is used on a case-insensitive match, otherwise entry 1 if present; with no
        // entry 1 the children are cleared. A null or empty list renders nothing and leaves the
        // current children in place.
        if (AppUtils.hasItems(mCustomFieldItem.getChildItemList())) {
            if (mCustomFieldItem.getChildItemList().get(0).getValue().equalsIgnoreCase(result)) {
                renderFields(mCustomFieldItem.getChildItemList().get(0).getItems(), scrollDown);
            } else if (mCustomFieldItem.getChildItemList().size() > 1) {
                renderFields(mCustomFieldItem.getChildItemList().get(1).getItems(), scrollDown);
            } else {
                llConditionalFields.removeAllViews();
            }
        }
    }

    /**
     * Picks the child entry whose value equals the selection, ignoring case. The loop does not
     * stop at a match, so when values repeat the last matching entry wins. If nothing matches, the
     * children are cleared. A null or empty list leaves them untouched.
     */
    private void showChildFieldsForValue(String result, boolean scrollDown) {
        if (AppUtils.hasItems(mCustomFieldItem.getChildItemList())) {
            ChildItem childItem = null;
            for (ChildItem item : mCustomFieldItem.getChildItemList()) {
                if (item.getValue().equalsIgnoreCase(result)) {
                    childItem = item;
                }
            }
            if (childItem == null) {
                llConditionalFields.removeAllViews();
            } else {
                renderFields(childItem.getItems(), scrollDown);
            }
        }
    }


    /**
     * Always empties the container first, so each call replaces the children rather than adding to
     * them. Each item's data type picks the view class. A type with no case leaves customFieldView
     * null, and that item is skipped.
     */
    private void renderFields(ArrayList<CustomFieldItem> mCustomFieldItems, boolean scrollDown) {
        llConditionalFields.removeAllViews();
        for (CustomFieldItem mCustomField : mCustomFieldItems) {
            View customFieldView = null;
            switch (mCustomField.getDataType()) {
                case "Text":
                case "Email":
                case "Barcode":
                case "URL":
                case "Number":
                    customFieldView = new TextFieldView(mContext)
                            .bindView(mCustomField, isFromDuplicate);
                    break;
                case "Date":
                case "Date-Future":
                case "Datetime-Past":
                case "Datetime-Future":
                case "Date-Today":
                case "Date-Past":
                case "Date-Time":
                    customFieldView = new CalendarFieldView(mContext)
                            .bindView(mCustomField, isFromDuplicate, false);
                    break;
                case "Dropdown":
                    customFieldView = new DropdownFieldView(mContext)
                            .bind(mCustomField, isFromDuplicate);
                    break;
                case "Conditional-Dropdown":
                case "Conditional-Checkbox":
                    // Nested conditional fields recurse through a fresh instance, which receives
                    // the same duplicate flag.
                    customFieldView = new ConditionalFieldView(mContext)
                            .bind(mCustomField, isFromDuplicate);
                    break;
                case "Checkbox":
                    customFieldView = new CheckboxFieldView(mContext)
                            .bindView(mCustomField, isFromDuplicate);
                    break;

                case "Audio":
                case "Image":
                case "Document":
                    customFieldView = new DisabledFieldView(mContext)
                            .bind(mCustomField);
                    break;

                case "Table":
                    customFieldView = new TableFieldView(mContext)
                            .bindTable(mCustomField, mCustomFieldItems.indexOf(mCustomField));
                    break;

                case "Telephone":
                    customFieldView = new TelephoneFieldView(mContext)
                            .bindView(mCustomField, isFromDuplicate);
                    break;

                case "Checklist":
                    customFieldView = new ChecklistFieldView(mContext)
                            .bindView(mCustomField, isFromDuplicate);

            }

            if (customFieldView != null)
                llConditionalFields.addView(customFieldView);

        }

        if (conditionalScrollView != null && scrollDown)
            conditionalScrollView.post(new Runnable() {
                @Override
                public void run() {
                    conditionalScrollView.scrollTo(0, llConditionalFields.getBottom());
                }
            });


    }


    public View bind(CustomFieldItem item, boolean isFromDuplicate) {
        this.mCustomFieldItem = item;
        this.isFromDuplicate = isFromDuplicate;
        String input = AppUtils.valueOrDefault(item.getDataType(), "text");
        tvLabel.setText(mCustomFieldItem.getLabelName(mContext));
        switch (mCustomFieldItem.getDataType()) {
            case "Conditional-Dropdown":
                llDropDownParent.setVisibility(View.VISIBLE);
                ArrayList<Dropdown> values = mCustomFieldItem.getDropdown();
                if (values != null) {
                    // Slot 0 holds the select prompt, so option i goes in slot i + 1; for example,
                    // values [A, B] give [prompt, A, B].
                    String[] dropdownValues = new String[values.size() + 1];
                    dropdownValues[0] = mContext.getString(R.string.select_text);
                    int selectedIndex = 0;
                    for (int i = 0; i < values.size(); i++) {
                        dropdownValues[i + 1] = values.get(i).getDropdownValue();
                        // Stored data is compared trimmed and ignoring case. With data "b " and
                        // values [A, B], the second value matches and selectedIndex becomes 2.
                        // With no match the prompt at 0 stays selected.
                        if (mCustomFieldItem.getData().trim().equalsIgnoreCase(values.get(i).getDropdownValue().trim())) {
                            selectedIndex = i + 1;
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.layout_custom_field_dropdown_item, dropdownValues);
                    spnCustomFieldValues.setAdapter(adapter);
                    // Registered before setSelection so that selection changes from here on reach
                    // onItemSelected.
                    spnCustomFieldValues.setOnItemSelectedListener(this);
                    spnCustomFieldValues.setSelection(selectedIndex);

                    // The text shows fleet data if it is non-empty, else data, else the prompt,
                    // whether or not a spinner option matched.
                    tvValue.setText(AppUtils.firstNonEmpty(mCustomFieldItem.getFleetData(), mCustomFieldItem.getData(), mContext.getString(R.string.select_text)));
                    if (selectedIndex != 0) {
                        // Children for a matched value are shown without scrolling. They are keyed
                        // by fleet data when present, else by data.
                        showChildFieldsForValue(AppUtils.valueOrDefault(mCustomFieldItem.getFleetData(), mCustomFieldItem.getData()), false);
                    }


                    // When duplicating, the shown text is written back to data and fleet data,
                    // unless nothing was stored.
                    if (isFromDuplicate && (!AppUtils.isNullOrEmpty(mCustomFieldItem.getFleetData()) || !AppUtils.isNullOrEmpty(mCustomFieldItem.getData()))) {
                        mCustomFieldItem.setData(tvValue.getText().toString());
                        mCustomFieldItem.setFleetData(tvValue.getText().toString());
                    }
                }
                break;
            case "Conditional-Checkbox":
                custom_field_checkbox_LL.setVisibility(View.VISIBLE);
                boolean isChecked = false;
                // Fleet data is checked before data. Only the exact string "true" counts as
                // checked, since equals is case-sensitive.
                if (!AppUtils.isNullOrEmpty(item.getFleetData()) && item.getFleetData().equals("true")) {
                    isChecked = true;
                    ivCheck.setTag(R.drawable.ic_custom_field_check);
                    ivCheck.setBackgroundResource(R.drawable.ic_custom_field_check);
                } else if (!AppUtils.isNullOrEmpty(item.getData()) && item.getData().equals("true")) {
                    isChecked = true;
                    ivCheck.setTag(R.drawable.ic_custom_field_check);
                    ivCheck.setBackgroundResource(R.drawable.ic_custom_field_check);
                } else {
                    ivCheck.setTag(R.drawable.ic_custom_field_uncheck);
                    ivCheck.setBackgroundResource(R.drawable.ic_custom_field_uncheck);
                }
                if (isFromDuplicate) {
                    // Reads the state back from the tag set just above and stores it as "true" or
                    // "false" in data, input and fleet data.
                    boolean isCheckboxChecked = ivCheck.getTag().equals(R.drawable.ic_custom_field_check);
                    mCustomFieldItem.setData(String.valueOf(isCheckboxChecked));
                    mCustomFieldItem.setInput(String.valueOf(isCheckboxChecked));
                    mCustomFieldItem.setFleetData(String.valueOf(isCheckboxChecked));
                }
                // Concatenating with the empty string turns the boolean into "true" or "false",
                // which is then compared against the child entries' values.
                showChildFields(isChecked + "", false);
                break;

        }


        return mView;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the prompt: choosing it clears the children but leaves the stored value
        // unchanged. Any other position p maps to dropdown entry p - 1; for example, position 2 is
        // entry 1.
        if (position != 0) {
            mCustomFieldItem.setData(mCustomFieldItem.getDropdown().get(position - 1).getDropdownValue());
            mCustomFieldItem.setFleetData(mCustomFieldItem.getDropdown().get(position - 1).getDropdownValue());
            tvValue.setText(mCustomFieldItem.getDropdown().get(position - 1).getDropdownValue());
            // Scrolling is on here so that the newly revealed children come into view.
            showChildFieldsForValue(mCustomFieldItem.getDropdown().get(position - 1).getDropdownValue(), true);
        } else {
            llConditionalFields.removeAllViews();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        boolean isChecked;
        // Toggles by the tag, so a checked box becomes unchecked and the reverse, with tag and
        // background kept in step.
        if (ivCheck.getTag().equals(R.drawable.ic_custom_field_check)) {
            isChecked = false;
            ivCheck.setTag(R.drawable.ic_custom_field_uncheck);
            ivCheck.setBackgroundResource(R.drawable.ic_custom_field_uncheck);
        } else {
            isChecked = true;
            ivCheck.setTag(R.drawable.ic_custom_field_check);
            ivCheck.setBackgroundResource(R.drawable.ic_custom_field_check);
        }
        // The new state is written to all three stored fields before the children are re-rendered
        // with scrolling.
        mCustomFieldItem.setData(isChecked + "");
        mCustomFieldItem.setInput(isChecked);
        mCustomFieldItem.setFleetData(isChecked);
        showChildFields(isChecked + "", true);
    }
}
