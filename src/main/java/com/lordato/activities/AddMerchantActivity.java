/*
 * Shows a form that creates a new merchant account or, when a merchant record arrives in the
 * launching Intent, edits that merchant. onCreate reads the extra, binds the views, fills the form
 * in edit mode and then sets the header. Taps, place-picker results and resolved device locations
 * fill the company address and coordinates. Rows of custom fields and documents live in two lists
 * that the adapters hand back through callbacks, and upload results are written into the row whose
 * position was remembered beforehand. The submit button validates the inputs and then sends either
 * a signup or an edit request. The custom-field JSON is added only while the custom-field switch
 * is on.
 */
package com.lordato.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.lordato.adapters.CustomFieldsAdapter;
import com.lordato.adapters.MerchantDocumentAdapter;
import com.lordato.enums.CustomFieldType;
import com.lordato.listeners.CustomerUpdateListener;
import com.lordato.helpers.AddressResolver;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.FileUtils;
import com.lordato.locationlib.location.LocationConfig;
import com.lordato.models.BaseModel;
import com.lordato.models.MerchantDataModel.CustomFieldsItem;
import com.lordato.models.MerchantDataModel.MerchantData;
import com.lordato.models.userdata.Data;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.MultipartParams;
import com.lordato.retrofit2.RequestParams;
import com.lordato.utility.placeapi.PlaceAddress;
import com.lordato.utility.plugin.ErrorLabelHelper;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import country.code.picker.CountryDetector;
import country.code.picker.CountryCodePicker;
import country.code.picker.CountryPickerListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMerchantActivity extends BaseActivity implements View.OnClickListener,
        CustomFieldsAdapter.Listener, MerchantDocumentAdapter.DocumentListener, CustomerUpdateListener {

    /**
     * Interval given to the one-shot location request built in getLocationConfig.
     */
    private static final int TIME_INTERVAL = 5000;
    /**
     * These drawable ids also serve as the Integer tag stored on btnAddField. That tag is the only
     * record of whether custom fields are switched on, and validateInputs, both submit methods and
     * onClick all read it.
     */
    private static final int SWITCH_OFF = R.drawable.switch_off;
    private static final int SWITCH_ON = R.drawable.switch_on;
    /**
     * Row index set by onUploadRequested. It is read when an upload finishes rather than when it
     * starts, so the result goes to whichever row was requested last.
     */
    private int uploadDocumentPosition;
    /**
     * Row index set by onImagePickRequested and read in the same way when uploadAdditionalImage
     * completes.
     */
    private int additionalImagePosition;
    private CardView cvUploadDataBar;
    private CardView cvAdditionalDataBar;
    private ImageView imgUploadBar;
    private ImageView imgAdditionalBar;
    private LinearLayout llUploadData;
    private LinearLayout llAdditionalData;
    /**
     * Seed lists, each started with one blank item in initViews. The final lists below start as
     * these same objects.
     */
    private ArrayList<CustomFieldsItem> additionalData;
    /**
     * Toggled by each tap on the password field. When true, the password is shown as plain text.
     */
    private boolean isPasswordShowing = false;
    private CustomFieldsAdapter additionalDataAdapter;
    private MerchantDocumentAdapter uploadDataAdapter;
    /**
     * Company coordinates. A latitude of exactly 0 is treated as "no address chosen yet" when the
     * address field is tapped. They are set by populateMerchantData, onAddressResolved and the 302
     * result, and both submit methods send them.
     */
    private double companyLatitude, companyLongitude;
    private ArrayList<CustomFieldsItem> uploadDocuments;
    /**
     * These lists are the ones read by validation and by buildCustomFieldsJson. The adapter
     * callbacks onFieldsChanged and onDocumentsChanged replace them with the adapters' own lists.
     */
    private ArrayList<CustomFieldsItem> additionalFinalDataList;
    private ArrayList<CustomFieldsItem> uploadFinalDataList;
    private MaterialEditText etFullName, etPhone, etEmail, etPassword,
            etCompanyAddress, etCompanyName, etCommission;
    private MaterialEditText etCountryCode;
    private AppCompatImageButton btnAddField;
    private RecyclerView rvAdditionalFieldData;
    private RecyclerView rvUploadFieldData;
    /**
     * Dial code sent as country_code inside phone_directory. It is set by setupHeader in add mode,
     * from the field text in populateMerchantData, or by the country picker.
     */
    private String countryCode;
    private CountryCodePicker picker;
    /**
     * Null means add mode and non-null means edit mode. The header, the password rule, the enabled
     * fields and the submit endpoint all follow this value.
     */
    private MerchantData mMerchantData = null;
    private TextView tvHeading;

    /**
     * Sends the picked file as the multipart part "merchant_docs" together with the access token.
     * On success, the string the server returns becomes the value of the document row at
     * uploadDocumentPosition, and that row is redrawn. A failure is only logged and leaves the row
     * unchanged, and validation later rejects a document row whose value is still empty.
     */
    private void uploadDocument(File file) {

        MultipartParams.MultipartParamsBuilder multipartParamsBuilder =
                new MultipartParams.MultipartParamsBuilder();
        multipartParamsBuilder.addFile("merchant_docs", file);
        multipartParamsBuilder.add("access_token", AppSettings.getAccessToken(this));
        MultipartParams multipartParams = multipartParamsBuilder.build();
        ApiClient.getInstance(this).uploadMerchantDocs(multipartParams.getMap()).enqueue(new ApiCallback<BaseModel>(this, true, true) {
            @Override
            public void onFailure(ApiError error) {
                Log.d("Failure", "failure: " + error);
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                Log.d("Test", "success: " + baseModel.getDataMessage());
                // The position is read at completion time, not captured when the upload began.
                uploadFinalDataList.get(uploadDocumentPosition).setValue(baseModel.getDataMessage());
                uploadDataAdapter.notifyItemChanged(uploadDocumentPosition);
            }
        });
    }

    /**
     * Uses the same upload endpoint and part name as uploadDocument, but stores the returned
     * string in the additional-field row at additionalImagePosition and redraws that row.
     */
    private void uploadAdditionalImage(File file) {

        MultipartParams.MultipartParamsBuilder multipartParamsBuilder =
                new MultipartParams.MultipartParamsBuilder();
        multipartParamsBuilder.addFile("merchant_docs", file);
        multipartParamsBuilder.add("access_token", AppSettings.getAccessToken(this));
        MultipartParams multipartParams = multipartParamsBuilder.build();
        ApiClient.getInstance(this).uploadMerchantDocs(multipartParams.getMap()).enqueue(new ApiCallback<BaseModel>(this, true, true) {
            @Override
            public void onFailure(ApiError error) {
                Log.d("Failure", "failure: " + error);
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                Log.d("Test", "success: " + baseModel.getDataMessage());
                additionalFinalDataList.get(additionalImagePosition).setValue(baseModel.getDataMessage());
                additionalDataAdapter.notifyItemChanged(additionalImagePosition);
            }
        });
    }

    /**
     * Builds one array holding every additional field and then every document. The array index
     * runs on across both lists, while "order" restarts at 0 for each list. For example, two
     * additional fields and one document give indexes 0, 1 and 2 with orders 0, 1 and 0.
     */
    private JSONArray buildCustomFieldsJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            // additional fields and documents share one array, documents follow the additional fields
            int index = 0;
            if (additionalFinalDataList != null)
                for (int i = 0; i < additionalFinalDataList.size(); i++) {
                    CustomFieldsItem data = additionalFinalDataList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", data.getLabel());
                    jsonObject.put("data_type", data.getDataType());
                    jsonObject.put("display_name", data.getDisplayName());
                    jsonObject.put("value", data.getValue());
                    // Additional fields are always sent as optional, searchable and shown on
                    // signup.
                    jsonObject.put("required", false);
                    jsonObject.put("order", i);
                    jsonObject.put("search_enable", true);
                    jsonObject.put("on_signup", true);
                    jsonObject.put("language", null);
                    JSONArray allowedValue = new JSONArray();
                    // Only single-select and multi-select fields get allowed_values. That array
                    // holds just the current value, at position 0.
                    if (data.getDataType().equals(CustomFieldType.MERCHANT_MULTI_SELECT.typeName)
                            || data.getDataType().equals(CustomFieldType.MERCHANT_SINGLE_SELECT.typeName)) {
                        allowedValue.put(0, data.getValue());
                        jsonObject.put("allowed_values", allowedValue);
                    }
                    jsonArray.put(index++, jsonObject);
                }
            if (uploadFinalDataList != null)
                for (int i = 0; i < uploadFinalDataList.size(); i++) {
                    CustomFieldsItem data = uploadFinalDataList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", data.getLabel());
                    // Documents are always tagged "document", which is the data_type
                    // populateMerchantData uses to sort fetched fields back into the upload list.
                    // The label also serves as display_name, and documents are sent as required
                    // along with their expiry date.
                    jsonObject.put("data_type", "document");
                    jsonObject.put("display_name", data.getLabel());
                    jsonObject.put("value", data.getValue());
                    jsonObject.put("required", true);
                    jsonObject.put("order", i);
                    jsonObject.put("search_enable", true);
                    jsonObject.put("expiry_date", data.getExpiryDate());
                    jsonArray.put(index++, jsonObject);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Reads the parcelable under "merchant_data". When there are no extras or no such key,
     * mMerchantData stays null and the screen runs in add mode.
     */
    private void loadMerchantExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMerchantData = bundle.getParcelable("merchant_data");
        }
    }

    /**
     * Sets every permission flag to 0 and reads no user input, so add and edit requests send the
     * same permission object.
     */
    private JSONObject buildMerchantPermission() {
        JSONObject merchantPermissionJsonObject = new JSONObject();
        try {
            merchantPermissionJsonObject.put("view_task",        0);
            merchantPermissionJsonObject.put("add_task", 0);
            merchantPermissionJsonObject.put("add_team", 0);
            merchantPermissionJsonObject.put("view_team", 0);
            merchantPermissionJsonObject.put("add_region", 0);
            merchantPermissionJsonObject.put("view_region", 0);
            merchantPermissionJsonObject.put("add_agent", 0);
            merchantPermissionJsonObject.put("view_agent", 0);
            merchantPermissionJsonObject.put("view_fleet_avalibility", 0);
            merchantPermissionJsonObject.put("edit_fleet_avalibility", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return merchantPermissionJsonObject;
    }

    /**
     * Binds the views, marks the required hints, seeds each list with one blank row, builds both
     * adapters and the country picker, and registers this activity for clicks on the interactive
     * views. The adapters are not attached to their RecyclerViews here; that happens in
     * setupRecyclerViews.
     */
    private void initViews() {
        etFullName = findViewById(R.id.add_merchant_et_full_name);
        etPhone = findViewById(R.id.add_merchant_et_phone);
        etEmail = findViewById(R.id.add_merchant_et_email);
        etPassword = findViewById(R.id.add_merchant_et_password);
        etCompanyAddress = findViewById(R.id.add_mechant_et_company_address);
        etCompanyName = findViewById(R.id.add_merchant_et_company_name);
        etCommission = findViewById(R.id.add_merchant_et_commission);

        LinearLayout llBack =   findViewById(R.id.header_common_ll_back);
        tvHeading =             findViewById(R.id.header_common_tv_heading);
        etCountryCode = findViewById(R.id.add_merchant_et_country_code);
        btnAddField = findViewById(R.id.add_merchant__btn_add_additional_content);
        LinearLayout addAdditionalContent = findViewById(R.id.add_merchant_ll_add_additional_fields);
        rvAdditionalFieldData = findViewById(R.id.add_merchant_additional_field_layout);
        rvUploadFieldData = findViewById(R.id.add_merchant_upload_field_layout);
        Button btnAddMoreAdditionalData = findViewById(R.id.add_merchant_btn_add_more_additional_data);
        Button btnAddMoreUploadData = findViewById(R.id.add_merchant__btn_add_more_upload_data);
        llUploadData = findViewById(R.id.add_merchant_ll_upload_data);
        llAdditionalData = findViewById(R.id.add_merchant_ll_additional_data);
        Button btnAddMerchant = findViewById(R.id.add_merchant_btn_add_merchant);

        // The tag is set together with the image so that later checks compare a boxed Integer
        // against SWITCH_ON or SWITCH_OFF.
        btnAddField.setImageResource(SWITCH_OFF);
        btnAddField.setTag(SWITCH_OFF);
        cvAdditionalDataBar = findViewById(R.id.add_merchant_additional_field_bar);
        cvUploadDataBar = findViewById(R.id.add_merchant_upload_field_bar);
        imgAdditionalBar = findViewById(R.id.add_merchant_arrowUpDownMerchant);
        imgUploadBar = findViewById(R.id.add_merchant_upload_arrowUpDownMerchant);
        // Appends a red asterisk to each required hint. setupHeader later replaces the password
        // hint in edit mode, which removes its asterisk.
        etFullName.setHint(Html.fromHtml(etFullName.getHint() + "<font color='#d32f2f'>*</font>"));
        etPhone.setHint(Html.fromHtml(etPhone.getHint() + "<font color='#d32f2f'>*</font>"));
        etEmail.setHint(Html.fromHtml(etEmail.getHint() + "<font color='#d32f2f'>*</font>"));
        etPassword.setHint(Html.fromHtml(etPassword.getHint() + "<font color='#d32f2f'>*</font>"));
        etCompanyName.setHint(Html.fromHtml(etCompanyName.getHint() + "<font color='#d32f2f'>*</font>"));
        etCompanyAddress.setHint(Html.fromHtml(etCompanyAddress.getHint() + "<font color='#d32f2f'>*</font>"));
        etCommission.setHint(Html.fromHtml(etCommission.getHint() + "<font color='#d32f2f'>*</font>"));
        additionalData = new ArrayList<>();
        uploadDocuments = new ArrayList<>();
        additionalFinalDataList = new ArrayList<>();
        uploadFinalDataList = new ArrayList<>();
        // One blank row per list, so the first time the sections open they show an empty entry to
        // fill in.
        additionalData.add(new CustomFieldsItem());
        uploadDocuments.add(new CustomFieldsItem());
        // Each final list now refers to the same object as its seed list, so any change made
        // through either name is visible through both.
        additionalFinalDataList = additionalData;
        uploadFinalDataList = uploadDocuments;
        additionalFinalDataList = additionalData;
        uploadFinalDataList = uploadDocuments;
        additionalDataAdapter = new CustomFieldsAdapter(additionalFinalDataList, this);
        uploadDataAdapter = new MerchantDocumentAdapter(uploadFinalDataList, this);
        picker = CountryCodePicker.newInstance(getString(R.string.country_code_tv_title));
        picker.setCountriesList(AppUtils.getCountryList());
        // The company address field is registered by id, so tapping it opens an address picker
        // instead of typing.
        AppUtils.setAllOnClickListeners(this, llBack, etCountryCode, findViewById(R.id.add_mechant_et_company_address),
                addAdditionalContent, btnAddMoreAdditionalData, btnAddMoreUploadData, btnAddMerchant, cvUploadDataBar, cvAdditionalDataBar);
        setupPasswordToggle();

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing an error on that
     * field. The company fields are checked only after the password rule passes. Custom rows are
     * checked only while the switch is on: every additional row needs a label and a display name,
     * and every document row needs a label, an uploaded value and an expiry date.
     */
    private boolean validateInputs() {
        ErrorLabelHelper errorLabelHelper = new ErrorLabelHelper(this);

        if (AppUtils.isTextEmpty(etFullName)) {
            errorLabelHelper.showError(etFullName, getString(R.string.full_name) + " " + getString(R.string.cannot_be_empty));
            return false;
        } else if (AppUtils.isTextEmpty(etPhone)) {
            errorLabelHelper.showError(etPhone, getString(R.string.phone_ep) + " " + getString(R.string.cannot_be_empty));
            return false;
        } else if (!AppUtils.isValidPhone(etPhone.getText().toString())) {
            etPhone.setError(getString(R.string.PleaseEnterValidPhoneNo));
            return false;
        } else if (AppUtils.isTextEmpty(etEmail)) {
            errorLabelHelper.showError(etEmail, getString(R.string.email_ep) + " " + getString(R.string.cannot_be_empty));
            return false;
        } else if (!AppUtils.isValidEmail(etEmail.getText().toString())) {
            etEmail.setError(getString(R.string.PleaseEnterValidEmail));
            return false;
        } else if ((AppUtils.isTextEmpty(etPassword) && mMerchantData != null) || (new ErrorLabelHelper(AddMerchantActivity.this).validatePassword(etPassword))) {
            if (AppUtils.isTextEmpty(etCompanyName)) {
                errorLabelHelper.showError(etCompanyName, getString(R.string.company_name) + " " + getString(R.string.cannot_be_empty));
                return false;
            } else if (AppUtils.isTextEmpty(etCompanyAddress)) {
                errorLabelHelper.showError(etCompanyAddress, getString(R.string.company_address) + " " + getString(R.string.cannot_be_empty));
                return false;
            } else if (AppUtils.isTextEmpty(etCommission)) {
                errorLabelHelper.showError(etCommission, getString(R.string.commission) + " " + getString(R.string.cannot_be_empty));
                return false;
            } else if (btnAddField.getTag().equals(SWITCH_ON)) {
                if (additionalFinalDataList != null) {
                    for (int i = 0; i < additionalFinalDataList.size(); i++) {
                        if (additionalFinalDataList.get(i).getLabel().isEmpty() || additionalFinalDataList.get(i).getDisplayName().isEmpty()) {
                            // Redraws the adapter with the error flag set so that the incomplete
                            // rows are marked, then shows a single toast.
                            additionalDataAdapter.updateFields(true, additionalFinalDataList);
                            AppUtils.showMessage(this, getString(R.string.fill_the_required_details), Toast.LENGTH_SHORT);
                            return false;
                        }
                    }
                }
                if (uploadFinalDataList != null)
                    for (int i = 0; i < uploadFinalDataList.size(); i++) {
                        // An empty value here means no upload has succeeded for that document row
                        // yet.
                        if (uploadFinalDataList.get(i).getLabel().isEmpty() || uploadFinalDataList.get(i).getValue().isEmpty()
                                || uploadFinalDataList.get(i).getExpiryDate().isEmpty()) {
                            uploadDataAdapter.setDocuments(true, uploadFinalDataList);
                            AppUtils.showMessage(this, getString(R.string.fill_the_required_details), Toast.LENGTH_SHORT);
                            return false;
                        }
                    }
            }
        } else
            return false;

        return true;
    }

    /**
     * Sends the add-merchant request. It has to run only after validateInputs passes, because it
     * reads every field without checking it again.
     */
    private void submitSignup() {

        // first_name is the first part of the split, and last_name is the second part or an empty
        // string when the split gives only one part.
        String[] names = AppUtils.splitOnFirst(etFullName.getText().toString(), ' ');
        JSONObject phoneDirectory = new JSONObject();
        try {
            // The phone is the visible dial-code text joined to the typed number, for example "+1"
            // and "5550100" give "+15550100". country_code is sent separately from countryCode.
            phoneDirectory.put("phone", etCountryCode.getText().toString() + etPhone.getText().toString());
            phoneDirectory.put("country_code", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Dispatchers send their dispatcher user id as user_id instead of their own id.
        Data loginDetail = AppSettings.getUserData(this).getData();
        int userId = loginDetail.getUserId();
        if (loginDetail.getIsDispatcher() == 1) {
            userId = loginDetail.getDispatcherUserId();
        }

        RequestParams.RequestParamsBuilder rpb = new RequestParams.RequestParamsBuilder();
        rpb.add("name", etFullName.getText().toString());
        rpb.add("first_name", names[0]);
        rpb.add("last_name", names.length > 1 ? names[1] : "");
        rpb.add("company_address", etCompanyAddress.getText().toString());
        rpb.add("company_latitude", companyLatitude);
        rpb.add("company_longitude", companyLongitude);
        rpb.add("company_name", etCompanyName.getText().toString());
        rpb.add("email", etEmail.getText().toString());
        rpb.add("password", etPassword.getText().toString());
        // The stored offset in minutes is sent with its sign flipped, for example 330 is sent as
        // -330.
        rpb.add("timezone", -AppSettings.getTimeZoneOffsetMinutes());
        rpb.add("phone_directory", phoneDirectory);
        rpb.add("merchant_permission", buildMerchantPermission());
        rpb.add("commission_percentage", etCommission.getText().toString());
        rpb.add("access_token", AppSettings.getAccessToken(this));
        rpb.add("user_id", userId);

        // While the switch is off the custom_fields key is left out entirely, even if rows were
        // filled in earlier.
        if (btnAddField.getTag().equals(SWITCH_ON))
            rpb.add("custom_fields", buildCustomFieldsJson());

        RequestParams requestParams = rpb.build();

        ApiClient.getInstance(this).signupMerchant(requestParams.getMap()).enqueue(new ApiCallback<BaseModel>(this, true, true) {
            @Override
            public void onFailure(ApiError error) {
                Log.d("Failure", "failure: " + error);
            }

            @Override
            public void onSuccess(BaseModel baseModel) {

                Bundle bundle = new Bundle();
                bundle.putString("merchant_message", baseModel.message);
                ActivityNavigator.startActivity(AddMerchantActivity.this, AllMerchantActivity.class, bundle, true, true);
                Log.d("UpdateMerchant", "success: ");
                Log.d("TEst", "success: ");
            }
        });

    }

    /**
     * Builds the same request as submitSignup, with three differences: it adds merchant_id from
     * the loaded merchant's permission record, it sends the password only when one is typed, and
     * it calls the edit endpoint. It depends on mMerchantData being non-null, which onClick
     * ensures by calling it only in edit mode.
     */
    private void submitMerchantEdit() {

        String[] names = AppUtils.splitOnFirst(etFullName.getText().toString(), ' ');
        JSONObject phoneDirectory = new JSONObject();

        try {
            phoneDirectory.put("phone", etCountryCode.getText().toString() + etPhone.getText().toString());
            phoneDirectory.put("country_code", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Data loginDetail = AppSettings.getUserData(this).getData();
        int userId = loginDetail.getUserId();
        if (loginDetail.getIsDispatcher() == 1) {
            userId = loginDetail.getDispatcherUserId();
        }

        RequestParams.RequestParamsBuilder rpb = new RequestParams.RequestParamsBuilder();
        rpb.add("name", etFullName.getText().toString());
        rpb.add("first_name", names[0]);
        rpb.add("last_name", names.length > 1 ? names[1] : "");
        rpb.add("company_address", etCompanyAddress.getText().toString());
        rpb.add("company_latitude", companyLatitude);
        rpb.add("company_longitude", companyLongitude);
        rpb.add("company_name", etCompanyName.getText().toString());
        rpb.add("email", etEmail.getText().toString());
        rpb.add("timezone", -AppSettings.getTimeZoneOffsetMinutes());
        rpb.add("phone_directory", phoneDirectory);
        rpb.add("merchant_permission", buildMerchantPermission());
        rpb.add("commission_percentage", etCommission.getText().toString());
        rpb.add("access_token", AppSettings.getAccessToken(this));
        rpb.add("merchant_id", mMerchantData.getData().getMerchantPermission().getMerchantId());
        rpb.add("user_id", userId);
        // An empty password is left out of the request; validateInputs accepts an empty password
        // only in edit mode.
        if (!etPassword.getText().toString().isEmpty())
            rpb.add("password", etPassword.getText().toString());

        if (btnAddField.getTag().equals(SWITCH_ON)) {
            rpb.add("custom_fields", buildCustomFieldsJson());
        }

        RequestParams requestParams = rpb.build();

        ApiClient.getInstance(this).editMerchant(requestParams.getMap()).enqueue(new ApiCallback<BaseModel>(this, true, true) {
            @Override
            public void onFailure(ApiError error) {
                Log.d("Failure", "failure: " + error);
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                Bundle bundle = new Bundle();
                bundle.putString("merchant_message", baseModel.message);
                ActivityNavigator.startActivity(AddMerchantActivity.this, AllMerchantActivity.class, bundle, true, true);
                Log.d("UpdateMerchant", "success: ");
            }
        });
    }

    /**
     * Fills the form from the loaded merchant and locks the name and email fields. Custom fields
     * are split into the two lists by their data_type. This happens only when the merchant has at
     * least one custom field; otherwise the switch stays off and the blank seed rows remain.
     */
    private void populateMerchantData() {
        // First and last names are joined with a single space, and the submit methods split them
        // again on the first space.
        etFullName.setText(mMerchantData.getData().getFirstName() + " " + mMerchantData.getData().getLastName());
        AppUtils.setPhoneAndCountryCode(this, etPhone, etCountryCode, mMerchantData.getData().getPhoneDirectory().getPhone());
        // This must come after setPhoneAndCountryCode, because countryCode is copied from the text
        // that call writes into the code field.
        countryCode = etCountryCode.getText().toString();
        etEmail.setText(mMerchantData.getData().getEmail());
        etEmail.setEnabled(false);
        etFullName.setEnabled(false);
        etCompanyName.setText(mMerchantData.getData().getCompanyName());
        etCompanyAddress.setText(mMerchantData.getData().getCompanyAddress());
        companyLatitude = mMerchantData.getData().getCompany_latitude();
        companyLongitude = mMerchantData.getData().getCompany_longitude();
        etCommission.setText(String.valueOf(mMerchantData.getData().getCommissionPercentage()));

        if (mMerchantData.getData().getCustomFields() != null && mMerchantData.getData().getCustomFields().size() != 0) {

            // Removes the blank seed rows before the fetched fields are added. Because the lists
            // are aliased, this also empties additionalData and uploadDocuments.
            additionalFinalDataList.clear();
            uploadFinalDataList.clear();

            for (int i = 0; i < mMerchantData.getData().getCustomFields().size(); i++) {
                if (mMerchantData.getData().getCustomFields().get(i).getDataType().equals("document")) {
                    uploadFinalDataList.add(mMerchantData.getData().getCustomFields().get(i));
                } else {
                    additionalFinalDataList.add(mMerchantData.getData().getCustomFields().get(i));
                }
            }
            // Turns the switch on so that the fetched fields are validated and sent back with the
            // edit.
            btnAddField.setImageResource(SWITCH_ON);
            btnAddField.setTag(SWITCH_ON);
            llAdditionalData.setVisibility(View.VISIBLE);
            llUploadData.setVisibility(View.VISIBLE);
            cvUploadDataBar.setVisibility(View.VISIBLE);
            cvAdditionalDataBar.setVisibility(View.VISIBLE);
            setupRecyclerViews();
        }
    }

    /**
     * Passes the current lists to both adapters with the error flag cleared, then attaches layout
     * managers, animators and adapters. It is called each time the switch turns on and after
     * populating, and each call replaces the layout manager and adapter already attached.
     */
    private void setupRecyclerViews() {

        additionalDataAdapter.updateFields(false, additionalFinalDataList);
        uploadDataAdapter.setDocuments(false, uploadFinalDataList);
        rvAdditionalFieldData.setLayoutManager(new LinearLayoutManager(this));
        rvUploadFieldData.setLayoutManager(new LinearLayoutManager(this));
        rvUploadFieldData.setItemAnimator(new DefaultItemAnimator());
        rvAdditionalFieldData.setItemAnimator(new DefaultItemAnimator());
        rvAdditionalFieldData.setAdapter(additionalDataAdapter);
        rvUploadFieldData.setAdapter(uploadDataAdapter);
    }

    /**
     * Must run after populateMerchantData. In add mode it sets countryCode from the device's dial
     * code, falling back to "+1" when no detector instance is returned; in edit mode it leaves
     * countryCode untouched.
     */
    private void setupHeader() {
        if (mMerchantData != null) {
            tvHeading.setText(getString(R.string.update_merchant));
            // The plain hint drops the red asterisk, because the password is optional when
            // editing.
            etPassword.setHint(getString(R.string.password));
        } else {
            tvHeading.setText(getString(R.string.add_merchant));
            CountryDetector detector = CountryDetector.getInstance(this);
            countryCode = detector != null ? detector.getDialCode() : "+1";
            etCountryCode.setText(countryCode);
        }
    }


    /**
     * Each tap on the password field flips between hidden and visible input and swaps the eye
     * icon. The relative-drawable call is used on API 17 and later, and the older call below that.
     */
    private void setupPasswordToggle() {
        etPassword.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                int sdk = Build.VERSION.SDK_INT;
                if (isPasswordShowing) {
                    isPasswordShowing = false;
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    else
                        etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);

                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isPasswordShowing = true;
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    else
                        etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);

                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                }
                // Changing the input type moves the cursor, so this puts it back at the end of the
                // text.
                etPassword.setSelection(etPassword.getText().length());
            }
        });

    }

    @Override
    public void onLocationReceived(Location location) {
        // Passes the fix to AddressResolver, and the resolved address comes back through
        // onAddressResolved.
        AddressResolver.fetchAddress(this, location);
    }

    @Override
    public void onAddressResolved(Address address) {
        // When the locality is not blank, it is added after the first address line; for example
        // "12 Main St" and "Springfield" give "12 Main St, Springfield".
        if (address.getLocality() != null && !address.getLocality().trim().isEmpty())
            etCompanyAddress.setText(address.getAddressLine(0) + ", " + address.getLocality());
        else
            etCompanyAddress.setText(address.getAddressLine(0));
        // A non-zero latitude set here makes the next tap on the address field open
        // GetAddressActivity instead of the place picker.
        companyLatitude = address.getLatitude();
        companyLongitude = address.getLongitude();
    }

    @Override
    public LocationConfig getLocationConfig() {
        // Asks for a single fix rather than repeated updates.
        return new LocationConfig()
                .setRepeated(false)
                .setTimeInterval(TIME_INTERVAL);
    }

    @Override
    public void onUploadRequested(int position) {
        // Remembers the document row so that the upload started from the 546 result updates it.
        uploadDocumentPosition = position;
    }

    @Override
    public void onDocumentsChanged(ArrayList<CustomFieldsItem> uploadDocuments) {
        // Takes the adapter's list so that validation and buildCustomFieldsJson read its current
        // rows.
        this.uploadFinalDataList = uploadDocuments;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 302:
                if (resultCode == RESULT_OK) {

                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String address = bundle.getString("address");
                        LatLng latLng = bundle.getParcelable("selected_latlng");
                        PlaceAddress placeAddress = bundle.getParcelable(PlaceAddress.class.getName());
                        // The PlaceAddress coordinates are used when selected_latlng is missing or
                        // its latitude is exactly 0, for example (0, 30), provided the place has a
                        // non-empty address.
                        if ((latLng == null || latLng.latitude == 0) && placeAddress != null && !AppUtils.isNullOrEmpty(placeAddress.getAddress())) {
                            latLng = placeAddress.getLatLng();
                        }
                        // The form is updated only when both an address string and coordinates are
                        // present, so the text and coordinates never come from different results.
                        if (!AppUtils.isNullOrEmpty(address) && latLng != null) {
                            etCompanyAddress.setText(address);
                            companyLatitude = latLng.latitude;
                            companyLongitude = latLng.longitude;
                        }
                    }
                }
                break;
        }
        File file = null;
        // A null path skips the upload. The file always goes to the row remembered by
        // onUploadRequested.
        if (requestCode == 546) {
            try {
                String path = FileUtils.getPath(this, data.getData());
                if (path != null) {
                    file = new File(path);
                }
                if (file != null) uploadDocument(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Same flow as 546, but the upload writes to the additional-field row remembered by
        // onImagePickRequested.
        if (requestCode == 551) {
            try {
                String path = FileUtils.getPath(this, data.getData());
                if (path != null) {
                    file = new File(path);
                }
                if (file != null) uploadAdditionalImage(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.header_common_ll_back:
                onBackPressed();
                break;

            case R.id.add_mechant_et_company_address:
                // Zero latitude means no address has been chosen yet, so the place picker opens.
                // Otherwise the current address and coordinates are sent to GetAddressActivity,
                // and its answer comes back as request 302.
                if (companyLatitude == 0) {
                    AppUtils.openPlacePicker(this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("address", AppUtils.emptyIfNull(etCompanyAddress.getText().toString()));
                    bundle.putDouble("latitude", companyLatitude);
                    bundle.putDouble("longitude", companyLongitude);
                    ActivityNavigator.startActivityForResult(this, GetAddressActivity.class,
                            302, bundle);
                }

                break;

            case R.id.add_merchant_et_country_code:
                AppUtils.hideKeyboardFromFocus(this);
                // The picker is rebuilt if it is null. The listener is set on every tap and writes
                // the dial code into both the field and countryCode.
                if (picker == null) {
                    picker = CountryCodePicker.newInstance(getString(R.string.country_code_tv_title));
                    picker.setCountriesList(AppUtils.getCountryList());
                }
                picker.show(getSupportFragmentManager(), "Country_Code_Picker");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onCountrySelected(String name, String code, String dialCode, int flagDrawableResID) {
                        picker.dismiss();
                        etCountryCode.setText(dialCode);
                        countryCode = dialCode;
                    }
                });

                break;

            case R.id.add_merchant_ll_add_additional_fields:
                // Turning the switch on shows and expands both sections, rotating the arrows 180
                // to mean expanded, makes sure each list has at least one row, and attaches the
                // adapters. Turning it off only hides the sections and keeps the rows, so
                // switching back on restores them.
                if ((Integer) btnAddField.getTag() == SWITCH_OFF) {
                    btnAddField.setImageResource(SWITCH_ON);
                    btnAddField.setTag(SWITCH_ON);
                    cvAdditionalDataBar.setVisibility(View.VISIBLE);
                    llAdditionalData.setVisibility(View.VISIBLE);
                    imgAdditionalBar.setRotation(180);

                    if (additionalFinalDataList.size() < 1)
                        additionalFinalDataList.add(new CustomFieldsItem());
                    if (uploadFinalDataList.size() < 1)
                        uploadFinalDataList.add(new CustomFieldsItem());
                    imgUploadBar.setRotation(180);
                    cvUploadDataBar.setVisibility(View.VISIBLE);
                    llUploadData.setVisibility(View.VISIBLE);
                    setupRecyclerViews();
                } else {
                    imgAdditionalBar.setRotation(0);
                    imgUploadBar.setRotation(0);
                    cvAdditionalDataBar.setVisibility(View.GONE);
                    cvUploadDataBar.setVisibility(View.GONE);
                    llAdditionalData.setVisibility(View.GONE);
                    llUploadData.setVisibility(View.GONE);
                    btnAddField.setTag(SWITCH_OFF);
                    btnAddField.setImageResource(SWITCH_OFF);
                }
                break;
            // Collapses or expands only the additional-field section; the arrow is at 180 when
            // expanded and at 0 when collapsed.
            case R.id.add_merchant_additional_field_bar:
                if (llAdditionalData.getVisibility() == View.VISIBLE) {
                    llAdditionalData.setVisibility(View.GONE);
                    imgAdditionalBar.setRotation(0);
                } else {
                    llAdditionalData.setVisibility(View.VISIBLE);
                    imgAdditionalBar.setRotation(180);
                }
                break;
            // Same collapse and expand behaviour for the document section.
            case R.id.add_merchant_upload_field_bar:
                if (llUploadData.getVisibility() == View.VISIBLE) {
                    llUploadData.setVisibility(View.GONE);
                    imgUploadBar.setRotation(0);
                } else {
                    imgUploadBar.setRotation(180);
                    llUploadData.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_merchant_btn_add_more_additional_data:

                // Appends a blank row and passes the whole list to the adapter with the error flag
                // cleared.
                additionalFinalDataList.add(new CustomFieldsItem());
                additionalDataAdapter.updateFields(false, additionalFinalDataList);

                break;

            case R.id.add_merchant__btn_add_more_upload_data:

                uploadFinalDataList.add(new CustomFieldsItem());
                uploadDataAdapter.setDocuments(false, uploadFinalDataList);
                break;

            case R.id.add_merchant_btn_add_merchant:
                // Nothing is sent unless validation passes, and mMerchantData decides between the
                // edit request and the signup request.
                if (validateInputs()) {
                    if (mMerchantData != null) {
                        submitMerchantEdit();
                    } else {
                        submitSignup();
                    }
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_merchant);
        loadMerchantExtra();
        initViews();

        if (mMerchantData != null)
            populateMerchantData();
        setupHeader();
    }

    @Override
    public void onFieldsChanged(ArrayList<CustomFieldsItem> customItems) {
        // Takes the adapter's list of additional fields so that validation and the JSON see what
        // the user has edited.
        this.additionalFinalDataList = customItems;
    }

    @Override
    public void onImagePickRequested(int position) {
        // Remembers the additional-field row so that the upload started from the 551 result
        // updates it.
        additionalImagePosition = position;
    }
}
