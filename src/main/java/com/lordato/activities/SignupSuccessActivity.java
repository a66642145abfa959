/*
 * Finishes sign-up by logging in again with the access token stored by SignUpActivity, then saving
 * the returned profile, map keys, map config, team id and dispatcher settings. While the login
 * runs, the first step's spinner shows. On success two timed steps follow, then the home screen
 * opens. On error the app returns to the splash screen.
 */
package com.lordato.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

public class SignupSuccessActivity extends BaseActivity {

    /**
     * Each step of the progress list has a spinner, replaced by an icon when the step is done.
     */
    private ProgressBar pbSignUpSuccess, pbSettingLandingPage, pbInitiating;
    private ImageView  ivSignUpSuccess,ivSettingLandingPage,ivInitiating;
    private TextView tvInitiating,tvSettingLandingPage;
    private UserData userData;

    /**
     * method to perform auto login with access token
     */

    private void loginWithAccessToken() {
        // Sends the stored access token, device token, app version and device type, and uses the
        // login response instead of the data saved during registration.
        RequestParams.RequestParamsBuilder requestBuilder = new RequestParams.RequestParamsBuilder();
        requestBuilder.add("access_token", AppSettings.getAccessToken(this));
        requestBuilder.add("device_token", AppSettings.getDeviceToken(this));
        requestBuilder.add("app_version", AppSettings.getAppVersionCode(this));
        requestBuilder.add("device_type", 6);
        RequestParams requestParams = requestBuilder.build();
        ApiClient.getApiInterface(this).accessTokenLogin(requestParams.getMap()).enqueue(new com.lordato.retrofit2.ApiCallback<UserData>(this,false,true) {
            @Override
            public void onError(ApiError error) {
                // The error is shown; the start screen then logs in with the stored token again
                // or offers the login.
                ActivityNavigator.openAndFinish(SignupSuccessActivity.this, SplashActivity.class, null);
            }

            @Override
            public void onSuccess(UserData data) {
                userData = data;
                AppSettings.setUserDetails(SignupSuccessActivity.this, userData);
                AppSettings.setAccessToken(SignupSuccessActivity.this, userData.getData().getAppAccessToken());
                AppSettings.setMapKeys(SignupSuccessActivity.this, userData.getData().getMap());
                AppSettings.setMapConfig(SignupSuccessActivity.this, userData.getData().getUserExtras().getMapConfig());
                // A user whose isDispatcher is 0 gets team id "0"; any other value takes the first
                // team id from the response.
                if (userData.getData().getIsDispatcher() == 0) {
                    AppSettings.setTeamId(SignupSuccessActivity.this, "0");
                } else {
                    AppSettings.setTeamId(SignupSuccessActivity.this, AppUtils.getFirstTeamId(userData));
                }
                AppSettings.setDispatcherKey(SignupSuccessActivity.this, userData.getData().getIsDispatcher());
                AppSettings.setDispatcherPermissions(SignupSuccessActivity.this, userData.getData().getDispatcherPermissions());
                // Marks step one done and starts step two before the timed steps run.
                pbSignUpSuccess.setVisibility(View.GONE);
                AppUtils.setAllVisibility(View.VISIBLE,ivSignUpSuccess,pbSettingLandingPage,tvSettingLandingPage);
                showHomeAfterDelay();
            }
        });
    }

    private void bindViews(){
        pbSignUpSuccess = findViewById(R.id.pbSignUpSuccess);
        pbSettingLandingPage = findViewById(R.id.pbSettingLandingPage);
        pbInitiating = findViewById(R.id.pbInitiating);

        ivSignUpSuccess = findViewById(R.id.ivSignUpSuccess);
        ivSettingLandingPage = findViewById(R.id.ivSettingLandingPage);
        ivInitiating = findViewById(R.id.ivInitiating);

        TextView tvSignUpSuccess = findViewById(R.id.tvSignUpSuccess);
        tvInitiating = findViewById(R.id.tvInitiating);
        tvSettingLandingPage = findViewById(R.id.tvSettingLandingPage);


        // Steps two and three start hidden; INVISIBLE keeps their layout space, so rows do not
        // shift when they appear.
        AppUtils.setAllVisibility(View.INVISIBLE,pbSettingLandingPage,pbInitiating);


    }

    /**
     * Both delays start at the same moment, so step three appears after 1 s and home opens after 2
     * s, one second later.
     */
    private void showHomeAfterDelay(){

        pbSettingLandingPage.postDelayed(new Runnable() {
            @Override
            public void run() {
                pbSettingLandingPage.setVisibility(View.GONE);
                AppUtils.setAllVisibility(View.VISIBLE,ivSettingLandingPage,pbInitiating,tvInitiating);
            }
        },1000);
        pbInitiating.postDelayed(new Runnable() {
            @Override
            public void run() {
                pbInitiating.setVisibility(View.GONE);
                AppUtils.setAllVisibility(View.VISIBLE,ivInitiating);
                // Forwards the extras this screen received, which SignUpActivity passed on from
                // its own intent.
                ActivityNavigator.openAndFinish(SignupSuccessActivity.this, HomeActivity.class, getIntent().getExtras());
            }
        },2000);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_sign);
        bindViews();
        loginWithAccessToken();
    }
}
