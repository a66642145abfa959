/*
 * Lets the signed-in user edit their own name, contact and company details. onCreate loads the
 * stored UserData, wires the views with a dial code detected from the device, and then fills the
 * fields from the stored data. The company coordinates and the dial code are kept in fields that
 * the address picker (request 302) and the country picker update. saveProfile sends them with the
 * text fields after a network check and validation. On success the response replaces the stored
 * user details, access token and team id, and a dialog closes the screen when confirmed.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.lordato.BaseApplication;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import java.util.LinkedHashMap;

import country.code.picker.CountryCodePicker;
import country.code.picker.CountryDetector;
import country.code.picker.CountryPickerListener;

/**
 * Allow a user to edit certain details of his account/profile.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Held as strings and sent unchanged as latitude and longitude; the "0" defaults are replaced
     * by populateFields and by a picked address.
     */
    private String companyLat = "0", companyLng = "0";
    private MaterialEditText etName, etEmail, etCompanyName, etCompanyAddress, etCountryCode, etPhone, etCountry;
    private UserData mUserData;
    private CountryCodePicker picker;
    /**
     * Sent as country_phone_code. It starts as the detected dial code, populateFields overwrites
     * it with the stored one, and the country-code picker changes it.
     */
    private String countryPhoneCode = "";

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is tracked under the class's simple name, "EditProfileActivity".
        BaseApplication.getInstance().trackScreen(getClass().getSimpleName());
    }

    private void setupViews() {

        LinearLayout llback = findViewById(R.id.edit_profile_ll_back);
        etCountryCode = findViewById(R.id.edit_profile_et_country_Code);
        etPhone = findViewById(R.id.edit_profile_et_phone);
        etName = findViewById(R.id.edit_profile_et_name);
        etEmail = findViewById(R.id.edit_profile_et_email);
        etCompanyName = findViewById(R.id.edit_profile_et_company_name);
        etCompanyAddress = findViewById(R.id.edit_profile_et_company_address);
        etCountry = findViewById(R.id.edit_profile_et_country);
        Button btnSave = findViewById(R.id.edit_profile_btn_save);

        // The country-code, company-address and country fields are click targets that open
        // pickers, alongside the back container and the save button.
        AppUtils.setAllOnClickListeners(this, llback, etCountryCode, etCompanyAddress, etCountry, btnSave);

        ViewUtils.setButtonTextColor(this, 0, btnSave);

        //Initiate CountryCodePicker instance.
        picker = CountryCodePicker.newInstance(getString(R.string.country_code_tv_title));
        // One picker instance is shared by the country-code and country fields; each click
        // replaces its listener.
        picker.setCountriesList(AppUtils.getCountryList());

        CountryDetector instance = CountryDetector.getInstance(this);
        String country_code_result;

        // When CountryDetector cannot give an instance, the code falls back to "+1".
        if (instance != null) {
            country_code_result = instance.getDialCode();
        } else {
            //Default country code is set on US code.
            country_code_result = "+1";
        }

        // The dial-code field and countryPhoneCode start with the same value so that the shown
        // code and the sent code agree.
        countryPhoneCode = country_code_result;

        etCountryCode.setText(country_code_result);

    }

    /**
     * Verify all the inputs, stopping at the first invalid one.
     */
    private boolean validateInputs() {
        // The && chain stops at the first failing check, so only one field's error appears at a
        // time, in the order name, code, phone, email, company, address, country.
        return getValidator().validateNotEmpty(etName, getString(R.string.PleaseEnterName))
                && getValidator().validateRequired(etCountryCode, getString(R.string.PleaseEnterCountryCode))
                && getValidator().validatePhone(etPhone)
                && getValidator().validateEmail(etEmail)
                && getValidator().validateRequired(etCompanyName, getString(R.string.PleaseEnterCompanyName))
                && getValidator().validateRequired(etCompanyAddress, getString(R.string.PleaseEnterCompanyAddress))
                && getValidator().validateRequired(etCountry, getString(R.string.PleaseEnterCountry));
    }

    /**
     * Populate all the fields with values from profile data.
     */
    private void populateFields() {
        etName.setText(mUserData.getData().getName());
        etEmail.setText(mUserData.getData().getEmail());
        etCompanyName.setText(mUserData.getData().getCompanyName());
        etCompanyAddress.setText(mUserData.getData().getCompanyAddress());

        // When no country is stored, a hint is shown instead of text, so the country field stays
        // empty until a country is picked.
        if (mUserData.getData().getCountry() != null)
            etCountry.setText("" + mUserData.getData().getCountry());
        else {
            etCountry.setHint(getString(R.string.edit_profile_et_country_hint));
        }

        // Both the phone field and the country-code field are passed with the single stored phone
        // value, so this call can overwrite the detected code shown by setupViews.
        AppUtils.setPhoneAndCountryCode(this, etPhone, etCountryCode, mUserData.getData().getPhone());

        // These overwrite the "0" coordinate defaults and the detected dial code with the stored
        // values; this runs after setupViews, so the stored values win.
        companyLat = mUserData.getData().getCompanyLatitude();
        companyLng = mUserData.getData().getCompanyLongitude();
        countryPhoneCode = mUserData.getData().getCountryPhoneCode();
    }

    /**
     * Send user profile to the server and get the response in callback and process it.
     */
    private void saveProfile() {
        /** Params */
        RequestParams.RequestParamsBuilder requestParamsBuilder = new RequestParams.RequestParamsBuilder();

        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(this));
        requestParamsBuilder.add("name", etName.getText().toString().trim());
        // The trimmed name is sent both as name and as first_name, and last_name goes as an empty
        // optional value.
        requestParamsBuilder.add("first_name", etName.getText().toString().trim());
        requestParamsBuilder.addOptional("last_name", "", true);

        // The dial code and number are joined with no separator; for example, "+1" and "2345" are
        // sent as "+12345".
        requestParamsBuilder.add("phone", etCountryCode.getText().toString().trim() + etPhone.getText().toString().trim());

        requestParamsBuilder.add("org_name", etCompanyName.getText().toString().trim());
        requestParamsBuilder.add("org_address", etCompanyAddress.getText().toString().trim());

        requestParamsBuilder.add("latitude", companyLat);
        requestParamsBuilder.add("longitude", companyLng);

        requestParamsBuilder.add("country", etCountry.getText().toString().trim());
        requestParamsBuilder.add("country_phone_code", countryPhoneCode);

        requestParamsBuilder.add("email", etEmail.getText().toString().trim());

        requestParamsBuilder.add("device_type", 6);
        requestParamsBuilder.add("device_token", AppSettings.getDeviceToken(this));
        requestParamsBuilder.add("app_version", AppSettings.getAppVersionCode(this));

        RequestParams requestParams = requestParamsBuilder.build();
        LinkedHashMap<String, String> paramsMap = requestParams.getMap();

        ApiClient.getService(EditProfileActivity.this).editProfile(paramsMap).enqueue(new ApiCallback<UserData>(EditProfileActivity.this, Boolean.TRUE, Boolean.TRUE) {
            @Override
            public void onSuccess(final UserData userData) {
                // The new user details are saved and the returned access token is stored as the
                // current one, so later requests use it.
                AppSettings.setUserDetails(EditProfileActivity.this, userData);
                AppSettings.setAccessToken(EditProfileActivity.this, userData.getData().getAppAccessToken());

                // Non-dispatchers get team id "0"; dispatchers get the first team id that AppUtils
                // takes from the response.
                if (userData.getData().getIsDispatcher() == 0) {
                    AppSettings.setTeamId(EditProfileActivity.this, "0");
                } else {
                    AppSettings.setTeamId(EditProfileActivity.this, AppUtils.getFirstTeamId(userData));
                }

                AlertDialogHelper.AlertDialogBuilder alertDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(EditProfileActivity.this);
                alertDialogBuilder.setMessage(userData.getMessage());
                alertDialogBuilder.setPositiveListener(new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // The screen closes only after the success message is confirmed.
                        finish();
                    }
                });

                alertDialogBuilder.build().show();
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 302 is the code used when opening GetAddressActivity for the company address; other
        // results are ignored.
        if (requestCode == 302 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();

            if (bundle != null) {
                String address = bundle.getString("address");
                LatLng latLng = bundle.getParcelable("selected_latlng");

                // The address text and the coordinates change together, and only when both an
                // address and a location came back, so they stay consistent.
                if (!AppUtils.isNullOrEmpty(address) && latLng != null) {
                    etCompanyAddress.setText(address);
                    companyLat = String.valueOf(latLng.latitude);
                    companyLng = String.valueOf(latLng.longitude);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile_ll_back:
                BaseApplication.getInstance().sendEvent("Edit Profile", "Back Click", "editProfile_back");
                finish();
                break;

            case R.id.edit_profile_et_country_Code:
                AppUtils.hideKeyboardFromFocus(this);

                picker.show(getSupportFragmentManager(), "Country_Code_Picker");

                // The listener is attached after show, and it replaces the one set by the country
                // field's click.
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onCountrySelected(String name, String code, String dialCode, int flagDrawableResID) {
                        picker.dismiss();
                        etCountryCode.setText(dialCode);
                        // The chosen dial code updates both the visible field and the value sent
                        // as country_phone_code.
                        countryPhoneCode = dialCode;
                    }
                });
                break;

            case R.id.edit_profile_et_country:
                AppUtils.hideKeyboardFromFocus(this);

                picker.show(getSupportFragmentManager(), "Country_Code_Picker");

                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onCountrySelected(String name, String code, String dialCode, int flagDrawableResID) {
                        picker.dismiss();
                        // Only the country name is taken here; the dial code stays unchanged.
                        etCountry.setText(name);
                    }
                });
                break;

            case R.id.edit_profile_et_company_address:
                Bundle bundle = new Bundle();
                bundle.putString("address", AppUtils.emptyIfNull(etCompanyAddress.getText().toString()));
                // Empty or null coordinates fall back to "0.0" so that parseDouble gets a number
                // string.
                bundle.putDouble("latitude", Double.parseDouble(AppUtils.isNullOrEmpty(companyLat) ? "0.0" : companyLat));
                bundle.putDouble("longitude", Double.parseDouble(AppUtils.isNullOrEmpty(companyLng) ? "0.0" : companyLng));
                ActivityNavigator.navigateForResult(this, GetAddressActivity.class, 302, bundle);
                break;

            case R.id.edit_profile_btn_save:
                BaseApplication.getInstance().sendEvent("Edit Profile", "Save", "editProfile_save");

                // The network check comes before validation, so offline users see the connectivity
                // dialog and no field errors.
                if (AppUtils.isNetworkConnected(EditProfileActivity.this)) {
                    if (validateInputs()) {
                        saveProfile();
                    }
                } else {
                    AlertDialogHelper.AlertDialogBuilder alertDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(EditProfileActivity.this);
                    alertDialogBuilder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    alertDialogBuilder.build().show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // The stored profile is loaded before the views are set up, and populateFields runs after
        // setupViews so the stored values replace the detected defaults.
        mUserData = AppSettings.getUserData(this);
        setupViews();
        populateFields();
    }

}
