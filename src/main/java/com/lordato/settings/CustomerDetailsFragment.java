/*
 * Fills the form from the CustomerDetails in the arguments and keeps latitude and longitude as
 * strings. The stored coordinates set them first, reverse-geocoded to show an address, and a
 * picked place can replace them. mActivity, set in onAttach, is the context, the Validator source,
 * the address field's click handler and the receiver of the saved callback. The fragment registers
 * itself with EditCustomerActivity so that picked addresses reach onAddressSelected; Save
 * validates and then posts every field, with the tags passed back from the arguments.
 */
package com.lordato.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.lordato.activities.BaseActivity;
import com.lordato.activities.EditCustomerActivity;
import com.lordato.callbacks.DataCallback;
import com.lordato.helpers.AddressResolver;
import com.lordato.helpers.AppUtils;
import com.lordato.listeners.CustomerUpdateListener;
import com.lordato.listeners.OnEditCustomerInfoListener;
import com.lordato.models.CustomerDetails;
import com.lordato.models.customertags.CustomerTags;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.lordato.utility.placeapi.PlaceAddress;
import com.wewe.manager.R;

/**
 * General tab of the customer edit screen: name, email, phone and address. A tap on the address
 * goes to the host's click handler, which opens the address picker; the picked address comes back
 * through onAddressSelected. Save sends customer/edit and tells the host (CustomerUpdateListener)
 * that the customer was saved.
 */
public class CustomerDetailsFragment extends AgentsBaseFragment implements View.OnClickListener, OnEditCustomerInfoListener {

    /**
     * Set in onAttach, whose cast fails when the host is not an Activity; validateFields also
     * casts it to BaseActivity.
     */
    private Activity mActivity;
    private CustomerDetails customerDetails;
    private String selectedTags;
    /**
     * Coordinates as strings: from the stored customer at first, replaced by a picked place that
     * has a LatLng.
     */
    private String latitude;
    private String longitude;
    private EditText etName;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etAddress;

    /**
     * The account's tags and whether the verification tab exists are not needed on this tab. The
     * last argument is the customer's tags as the edit screen received them; they are sent back
     * unchanged.
     */
    public static CustomerDetailsFragment newInstance(CustomerDetails customerDetails, CustomerTags customerTags,
                                                      boolean editRequired, String selectedTags) {
        Bundle args = new Bundle();
        // Stored under the keys onCreateView reads back; putSerializable requires CustomerDetails
        // to be Serializable.
        args.putSerializable("customer_details", customerDetails);
        args.putString("selected_customer_tags", selectedTags);
        CustomerDetailsFragment fragment = new CustomerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customer_general_edit, container, false);
        etName = rootView.findViewById(R.id.customer_general_edit_et_name);
        etEmail = rootView.findViewById(R.id.customer_general_edit_et_email);
        etPhone = rootView.findViewById(R.id.customer_general_edit_et_phone);
        // A tap on the address field is handled by the host only when it implements
        // View.OnClickListener; under any other host the tap has no handler here.
        etAddress = rootView.findViewById(R.id.task_point_et_location);
        Button btnSave = rootView.findViewById(R.id.customer_general_edit_btn_save);
        AppUtils.setAllOnClickListeners(this, btnSave);
        if (mActivity instanceof View.OnClickListener) {
            etAddress.setOnClickListener((View.OnClickListener) mActivity);
        }
        if (mActivity instanceof EditCustomerActivity) {
            ((EditCustomerActivity) mActivity).setOnEditCustomerInfoListener(this);
        }
        // Without arguments or details the fields stay empty and Save does nothing, because
        // onClick requires customerDetails.
        if (getArguments() != null) {
            customerDetails = (CustomerDetails) getArguments().getSerializable("customer_details");
            selectedTags = getArguments().getString("selected_customer_tags");
        }
        if (customerDetails != null) {
            showCustomer();
        }
        return rootView;
    }

    private void showCustomer() {
        etName.setText(customerDetails.getName());
        etEmail.setText(customerDetails.getEmail());
        etPhone.setText(customerDetails.getNumber());
        latitude = customerDetails.getLatitude();
        longitude = customerDetails.getLongitude();
        // Both coordinates must be present; Double.valueOf throws NumberFormatException on a
        // non-numeric string, which would end onCreateView.
        if (!AppUtils.isNullOrEmpty(latitude) && !AppUtils.isNullOrEmpty(longitude)) {
            // The lookup is asynchronous and its reply can arrive after the fragment is detached,
            // hence the isAdded check; a failure leaves the field empty.
            AddressResolver.resolveAddress(mActivity, new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)), new DataCallback<String>() {
                @Override
                public void onDataObtained(String address) {
                    // An address picked meanwhile is kept.
                    if (isAdded() && etAddress.getText().length() == 0) {
                        etAddress.setText(address);
                    }
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
    }

    @Override
    public void onAddressSelected(PlaceAddress placeAddress, String address) {
        etAddress.setText(address);
        // With no LatLng the earlier latitude and longitude stay and are sent with the new address
        // text.
        LatLng latLng = placeAddress.getLatLng();
        if (latLng != null) {
            latitude = String.valueOf(latLng.latitude);
            longitude = String.valueOf(latLng.longitude);
        }
    }

    /**
     * The name is required; email and phone are checked only when filled.
     */
    private boolean validateFields() {
        // The host must be a BaseActivity. The && chain stops at the first failing check; for
        // example, an empty name means email and phone are not checked.
        BaseActivity.Validator validator = ((BaseActivity) mActivity).getValidator();
        return validator.validateNotEmpty(etName, "Please enter a name")
                && (etEmail.getText().toString().trim().isEmpty() || validator.validateEmail(etEmail))
                && (etPhone.getText().toString().trim().isEmpty() || validator.validatePhone(etPhone));
    }

    private void saveCustomer() {
        // access_token, customer_id, name, email, phone and address are always added, as empty
        // strings when cleared; the ids, coordinates and tags go through addOptional.
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(mActivity));
        builder.add("customer_id", customerDetails.getCustomerId());
        builder.addOptional("vendor_id", customerDetails.getVendorId(), false);
        builder.addOptional("user_id", customerDetails.getUserId(), false);
        builder.add("name", etName.getText().toString().trim());
        builder.add("email", etEmail.getText().toString().trim());
        builder.add("phone", etPhone.getText().toString().trim());
        builder.add("address", etAddress.getText().toString().trim());
        builder.addOptional("latitude", latitude, false);
        builder.addOptional("longitude", longitude, false);
        builder.addOptional("tags", selectedTags, false);
        // With showLoader and showError true, ApiCallback shows the loading dialog now and shows
        // any error message itself; the empty onFailure adds nothing, while ApiCallback still
        // handles an expired session or plan.
        ApiClient.getApiService(mActivity).editCustomer(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(mActivity, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                // Only a host that implements CustomerUpdateListener learns of the save; the
                // fragment does not reload its own fields.
                if (mActivity instanceof CustomerUpdateListener) {
                    ((CustomerUpdateListener) mActivity).onCustomerDetailsSaved();
                }
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // customerDetails is checked first because saveCustomer reads its ids; validation runs
        // only after the AppUtils.isMultiClickAllowed check passes.
        if (v.getId() == R.id.customer_general_edit_btn_save && customerDetails != null
                && AppUtils.isMultiClickAllowed() && validateFields()) {
            saveCustomer();
        }
    }
}
