/*
 * Renders the signup template fields of an EditCustomer, passed in through the arguments, as
 * custom-field views and submits the field values to the server. newInstance stores the model as a
 * Parcelable. onCreateView reads it back, builds one view per supported field type through
 * addCustomFieldViews, and casts the host to AddressListener. Tapping submit passes a click
 * throttle, a network check and validateFields before submitEditCustomer sends the fields as JSON
 * together with the access token, vendor id and template name. On success the host listener is
 * called and the activity result is set to RESULT_OK.
 */
package com.lordato.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialog.AlertDialogHelper;
import com.lordato.customfield.ui.CalendarFieldView;
import com.lordato.customfield.ui.CheckboxFieldView;
import com.lordato.customfield.ui.DisabledFieldView;
import com.lordato.customfield.ui.DropdownFieldView;
import com.lordato.customfield.ui.ImageFieldView;
import com.lordato.customfield.ui.TelephoneFieldView;
import com.lordato.customfield.ui.TextFieldView;
import com.lordato.listeners.AddressListener;
import com.lordato.models.CustomFieldItem;
import com.lordato.models.EditCustomerModel.EditCustomer;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;

import retrofit2.Call;

public class EditCustomerVerificationFragment extends AgentsBaseFragment implements View.OnClickListener {
    private Context mContext;
    private Activity mActivity;
    private LinearLayout llTemplateFields;
    /**
     * Set only from the arguments in onCreateView; validateFields and the request builders read
     * it, so submitting assumes the arguments held a model.
     */
    private EditCustomer editCustomer;
    /**
     * The host context cast to AddressListener; onSuccess calls it without a null check.
     */
    private AddressListener onEditCustomerListener;
    private TextView tvNoDataFound;

    public static EditCustomerVerificationFragment newInstance(EditCustomer editCustomer) {
        Bundle args = new Bundle();
        // This key must match the one passed to getParcelable in onCreateView.
        args.putParcelable("edit_customer_details", editCustomer);
        EditCustomerVerificationFragment fragment = new EditCustomerVerificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an Activity, or this cast throws ClassCastException; mActivity is used
        // for image fields, the network check, snackbars and the result.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_customer_verification, container, false);

        initViews(rootView);

        if (getArguments() != null) {
            editCustomer = getArguments().getParcelable("edit_customer_details");
            if (editCustomer != null) {
                // An empty template list swaps the field container for the no-data text; otherwise
                // the container is shown and filled.
                if (!editCustomer.getData().getSignupTemplateItems().isEmpty()) {
                    tvNoDataFound.setVisibility(View.GONE);
                    llTemplateFields.setVisibility(View.VISIBLE);
                    addCustomFieldViews(editCustomer.getData().getSignupTemplateItems());
                } else {
                    llTemplateFields.setVisibility(View.GONE);
                    tvNoDataFound.setVisibility(View.VISIBLE);
                }
            }
        }

        if (getActivity() != null) {
            // The host must implement AddressListener, or this cast throws ClassCastException.
            onEditCustomerListener = (AddressListener) mContext;
        }

        return rootView;
    }

    private void initViews(View rootView) {

        llTemplateFields = rootView.findViewById(R.id.edit_customer_verification_ll_template_field);

        Button btnSubmit = rootView.findViewById(R.id.edit_customer_verification_bt_submit);

        //no_data_found
        tvNoDataFound = rootView.findViewById(R.id.tvCustomerVerificationNoData);

        AppUtils.setAllOnClickListeners(this, btnSubmit);
    }

    private void addCustomFieldViews(ArrayList<CustomFieldItem> fields) {

        // Clearing first keeps repeated calls from stacking duplicate views.
        llTemplateFields.removeAllViews();

        for (CustomFieldItem item : fields) {
            View view = null;
            // The switch matches the exact, case-sensitive type string and throws
            // NullPointerException on a null type; any type not listed leaves view null.
            switch (item.getDataType()) {

                case "Telephone":
                    view = new TelephoneFieldView(mContext).bindView(item, false);
                    break;

                case "Checkbox":
                    view = new CheckboxFieldView(mContext).bindView(item, false);
                    break;

                case "Dropdown":
                    view = new DropdownFieldView(mContext).bind(item, false);
                    break;

                // All seven date and date-time variants share the calendar view.
                case "Date":
                case "Date-Future":
                case "Datetime-Past":
                case "Datetime-Future":
                case "Date-Today":
                case "Date-Past":
                case "Date-Time":
                    CalendarFieldView mCalendarFieldView = new CalendarFieldView(mContext);
                    view = mCalendarFieldView.bindView(item, false, true);
                    break;

                // These types share a plain text view; URL and Email format checks only happen
                // later, in validateFields.
                case "Number":
                case "Checklist":
                case "URL":
                case "Text":
                case "Email":
                case "Barcode":
                    TextFieldView mTextFieldView = new TextFieldView(mContext);
                    view = mTextFieldView.bindView(item, false);
                    break;

                case "Audio":
                case "Document":
                    view = new DisabledFieldView(mContext).bind(item);
                    break;

                case "Image":
                    // Unlike the other field views, the image view is given the Activity rather
                    // than the plain context.
                    ImageFieldView mImageFieldView = new ImageFieldView(mActivity);
                    view = mImageFieldView.bind(item);
                    break;
            }
            // Unlisted types are skipped, so they get no view but stay in the list that is
            // validated and serialized.
            if (view != null) {
                llTemplateFields.addView(view);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.edit_customer_verification_bt_submit) {

            if (!AppUtils.isMultiClickAllowed()) {
                return;
            }

            // When offline, validation is skipped and only the connectivity alert is shown.
            if (AppUtils.isNetworkConnected(mActivity)) {

                if (validateFields()) {
                    submitEditCustomer();
                }

            } else {
                AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                builder.setMessage(getString(R.string.internet_connectivity_issue_text));
                builder.build().show();
            }
        }
    }

    /**
     * Stops at the first required field that is empty or "[]" and shows "<Label>" plus the
     * required text. Format errors from other fields are collected and shown together in one
     * snackbar. Format checks run on every field that is not empty.
     */
    private boolean validateFields() {

        // Stays true when the list is null, so a null list passes validation.
        boolean fieldsValid = true;
        ArrayList<CustomFieldItem> list = editCustomer.getData().getSignupTemplateItems();

        if (list != null) {
            ArrayList<String> errorMessage = new ArrayList<>();

            for (CustomFieldItem item : editCustomer.getData().getSignupTemplateItems()) {

                String data = item.getData();
                String errorItem = null;

                // Format checks run only on non-empty data, so an empty optional field never gets
                // a format error.
                if (!data.isEmpty()) {

                    switch (item.getDataType()) {

                        case "Email":
                            if (!AppUtils.isValidEmail(data)) {
                                errorItem = getResources().getString(R.string.PleaseEnterValidEmail);
                            }
                            break;

                        case "URL":
                            if (!AppUtils.isValidUrl(data)) {
                                errorItem = getResources().getString(R.string.PleaseEnterValidUrl);
                            }
                            break;

                        case "Telephone":
                            if (!AppUtils.isValidPhone(data)) {
                                errorItem = getResources().getString(R.string.PleaseEnterValidPhoneNo);
                            }
                            break;

                    }
                }

                // A required field is one whose required value is exactly "1". This branch returns
                // at once, dropping any format errors already collected from earlier fields.
                // Example: label "first_name" becomes "first name", then "F" + "irst name" gives
                // "First name".
                if ((data.isEmpty() || data.equalsIgnoreCase("[]")) && item.getRequired().equals("1")) {

                    String title = item.getLabel().replace("_", " ");
                    title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                    AppUtils.showSnackbar(mActivity, title + getResources().getString(R.string.required));
                    return false;

                } else if (errorItem != null) {
                    errorMessage.add(errorItem);
                    fieldsValid = false;
                }
            }

            if (!fieldsValid) {

                String snackNotes = "";
                // Joins the messages as "-A\n-B" for messages A and B; the first one gets no
                // leading newline because snackNotes is still empty.
                for (String snackActionMssg : errorMessage) {
                    if (snackNotes.isEmpty()) {
                        snackNotes = "-" + snackNotes.concat(AppUtils.emptyIfNull(snackActionMssg));
                    } else {
                        snackNotes = snackNotes.concat("\n-" + AppUtils.emptyIfNull(snackActionMssg));
                    }
                }

                String title = snackNotes;
                title = title.replace("_", " ");
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                AppUtils.showSnackbar(mActivity, getString(R.string.fields_invalid_text) + "\n" + title);
            }
        }

        return fieldsValid;
    }

    private void submitEditCustomer() {

        // The builder's map becomes the form body of editSignupVendor.
        Call<BaseResponse> call = ApiClient.getService(mContext).editSignupVendor(buildEditCustomerRequest().build().getMap());
        call.enqueue(new ApiCallback<BaseResponse>(mActivity, true, Boolean.TRUE) {
            @Override
            public void onSuccess(BaseResponse model) {

                // The host is notified before the activity result is set; the activity is not
                // finished here.
                onEditCustomerListener.onEditCustomerSuccess();

                Intent intent = new Intent();
                mActivity.setResult(Activity.RESULT_OK, intent);
            }

            // A failed call takes no action in this fragment.
            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    private RequestParams.RequestParamsBuilder buildEditCustomerRequest() {

        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        // The fields JSON is added first, then the access token, vendor id and template name.
        addSignupFieldsToRequest(builder);
        builder.add("access_token", AppSettings.getAccessToken(mContext));
        builder.add("vendor_id", editCustomer.getData().getVendorId());
        builder.add("template_name", editCustomer.getData().getSignupTemplateName());
        return builder;
    }

    private void addSignupFieldsToRequest(RequestParams.RequestParamsBuilder builder) {

        // Gson serializes the whole item list, including types that got no view; Gson returns the
        // text "null" for a null list, so the null check on the list is the one that decides.
        String fieldJson = new Gson().toJson(editCustomer.getData().getSignupTemplateItems());

        if (editCustomer.getData().getSignupTemplateItems() != null && fieldJson != null) {
            builder.add("fields", fieldJson);
        }
    }
}
