/*
 * Shows the signed-in user's profile and settings from locally stored user data, then refreshes
 * that data with a token login request to the server and redraws the screen. onCreate binds the
 * views, loads the stored copy into userData and starts the request. onResume rereads the stored
 * copy and redraws it each time the screen comes back into view. The request's success handler
 * saves the returned user data, access token, team id and dispatcher fields before redrawing.
 * showProfile reads the userData field and the bound views, so bindViews must run and a stored
 * profile must exist before any redraw.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordato.BaseApplication;
import com.lordato.enums.Language;
import com.lordato.helpers.AppUtils;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.TextFormatter;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

public class ProfileDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvName, tvPhone, tvEmail, tvCompanyName, tvCompanyAddress, tvCountry, tvUserId, tvSetAgentText,
            tvDefaultLanguage, tvDisplayImage, tvDistanceUnit;
    /**
     * Shared by onCreate, onResume, the request callback and showProfile, and replaced as a whole
     * each time; showProfile always draws whichever copy was assigned last.
     */
    private UserData userData;

    // Refreshes the stored profile from the server; the profile is shown again whether the call succeeds or fails.
    private void loadProfileFromServer() {
        // The request carries the stored access token, device token and app version, so it only
        // works after a token has been saved.
        RequestParams params = new RequestParams.
                RequestParamsBuilder().
                add("access_token", AppSettings.getAccessToken(this)).
                add("device_token", AppSettings.getDeviceToken(this)).
                add("app_version", AppSettings.getAppVersionCode(this)).
                add("device_type", 6).
                build();

        ApiClient.getInstance(this)
                .accessTokenLogin(params.getMap())
                .enqueue(new ApiCallback<UserData>(this, true, true) {
                    @Override
                    public void onSuccess(UserData userData) {
                        // Assigned before showProfile runs below, because showProfile reads this
                        // field rather than the callback argument.
                        ProfileDetailsActivity.this.userData = userData;
                        AppSettings.setUserDetails(ProfileDetailsActivity.this, userData);

                        // The token returned by the server replaces the stored one, so later
                        // requests send the new token.
                        AppSettings.setAccessToken(ProfileDetailsActivity.this,
                                ProfileDetailsActivity.this.userData.getData().getAppAccessToken());
                        // A dispatcher flag of 0 stores team id "0". Any other value stores the
                        // first team id that AppUtils finds in the returned data.
                        if (ProfileDetailsActivity.this.userData.getData().getIsDispatcher() == 0) {
                            AppSettings.setTeamId(ProfileDetailsActivity.this, "0");
                        } else {
                            AppSettings.setTeamId(ProfileDetailsActivity.this, AppUtils.getFirstTeamId(ProfileDetailsActivity.this.userData));
                        }
                        AppSettings.setDispatcherKey(ProfileDetailsActivity.this, ProfileDetailsActivity.this.userData.getData().getIsDispatcher());
                        AppSettings.setDispatcherPermissions(ProfileDetailsActivity.this, ProfileDetailsActivity.this.userData.getData().getDispatcherPermissions());

                        showProfile();
                    }
                    @Override
                    public void onFailure(ApiError error) {
                        // On failure the screen is redrawn from whatever userData already holds,
                        // which is the stored copy loaded in onCreate or onResume.
                        showProfile();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        // onCreate does not draw this copy itself. onResume, which runs right after onCreate,
        // draws it before the server reply arrives.
        userData = AppSettings.getUserData(this);

        bindViews();

        loadProfileFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().trackScreen(this.getClass().getSimpleName());
        userData = AppSettings.getUserData(this);

        showProfile();
    }

    private void bindViews() {

        LinearLayout llBack = findViewById(R.id.view_profile_ll_back);
        Button btnEdit = findViewById(R.id.view_profile_btn_edit);
        Button btnChangePassword = findViewById(R.id.view_profile_btn_change_password);
        Button btnSettingsEdit = findViewById(R.id.view_settings_btn_edit);
        tvName = findViewById(R.id.view_profile_tv_name);
        tvPhone = findViewById(R.id.view_profile_tv_phone);
        tvEmail = findViewById(R.id.view_profile_tv_email);
        tvCompanyName = findViewById(R.id.view_profile_tv_company_name);
        tvCompanyAddress = findViewById(R.id.view_profile_tv_company_address);
        tvCountry = findViewById(R.id.view_profile_tv_country);
        tvUserId = findViewById(R.id.view_profile_tv_user_id);
        tvDisplayImage = findViewById(R.id.view_settings_tv_display_image);
        tvSetAgentText = findViewById(R.id.view_settings_tv_set_agent);
        tvDefaultLanguage = findViewById(R.id.view_settings_tv_language);
        tvDistanceUnit = findViewById(R.id.view_settings_tv_distance_unit);

        // All four clickable views report to this activity, and onClick tells them apart by view
        // id.
        AppUtils.setAllOnClickListeners(this, llBack, btnEdit, btnChangePassword, btnSettingsEdit);
    }

    private void showProfile() {
        // First and last name are joined with one space, so an empty last name leaves a trailing
        // space.
        tvName.setText(userData.getData().getFirstName() + " " + userData.getData().getLastName());
        tvPhone.setText(userData.getData().getPhone());
        tvEmail.setText(userData.getData().getEmail());
        tvCompanyName.setText(userData.getData().getCompanyName());
        tvCompanyAddress.setText(userData.getData().getCompanyAddress());
        if (userData.getData().getCountry() != null) {
            // Concatenating with "" turns the country value into text. A null country shows "-"
            // instead.
            tvCountry.setText("" + userData.getData().getCountry());
        } else {
            tvCountry.setText("-");
        }
        // The same concatenation turns the user id into text for the TextView.
        tvUserId.setText("" + userData.getData().getUserId());
        tvSetAgentText.setText(userData.getData().getCallFleetAs());

        // The unit string is compared to "km" ignoring case. A match picks index 1 of the
        // distance_unit array and anything else picks index 0, so "KM" gives index 1 and "mi"
        // gives index 0.
        final boolean useKilometres = userData.getData().getDistanceIn().equalsIgnoreCase("km");
        tvDistanceUnit.setText((getResources().getStringArray(R.array.distance_unit))[useKilometres ? 1 : 0]);

        final String lang = userData.getData().getLanguage();
        // The stored language code is mapped to a Language constant, and that constant's native
        // name is shown.
        final Language language = Language.fromCode(lang);
        tvDefaultLanguage.setText(language.nativeName);

        // When both image flags are 0, "-" is shown. When only the company flag is 0, the
        // formatted agent string is shown, and when only the driver flag is 0, the company
        // settings string is shown. When both flags are nonzero, no branch runs and the view keeps
        // its earlier text.
        if (userData.getData().getIsCompanyImageView() == 0 && userData.getData().getIsDriverImageView() == 0) {
            tvDisplayImage.setText("-");
        } else if (userData.getData().getIsCompanyImageView() == 0) {
            tvDisplayImage.setText(TextFormatter.format(this, getString(R.string.agent), true, true));
        } else if (userData.getData().getIsDriverImageView() == 0) {
            tvDisplayImage.setText(getString(R.string.company_settings));
        }
    }

    @Override
    public void onClick(View view) {
        // Each handled id records an analytics event before it acts. Back closes this screen, and
        // the other three open a new screen on top of it. Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.view_profile_ll_back:
                BaseApplication.getInstance().trackEvent("Profile", "Back Click", "profile_back");
                finish();
                break;

            case R.id.view_profile_btn_edit:
                BaseApplication.getInstance().trackEvent("Profile", "Edit Click", "profile_edit");
                startActivity(new Intent(this, EditProfileActivity.class));
                break;

            case R.id.view_settings_btn_edit:
                BaseApplication.getInstance().trackEvent("Setting", "Edit Click", "setting_edit");
                startActivity(new Intent(this, EditSettingsActivity.class));
                break;

            case R.id.view_profile_btn_change_password:
                BaseApplication.getInstance().trackEvent("Profile", "Change Password", "profile_changePassword");
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

}
