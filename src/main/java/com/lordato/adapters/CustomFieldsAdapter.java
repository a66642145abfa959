/*
 * Backs a RecyclerView list of editable custom fields, one row per CustomFieldsItem, and writes
 * each edit straight back into the shared item list. Each row's view comes from
 * MerchantAdditionalDataView, chosen by the item's data type. ViewHolder listeners store label,
 * display name, type and value changes at the holder's current adapter position. bindHolder fills
 * the row from the item. The host context must implement Listener: it is told when a row switches
 * to the merchant image type and is handed the live list on holder creation and on normal binds.
 * updateFields swaps the list and turns error mode on or off.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.enums.CustomFieldType;
import com.lordato.helpers.DateUtils;
import com.lordato.customfield.ui.MerchantAdditionalDataView;
import com.lordato.models.MerchantDataModel.CustomFieldsItem;
import com.lordato.prefs.AppSettings;
import com.lordato.utility.plugin.ErrorLabelHelper;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import java.util.ArrayList;

/**
 * Adapter Class for the custom/additional fields
 */

public class CustomFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself, not a copy: every watcher, checkbox click and delete mutates it
     * directly, so the host sees edits without any explicit save step; updateFields replaces the
     * reference.
     */
    private ArrayList<CustomFieldsItem> additionalData;
    private Context mContext;
    /**
     * The constructor context cast to Listener; the same object receives both image-pick requests
     * and the full field list.
     */
    private Listener sendList;
    /**
     * When true, bindHolder also marks empty label and display-name fields with an error message
     * instead of only filling them.
     */
    private boolean errorFlag = false;
    /**
     * Last position passed to getItemViewType. onCreateViewHolder reads its item from it.
     */
    private int position = 0;

    /**
     * Row views are looked up once and their listeners attached in the constructor. Every listener
     * resolves its item through getAdapterPosition() when the event fires, so a recycled holder
     * writes into whichever item it is currently bound to.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        MaterialEditText labelField;
        MaterialEditText displayNameField;
        MaterialEditText valueField;
        CheckBox checkBox;
        ImageView deleteButton;
        TextView dataTypeField;

        ViewHolder(View view) {
            super(view);
            labelField = view.findViewById(R.id.add_merchant_additional_et_label);
            displayNameField = view.findViewById(R.id.add_merchant_additional_et_field_name);
            valueField = view.findViewById(R.id.add_merchant_additional_et_value);
            dataTypeField = view.findViewById(R.id.add_merchant_additional_dropdown_tv_value);
            deleteButton = view.findViewById(R.id.add_merchant_additional_ib_delete);
            checkBox = view.findViewById(R.id.add_merchant_additional_cb_value);
            attachListeners();
        }

        void attachListeners() {
            // A checkbox value is stored as the string "true" or "false", the same strings
            // bindValueView compares against when restoring the checked state.
            checkBox.setOnClickListener(v -> {
                if (checkBox.getVisibility() == View.VISIBLE) {
                    String selectedValue = checkBox.isChecked() ? "true" : "false";
                    additionalData.get(getAdapterPosition()).setValue(selectedValue);
                }
            });
            // Before removal the item's value is cleared and then it is dropped from the shared
            // list, so the host no longer sees it.
            deleteButton.setOnClickListener(view -> {
                // Deletion is ignored while only one item is left, so the list can never become
                // empty through this button.
                if (additionalData.size() > 1) {
                    additionalData.get(getAdapterPosition()).setValue("");
                    additionalData.remove(getAdapterPosition());
                    // With three or more items left, only the removed row is animated out.
                    // Otherwise every row is rebound, so bindHolder re-evaluates delete
                    // visibility; going from 2 items to 1 hides the remaining row's button because
                    // size < 2.
                    if (additionalData.size() > 2)
                        outerAdapter().notifyItemRemoved(getAdapterPosition());
                    else
                        notifyDataSetChanged();
                }
            });
            labelField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This also fires when bindHolder calls setText, so binding writes the same
                    // label back into the item.
                    additionalData.get(getAdapterPosition()).setLabel(labelField.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            displayNameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    additionalData.get(getAdapterPosition()).setDisplayName(displayNameField.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            valueField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // For date and date-time types the field shows a formatted string, while
                    // bindValueView keeps the raw stored value in the hint. Storing the hint here
                    // keeps the formatted text from replacing the stored value. Example: stored
                    // value V, type custom_date, displayed text formatted from V gives setValue(V)
                    // on rebind. Empty text is stored as is.
                    if (!s.toString().isEmpty()) {
                        // Relies on dataTypeField already holding the row's type. bindHolder sets
                        // the type text before bindValueView sets the value for exactly this
                        // reason.
                        if (dataTypeField.getText().toString().equals(mContext.getString(R.string.custom_date)) || dataTypeField.getText().toString().equals(mContext.getString(R.string.custom_date_past)) ||
                                dataTypeField.getText().toString().equals(mContext.getString(R.string.custom_date_future))) {
                            additionalData.get(getAdapterPosition()).setValue(valueField.getHint().toString());
                        } else if (dataTypeField.getText().toString().equals(mContext.getString(R.string.custom_date_time)) || dataTypeField.getText().toString().equals(mContext.getString(R.string.custom_datetime_past)) ||
                                dataTypeField.getText().toString().equals(mContext.getString(R.string.custom_datetime_future))) {
                            additionalData.get(getAdapterPosition()).setValue(valueField.getHint().toString());
                        } else
                            additionalData.get(getAdapterPosition()).setValue(valueField.getText().toString());
                    } else
                        additionalData.get(getAdapterPosition()).setValue(valueField.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dataTypeField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An image pick is requested only when the type text becomes the merchant
                    // image type name while the item still holds a different type. Rebinding an
                    // image row sets the same type it already has, so it does not trigger a new
                    // request.
                    if (dataTypeField.getText().toString().equals(CustomFieldType.MERCHANT_IMAGE.typeName)
                            && !CustomFieldType.MERCHANT_IMAGE.typeName.equals(additionalData.get(getAdapterPosition()).getDataType())) {
                        sendList.onImagePickRequested(getAdapterPosition());
                    }
                    // The type is stored only after the comparison above, because that check needs
                    // the item's previous type.
                    additionalData.get(getAdapterPosition()).setDataType(dataTypeField.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Runs once per created holder, handing the host the current list even before any row
            // is bound.
            sendList.onFieldsChanged(additionalData);
        }

        /**
         * Lets the delete listener reach the enclosing adapter's notifyItemRemoved.
         */
        final CustomFieldsAdapter outerAdapter() {
            return CustomFieldsAdapter.this;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////Initialization/////////////////////////////////////

    public interface Listener {
        /**
         * Called with the row's adapter position when that row's type changes to the merchant
         * image type.
         */
        void onImagePickRequested(int position);

        /**
         * Receives the adapter's live list, the same object the rows edit, not a snapshot.
         */
        void onFieldsChanged(ArrayList<CustomFieldsItem> customFields);
    }

    /**
     * The context must implement Listener, or the cast throws ClassCastException. In error mode
     * bindHolder also casts it to Activity.
     */
    public CustomFieldsAdapter(ArrayList<CustomFieldsItem> additionalData, Context context) {
        this.additionalData = additionalData;
        this.mContext = context;
        sendList = (Listener) mContext;
    }

    @Override
    public int getItemCount() {
        return additionalData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Remembered so that the view for this item can be created by its data type
        this.position = position;
        // The base implementation returns 0 for every row, so all rows share one view type.
        return super.getItemViewType(position);
    }

    /**
     * Update the values for the custom/additional Fields
     *
     * @param isError         checks for validation
     * @param additionalDatas custom fields
     */
    public void updateFields(boolean isError, ArrayList<CustomFieldsItem> additionalDatas) {
        // The new list becomes the one edited in place from now on; the previous list receives no
        // further edits.
        additionalData = additionalDatas;
        errorFlag = isError;
        // Every row is rebound, so each can flag its empty fields in error mode, and otherwise the
        // rows and delete buttons update.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's adapter position is used to index additionalData instead of the position
        // argument.
        bindHolder((ViewHolder) holder, holder.getAdapterPosition());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout is chosen from the item at the position remembered by getItemViewType. A null
        // list or a null data type falls back to the generic view.
        if (additionalData != null && additionalData.get(position).getDataType() != null)
            view = new MerchantAdditionalDataView(mContext).getFieldView(additionalData.get(position).getDataType());
        else
            view = new MerchantAdditionalDataView(mContext).getView();
        // Full width and content height, so each row stretches across the list and grows with its
        // fields.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    /**
     * Bind the values to the view as per the type
     *
     * @param holder   view Holder to be binded
     * @param position the row's item in additionalData
     */
    private void bindValueView(ViewHolder holder, int position) {
        // Only the exact type string "Checkbox" gets the checkbox. Every other type, including
        // null, uses the text value field.
        if (additionalData.get(position).getDataType() != null && additionalData.get(position).getDataType().equals("Checkbox")) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.valueField.setVisibility(View.GONE);
            if ("true".equals(additionalData.get(position).getValue()))
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.valueField.setVisibility(View.VISIBLE);
            // An empty or null value shows the generic "value" hint. The hint then carries no
            // stored value, and the value watcher simply stores the field text.
            if (additionalData.get(position).getValue() == null || additionalData.get(position).getValue().isEmpty()) {
                holder.valueField.setHint(mContext.getString(R.string.value));
                holder.valueField.setText(additionalData.get(position).getValue());
            } else {
                // For date types the raw stored value goes into the hint and a formatted version
                // into the text. The value watcher reads it back from the hint, so formatting
                // never changes what is stored.
                if (mContext.getString(R.string.custom_date).equals(additionalData.get(position).getDataType()) || mContext.getString(R.string.custom_date_past).equals(additionalData.get(position).getDataType()) ||
                        mContext.getString(R.string.custom_date_future).equals(additionalData.get(position).getDataType())) {
                    holder.valueField.setHint(additionalData.get(position).getValue());
                    // The value is parsed with the negated app time-zone offset in minutes. It is
                    // then formatted with the app date format and locale; the date-time branch
                    // below uses the date-time format instead.
                    holder.valueField.setText(
                            DateUtils.getInstance().formatDate(
                                    DateUtils.getInstance().parseWithOffset(mContext, additionalData.get(position).getValue(), Long.valueOf(-AppSettings.getTimeZoneOffsetMinutes())),
                                    AppSettings.getDateFormat(mContext), AppSettings.getLocale(mContext)));
                } else if (mContext.getString(R.string.custom_date_time).equals(additionalData.get(position).getDataType()) || mContext.getString(R.string.custom_datetime_past).equals(additionalData.get(position).getDataType()) ||
                        mContext.getString(R.string.custom_datetime_future).equals(additionalData.get(position).getDataType())) {
                    holder.valueField.setHint(additionalData.get(position).getValue());
                    holder.valueField.setText(
                            DateUtils.getInstance().formatDate(
                                    DateUtils.getInstance().parseWithOffset(mContext, additionalData.get(position).getValue(), Long.valueOf(-AppSettings.getTimeZoneOffsetMinutes())),
                                    AppSettings.getDateTimeFormat(mContext), AppSettings.getLocale(mContext)
                            )
                    );
                } else {
                    // Other non-empty values are shown unchanged, with the generic hint, and the
                    // watcher stores the text itself.
                    holder.valueField.setHint(mContext.getString(R.string.value));
                    holder.valueField.setText(additionalData.get(position).getValue());
                }
            }
        }
    }

    /**
     * Binds the Values and apply checks
     *
     * @param holder     view holder to be binded
     * @param currentPos current position in adapter
     */
    private void bindHolder(ViewHolder holder, int currentPos) {
        // Delete is made INVISIBLE rather than GONE when fewer than two items exist, so the row
        // keeps the button's space.
        if (additionalData.size() < 2) {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        // Normal binding passes the whole list to the host each time a row is bound, so the host's
        // view stays current after scrolling or a refresh.
        if (!errorFlag) {
            sendList.onFieldsChanged(additionalData);
            holder.labelField.setText(additionalData.get(currentPos).getLabel());
            // The type text must be set before bindValueView, because the value watcher decides
            // between hint and text from dataTypeField.
            holder.dataTypeField.setText(additionalData.get(currentPos).getDataType());
            bindValueView(holder, currentPos);
            holder.displayNameField.setText(additionalData.get(currentPos).getDisplayName());
        } else {
            // Error mode requires the context to be an Activity.
            ErrorLabelHelper errorLabelHelper = new ErrorLabelHelper((Activity) mContext);
            holder.dataTypeField.setText(additionalData.get(currentPos).getDataType());
            bindValueView(holder, currentPos);
            // Label and display name must be non-null here, since isEmpty() is called on them
            // directly. An empty one gets "<floating label> <cannot_be_empty>" as its error text.
            if (additionalData.get(currentPos).getLabel().isEmpty()) {
                holder.labelField.setText(additionalData.get(currentPos).getLabel());
                errorLabelHelper.showError(holder.labelField, holder.labelField.getFloatingLabelText().toString() + " " + mContext.getString(R.string.cannot_be_empty));
            } else {
                holder.labelField.setText(additionalData.get(currentPos).getLabel());
            }
            // Same check as the label, applied to the display name with that field's own floating
            // label in the message.
            if (additionalData.get(currentPos).getDisplayName().isEmpty()) {
                holder.displayNameField.setText(additionalData.get(currentPos).getDisplayName());
                errorLabelHelper.showError(holder.displayNameField, holder.displayNameField.getFloatingLabelText().toString() + " " + mContext.getString(R.string.cannot_be_empty));
            } else {
                holder.displayNameField.setText(additionalData.get(currentPos).getDisplayName());
            }
        }
    }
}
