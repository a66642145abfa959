/*
 * Shows the logged-in user's settings, first from the user data stored in AppSettings and then
 * from a fresh access-token login. onCreate fills the views from stored data right after
 * enqueueing the login. On success the response replaces the stored user details, token, team id
 * and dispatcher settings, and the views are filled again; on error they are filled again from the
 * same data. The edit and support buttons hand off to another screen and to a support email.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordato.BaseApplication;
import com.lordato.helpers.AppUtils;
import com.lordato.enums.Language;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

/**
 * Show the settings page
 * of the logged-in user
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSetAgentText;
    private TextView tvDistanceUnit;
    private TextView tvDefaultLanguage;
    private UserData mUserData;
    private TextView tvDisplayImage;
    /**
     * Taken from the layout in initViews, before populateSettings can overwrite the view, so the
     * last display-image case can put it back.
     */
    private CharSequence mDefaultDisplayImageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_settings);
        mUserData = AppSettings.getUserData(this);
        initViews();
        loginWithAccessToken();
        populateSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen tracking runs on every resume, not only on creation.
        BaseApplication.getInstance().trackScreen(getClass().getSimpleName());
    }

    /**
     * Logs in with the saved access token, device token and app version to refresh the user data.
     * Both callback paths call populateSettings, so the views are filled whatever the outcome.
     */
    private void loginWithAccessToken() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("device_token", AppSettings.getDeviceToken(this));
        builder.add("app_version", AppSettings.getAppVersionCode(this));
        builder.add("device_type", 6);
        RequestParams params = builder.build();
        ApiClient.getInstance(this).accessTokenLogin(params.getMap()).enqueue(new ApiCallback<UserData>(this, true, true) {
            @Override
            public void onSuccess(UserData result) {
                mUserData = result;
                AppSettings.setUserDetails(SettingsActivity.this, mUserData);
                // The token in the response replaces the stored one, so later requests use it.
                AppSettings.setAccessToken(SettingsActivity.this, mUserData.getData().getAppAccessToken());
                // A dispatcher flag of 0 stores the team id "0"; any other value stores the first
                // team id from the user data.
                if (mUserData.getData().getIsDispatcher() == 0) {
                    AppSettings.setTeamId(SettingsActivity.this, "0");
                } else {
                    AppSettings.setTeamId(SettingsActivity.this, AppUtils.getFirstTeamId(mUserData));
                }
                AppSettings.setDispatcherKey(SettingsActivity.this, mUserData.getData().getIsDispatcher());
                AppSettings.setDispatcherPermissions(SettingsActivity.this, mUserData.getData().getDispatcherPermissions());
                populateSettings();
            }

            @Override
            public void onError(ApiError error) {
                populateSettings();
            }

        });
    }

    /**
     * initViews of settings page
     */
    private void initViews() {
        LinearLayout llBack = findViewById(R.id.view_settings_ll_back);
        Button btnEdit = findViewById(R.id.view_settings_btn_edit);
        Button btnEmail = findViewById(R.id.view_settings_btn_email_support);

        tvDisplayImage = findViewById(R.id.view_settings_tv_display_image);
        mDefaultDisplayImageText = tvDisplayImage.getText();

        tvSetAgentText = findViewById(R.id.view_settings_tv_set_agent);
        tvDefaultLanguage = findViewById(R.id.view_settings_tv_language);
        tvDistanceUnit = findViewById(R.id.view_settings_tv_distance_unit);
        AppUtils.setAllOnClickListeners(this, llBack, btnEdit, btnEmail);

    }

    /**
     * populate values in ui
     */
    private void populateSettings() {
        tvSetAgentText.setText(mUserData.getData().getCallFleetAs());
        // A distance unit of "km", in any letter case, picks index 1 of the distance_unit array;
        // any other value picks index 0.
        tvDistanceUnit.setText(getResources().getStringArray(R.array.distance_unit)[mUserData.getData().getDistanceIn().equalsIgnoreCase("km") ? 1 : 0]);
        tvDefaultLanguage.setText(Language.fromCode(mUserData.getData().getLanguage()).nativeName);
        // Both flags 0 shows "-". Only the company flag 0 shows the agent label. Only the driver
        // flag 0 shows company settings. Both non-zero shows the layout's original text.
        if (mUserData.getData().getIsCompanyImageView() == 0 && mUserData.getData().getIsDriverImageView() == 0) {
            tvDisplayImage.setText("-");
        } else if (mUserData.getData().getIsCompanyImageView() == 0) {
            tvDisplayImage.setText(TextFormatter.formatLabel(this, getString(R.string.agent), true, true));
        } else if (mUserData.getData().getIsDriverImageView() == 0) {
            tvDisplayImage.setText(getString(R.string.company_settings));
        } else {
            tvDisplayImage.setText(mDefaultDisplayImageText);
        }

    }

    /**
     * Each button first records an analytics event. The edit button opens EditSettingsActivity on
     * top of this screen, while back finishes it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_settings_ll_back) {
            BaseApplication.getInstance().trackEvent("Setting", "Back Click", "setting_back");
            finish();
        } else if (v.getId() == R.id.view_settings_btn_edit) {
            BaseApplication.getInstance().trackEvent("Setting", "Edit Click", "setting_edit");

            Intent intent = new Intent(this, EditSettingsActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.view_settings_btn_email_support) {
            BaseApplication.getInstance().trackEvent("More","Support Click", "more_support");
            AppUtils.sendSupportEmail(this);
        }
    }

}
