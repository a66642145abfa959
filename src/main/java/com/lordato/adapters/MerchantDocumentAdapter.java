/*
 * Edits a list of merchant document custom fields, one row per CustomFieldsItem with label, value
 * and expiry-date inputs. Typing in a row writes straight back into the shared list through
 * TextWatchers. A tap on the value field tells the host which row wants a file and then opens a
 * system file picker. The context must implement DocumentListener, be an Activity for error
 * labels, and be an AddMerchantActivity for the permission check. It receives the list through
 * onDocumentsChanged whenever a holder is created and on every normal-mode bind, while
 * setDocuments switches between normal binding and an error mode that flags empty fields.
 */
package com.lordato.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.AddMerchantActivity;
import com.lordato.helpers.DateUtils;
import com.lordato.customfield.ui.ExpiryDateField;
import com.lordato.models.MerchantDataModel.CustomFieldsItem;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.TextFormatter;
import com.lordato.utility.plugin.ErrorLabelHelper;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import java.util.ArrayList;

public class MerchantDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the host. The same reference goes to onDocumentsChanged, and the watchers and
     * the delete button change it in place.
     */
    private ArrayList<CustomFieldsItem> uploadDocuments;
    private Context mContext;
    private DocumentListener sendUploadList;
    /**
     * False until setDocuments passes true. It selects which branch bindDocument runs.
     */
    private boolean errorFlag = false;

    public interface DocumentListener {
        void onUploadRequested(int position);

        void onDocumentsChanged(ArrayList<CustomFieldsItem> updatedDocuments);
    }

    /**
     * {@link DocumentViewHolder}
     * This is the view holder class for Dunamic documet fields
     */
    class DocumentViewHolder extends RecyclerView.ViewHolder {

        MaterialEditText labelField, valueField, expiryField;
        ImageView deleteButton;

        /**
         * this is the constructor of DocumentViewHolder
         * initialize all the view objects and fields
         *
         * @param itemView this is the view object
         */
        DocumentViewHolder(View itemView) {
            super(itemView);
            labelField = itemView.findViewById(R.id.add_merchant_upload_et_label);
            expiryField = itemView.findViewById(R.id.add_merchant_upload_et_expiry_date);
            valueField = itemView.findViewById(R.id.add_merchant_upload_et_value);
            deleteButton = itemView.findViewById(R.id.add_merchant_upload_ib_delete);

            setupListeners();
        }

        /**
         * Gives the nested click listener a handle on the adapter so it can call
         * notifyItemRemoved.
         */
        final MerchantDocumentAdapter getAdapter() {
            return MerchantDocumentAdapter.this;
        }

        /**
         * {@link #openFilePicker()}
         * This method pickup file from the device useing file manager
         */
        private void openFilePicker() {
            TextFormatter textFormatter = TextFormatter.getInstance();
            String[] header = {Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE};
            try {
                // Request code 546 is used both for the permission request and for
                // startActivityForResult, so the host activity must handle results under that
                // code. The picker opens only when checkPermissions returns true.
                if (textFormatter.checkPermissions((AddMerchantActivity) mContext
                        , header
                        , mContext.getString(R.string.please_grant_read_and_write_permission)
                        , 546)) {
                    String[] mimeTypes = new String[]{"text/csv", "text/comma-separated-values",
                            "image/*",
                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "application/vnd.ms-powerpoint",
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                            "application/vnd.ms-excel",
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                            "text/plain",
                            "application/pdf",
                            "application/zip"};
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    }
                    ((Activity) mContext).startActivityForResult(intent, 546);
                }
            } catch (Exception e) {
                // Any exception is printed, including a cast failure when the context is not an
                // AddMerchantActivity, and the picker then does not open.
                e.printStackTrace();
            }
        }

        /**
         * {@link #setupListeners()}
         * set the below listeners to the view objects
         * - {@link #deleteButton}
         * - {@link #labelField}
         * - {@link #valueField}
         * - {@link #expiryField}
         */
        void setupListeners() {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last remaining row cannot be deleted, which matches bindDocument hiding
                    // the button below two rows.
                    if (uploadDocuments.size() > 1) {
                        uploadDocuments.get(getAdapterPosition()).setExpiryDate("");
                        uploadDocuments.remove(getAdapterPosition());
                        // With more than two rows left, only the removed row is animated out.
                        // Otherwise every row rebinds so the delete buttons update: going from
                        // three rows to two rebinds both remaining rows with buttons visible, and
                        // going from two to one hides the last row's button.
                        if (uploadDocuments.size() > 2) {
                            getAdapter().notifyItemRemoved(getAdapterPosition());
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            labelField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every keystroke and also when bindDocument calls setText, so the
                    // item at the holder's current position mirrors the field's text.
                    uploadDocuments.get(getAdapterPosition()).setLabel(labelField.getText().toString());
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
                    uploadDocuments.get(getAdapterPosition()).setValue(valueField.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            valueField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is reported before the picker opens, so the host knows which
                    // item the chosen file belongs to when the result with code 546 arrives.
                    sendUploadList.onUploadRequested(getAdapterPosition());
                    openFilePicker();
                }
            });

            expiryField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The expiry value is taken from the hint, not the text, because bindDocument
                    // keeps the raw stored date in the hint and a formatted date in the text. If
                    // the hint still equals the expiry_date placeholder, there is no date and an
                    // empty string is stored.
                    if (!expiryField.getHint().toString().equals(mContext.getString(R.string.expiry_date))) {
                        uploadDocuments.get(getAdapterPosition()).setExpiryDate(expiryField.getHint().toString());
                    } else {
                        uploadDocuments.get(getAdapterPosition()).setExpiryDate("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Hands the list to the host each time a holder is created, before any row of that
            // holder is bound.
            sendUploadList.onDocumentsChanged(uploadDocuments);
        }
    }

    /**
     * Throws ClassCastException if mContext does not implement DocumentListener.
     */
    public MerchantDocumentAdapter(ArrayList<CustomFieldsItem> uploadDocuments, Context mContext) {
        this.uploadDocuments = uploadDocuments;
        this.mContext = mContext;
        this.sendUploadList = (DocumentListener) mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so this defers to the default.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return uploadDocuments.size();
    }

    /**
     * Replaces the list. Every row rebinds, to show errors in error mode and otherwise to update
     * the rows and the delete buttons.
     */
    public void setDocuments(boolean flag, ArrayList<CustomFieldsItem> uploadDocuments) {
        this.uploadDocuments = uploadDocuments;
        this.errorFlag = flag;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDocument((DocumentViewHolder) holder, holder.getAdapterPosition());
    }

    /**
     * {@link #bindDocument(DocumentViewHolder, int)}
     *
     * @param holder this is the view holder object for {@link MerchantDocumentAdapter}
     * @param pos    this is the position of the item important to show in view
     */
    private void bindDocument(DocumentViewHolder holder, int pos) {

        // INVISIBLE rather than GONE keeps the button's space, so a single remaining row keeps the
        // same layout.
        if (uploadDocuments.size() < 2) {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        if (!errorFlag) {
            // In normal mode the host gets the list on every bind, so it always holds the same
            // reference the rows are editing.
            sendUploadList.onDocumentsChanged(uploadDocuments);
            holder.labelField.setText(uploadDocuments.get(pos).getLabel());
            holder.valueField.setText(uploadDocuments.get(pos).getValue());
            if (uploadDocuments.get(pos).getExpiryDate() != null && !uploadDocuments.get(pos).getExpiryDate().isEmpty()) {
                // The hint must be set before the text. setText fires the expiry watcher, which
                // copies the hint into the item, so with a recycled holder this order stops the
                // previous row's date from being stored.
                holder.expiryField.setHint(uploadDocuments.get(pos).getExpiryDate());
                // The text shows the stored date converted with the negated app time zone offset
                // in minutes and formatted with the app's date format and locale. The raw value
                // stays in the hint.
                holder.expiryField.setText(DateUtils.getInstance().formatDate(DateUtils.getInstance().toLocalDate(mContext,
                        uploadDocuments.get(pos).getExpiryDate(), (long) -AppSettings.getTimeZoneOffsetMinutes()),
                        AppSettings.getDateFormat(mContext),
                        AppSettings.getLocale(mContext)));
            } else {
                // With no stored date, the placeholder goes into the hint, so the watcher stores
                // an empty string when the text is set.
                holder.expiryField.setHint(mContext.getString(R.string.expiry_date));
                holder.expiryField.setText(uploadDocuments.get(pos).getExpiryDate());
            }
        } else {
            // Error mode: each empty field gets an error made of its floating label followed by
            // the cannot_be_empty string, and filled fields are shown as in normal mode. Unlike
            // normal mode, this branch does not call onDocumentsChanged.
            ErrorLabelHelper labelHelper = new ErrorLabelHelper((Activity) mContext);
            if (uploadDocuments.get(pos).getLabel().isEmpty()) {
                holder.labelField.setText(uploadDocuments.get(pos).getLabel());
                labelHelper.showError(holder.labelField, holder.labelField.getFloatingLabelText().toString() + " " + mContext.getString(R.string.cannot_be_empty));
            } else {
                holder.labelField.setText(uploadDocuments.get(pos).getLabel());
            }
            if (uploadDocuments.get(pos).getValue().isEmpty()) {
                holder.valueField.setText(uploadDocuments.get(pos).getValue());
                labelHelper.showError(holder.valueField, holder.valueField.getFloatingLabelText().toString() + " " + mContext.getString(R.string.cannot_be_empty));
            } else {
                holder.valueField.setText(uploadDocuments.get(pos).getValue());
            }
            if (uploadDocuments.get(pos).getExpiryDate().isEmpty()) {
                holder.expiryField.setHint(mContext.getString(R.string.expiry_date));
                holder.expiryField.setText(uploadDocuments.get(pos).getExpiryDate());
                labelHelper.showError(holder.expiryField, holder.expiryField.getFloatingLabelText().toString() + " " + mContext.getString(R.string.cannot_be_empty));
            } else if (uploadDocuments.get(pos).getExpiryDate() != null && !uploadDocuments.get(pos).getExpiryDate().isEmpty()) {
                holder.expiryField.setHint(uploadDocuments.get(pos).getExpiryDate());
                holder.expiryField.setText(DateUtils.getInstance().formatDate(DateUtils.getInstance().toLocalDate(mContext,
                        uploadDocuments.get(pos).getExpiryDate(), (long) -AppSettings.getTimeZoneOffsetMinutes()),
                        AppSettings.getDateFormat(mContext),
                        AppSettings.getLocale(mContext)));
            } else {
                holder.expiryField.setHint(mContext.getString(R.string.expiry_date));
                holder.expiryField.setText(uploadDocuments.get(pos).getExpiryDate());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row view is built in code by ExpiryDateField rather than inflated, and it must
        // contain the ids DocumentViewHolder looks up. It has no parent yet, so full-width,
        // wrap-content RecyclerView layout params are set here.
        ExpiryDateField expiryDateField = new ExpiryDateField(mContext);
        View view = expiryDateField.getView();
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new DocumentViewHolder(view);
    }
}
