/*
 * Runs the launch screen: it sets up the API client, stores the launch extras, wires the views and
 * starts a background security-provider install. Unless a logged-in notification launch jumps
 * straight to NotificationsActivity, startup checks the network, then Play Services
 * (onPlayServicesAvailable), then the FCM token (onTokenReceived). With no stored access token the
 * login buttons slide in; otherwise an access-token login runs. A successful login either shows an
 * update popup or goes to saveUserSession, which opens AddCardActivity (through the geo lookup), a
 * trial-expired dialog or HomeActivity. isFirstTime and isPopShowing are shared between the login
 * callback, onResume and the popup buttons.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lordato.BaseApplication;
import com.lordato.fcm.FcmCallback;
import com.lordato.fcm.FcmManager;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.helpers.dialogs.ConfirmDialogHelper;
import com.lordato.locationlib.location.LocationFetcher;
import com.lordato.models.BaseModel;
import com.lordato.models.BranchData;
import com.lordato.models.UniversalPojo;
import com.lordato.models.UpdatePopup;
import com.lordato.models.getCountryCode.Data;
import com.lordato.models.getCountryCode.GetCountryCode;
import com.lordato.models.userdata.RuleDefination;
import com.lordato.models.userdata.RuleDefinationLocal;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.Features;
import com.lordato.prefs.TextFormatter;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.lordato.utility.plugin.Logger;
import com.wewe.manager.R;

import java.util.HashMap;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class is the implementation class of  "Splash screen" which  is out  "first screen"
 * from  where the app starts, this  screen has the tagline and
 * checks the login status of the user, if the user has already logged in the user is taken
 * to the task screen else the user has to sign up or log in to the app !
 *
 */
public class SplashActivity extends BaseActivity implements FcmCallback, View.OnClickListener {

    private static final String TAG = SplashActivity.class.getName();
    private static final int ANIMATION_DURATION = 700;
    private static final int BUTTON_ANIMATION_DURATION = 300;
    private static final float Y_DELTA = 0.1f;

    private LocationFetcher locationFetcher;

    // Views
    private TextView tvManagerApp;
    /**
     * llAccessTokenLogin is the progress row shown while the stored token is checked; llButtons
     * holds the login controls animated in when there is no usable session.
     */
    private LinearLayout llButtons, llAccessTokenLogin;

    /**
     * isFirstTime stays true until a login answer needs an update popup; isPopShowing keeps a
     * second update dialog from opening on top of the first.
     */
    private boolean isFirstTime, isPopShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ApiClient.initialize();
        AppSettings.setHippoBundle(getIntent().getExtras());
        initViews();
        isFirstTime = true;
        installSecurityProvider();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only runs once the login callback has cleared isFirstTime for an update popup, so
        // returning to the screen (for example from the store page) shows the popup again if the
        // installed version is still older.
        if (!isFirstTime) {
            UserData userData = AppSettings.getUserData(this);
            // A stored token counts as present only if something is left after removing the
            // "Bearer " prefix.
            if (userData != null && !AppSettings.getAccessToken(this).replace("Bearer ", "").isEmpty()) {
                UpdatePopup updatePopup = userData.getData().getUpdateAppPopUp().getUpdatePopup();
                if (updatePopup != null && updatePopup.getCurrentVersion() != 0 &&
                        updatePopup.getCurrentVersion() > AppSettings.getAppVersionCode(this)) {
                    showUpdatePopup(updatePopup, userData);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The deep-link session is started from onStart with the launch intent's data, so the
        // referral data is read on every start of this screen.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    BranchData branchData = new Gson().fromJson(referringParams.toString(), BranchData.class);
                    Logger.info("BRANCH SDK :: ", referringParams.toString() + " ");
                    // Referral data is stored only when both medium and source came back; anything
                    // less is ignored.
                    if (branchData != null && branchData.getMedium() != null && branchData.getSource() != null) {
                        AppSettings.setBranchData(SplashActivity.this, branchData);
                        Logger.debug(TAG, "Dependency updated" + branchData.toString());
                    }
                } else {
                    Logger.info("BRANCH SDK :: ", error.getMessage());
                }
            }
        }, getIntent().getData(), this);
    }

    @Override
    public void onBackPressed() {
        // Closes this activity and every one below it in the task, so back exits the app rather
        // than returning to an earlier screen.
        finishAffinity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_btn_login:
                ActivityNavigator.startActivity(this, LoginActivity.class);
                break;

            case R.id.splash_btn_signup:
                openSignUp();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTokenReceived(final String deviceToken) {
        // The token callback is posted to the UI thread because the views are changed here,
        // whichever thread delivers the token.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppSettings.setDeviceToken(SplashActivity.this, deviceToken);
                // With no usable stored token the progress row is hidden and the buttons appear
                // after a 300 ms pause; otherwise the row stays visible while the token login
                // runs.
                if (AppSettings.getAccessToken(SplashActivity.this).replace("Bearer ", "").isEmpty()) {
                    llAccessTokenLogin.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showButtonsDelayed();
                        }
                    }, BUTTON_ANIMATION_DURATION);
                } else {
                    llAccessTokenLogin.setVisibility(View.VISIBLE);
                    requestAccessTokenLogin();
                }
            }
        });
    }

    @Override
    public void onPlayServicesAvailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The token fetch reports back to onTokenReceived on this activity.
                FcmManager.fetchToken(SplashActivity.this, SplashActivity.this);
            }
        });
    }

    // 1. Initialize the Views
    private void initViews() {
        tvManagerApp = findViewById(R.id.splash_tv_manager);
        llAccessTokenLogin = findViewById(R.id.splash_ll_progress);
        llButtons = findViewById(R.id.splash_ll_buttons);

        Button btnLogin = findViewById(R.id.splash_btn_login);
        Button btnSignUp = findViewById(R.id.splash_btn_signup);
        // Sign-up is reached through the link text built in setupSignUpLink, so the sign-up button
        // stays hidden.
        btnSignUp.setVisibility(View.GONE);
        btnLogin.setVisibility(View.VISIBLE);
        //setup view changes
        btnLogin.setBackgroundResource(R.drawable.primary_to_dark_selector);
        btnLogin.setTextColor(ContextCompat.getColor(this, R.color.white_100));
        //setup font if needed
        ViewUtils.setTextViewFont(this, 0, tvManagerApp);
        ViewUtils.setButtonFont(this, 0, btnLogin);
        // Both buttons route to onClick, which tells them apart by view id.
        AppUtils.setAllOnClickListeners(this, btnLogin, btnSignUp);
        // open the notifications directly when launched from a notification while logged in
        Bundle bundle = getIntent().getExtras();
        // The notification shortcut needs the "from" extra to equal from_notification in any
        // letter case and a non-empty stored token; in that case the FCM check and token login are
        // skipped entirely.
        if (bundle != null && bundle.getString("from") != null && bundle.getString("from").equalsIgnoreCase("from_notification") &&
                !AppSettings.getAccessToken(this).replace("Bearer ", "").isEmpty()) {
            Bundle bnd = new Bundle();
            // Only the task id is forwarded, and "from" is rewritten to from_splash so the
            // notifications screen can tell where it was opened from.
            bnd.putString("task_id", bundle.getString("task_id"));
            bnd.putString("from", "from_splash");
            Intent intent = new Intent(this, NotificationsActivity.class);
            intent.putExtra("calling_activity", true);
            intent.putExtras(bnd);
            startActivity(intent);
        } else {
            checkPlayServicesAndFcm();
        }
        // The sign-up link is rebuilt on each call; because it starts with setText, a retry from
        // the snackbar does not duplicate the text.
        setupSignUpLink();

    }


    /**
     * Sends the stored token together with the FCM device token, so it must run after
     * onTokenReceived has saved that device token.
     */
    private void requestAccessTokenLogin() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("device_token", AppSettings.getDeviceToken(this));
        builder.add("app_version", AppSettings.getAppVersionCode(this));
        builder.add("device_type", 6);
        RequestParams params = builder.build();
        ApiClient.getApiService(this).accessTokenLogin(params.getMap()).enqueue(new ApiCallback<UserData>(this, false, true) {
            @Override
            public void onFailure(ApiError error) {
                // On any failure the progress row is hidden and the user is left with the normal
                // login buttons.
                llAccessTokenLogin.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showButtonsDelayed();
                    }
                }, BUTTON_ANIMATION_DURATION);
            }

            @Override
            public void onSuccess(UserData data) {
                UpdatePopup updatePopup = data.getData().getUpdateAppPopUp().getUpdatePopup();
                // The update check needs a non-zero server version above the installed version
                // code: a server value of 45 against an installed 42 opens the popup, while 42
                // against 42 goes straight to saveUserSession.
                if (updatePopup != null && updatePopup.getCurrentVersion() != 0 &&
                        updatePopup.getCurrentVersion() > AppSettings.getAppVersionCode(SplashActivity.this)) {
                    // A forced update never reaches saveUserSession. An optional one saves the
                    // session only after the user taps cancel. The answer is kept as the saved
                    // user data, which onResume re-checks.
                    isFirstTime = false;
                    AppSettings.setUserDetails(SplashActivity.this, data);
                    showUpdatePopup(updatePopup, data);
                } else {
                    saveUserSession(data);
                }
                // Crash reporting is tagged with the user in both branches, whether or not an
                // update popup was shown.
                reportUserToCrashlytics(data);
            }
        });
    }

    // 2. Check the network, then Play Services and FCM
    private void checkPlayServicesAndFcm() {
        if (AppUtils.isNetworkConnected(this)) {
            FcmManager.checkPlayServices(this, this);
        } else {
            showNoInternetSnackbar();
        }
    }

    /**
     * Sends the detected country and continent codes as one nested ipconfig JSON object, together
     * with the access token.
     */
    private void checkSkipCardInRegion(String continentCode, String countryCode) {
        JSONObject ipconfig = new JSONObject();
        try {
            ipconfig.put("country_code", countryCode);
            Logger.debug("country_code" , countryCode);
            ipconfig.put("continent_code", continentCode);
            Logger.debug("continent_code" , continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("ipconfig", ipconfig);
        RequestParams params = builder.build();
        ApiClient.getApiService(this).checkSkipCardInRegionManager(params.getMap()).enqueue(new ApiCallback<BaseModel>(this, false, true) {

            @Override
            public void onSuccess(BaseModel model) {
                UniversalPojo response = model.toResponseModel(UniversalPojo.class);
                // The skip option is offered only when the answer parses and says the card may be
                // skipped; a null answer opens the card screen without it.
                openAddCard(response != null && response.isSkipCard());
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    /*=========================================HELPERS======================================*/
    // Show snackbar if the internet connection is not available
    private void showNoInternetSnackbar() {
        try {
            // The snackbar stays up until Retry is tapped; Retry dismisses it and runs initViews
            // again, which repeats the notification and network checks.
            final Snackbar mSnackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                    getString(R.string.not_connected_to_internet_text), Snackbar.LENGTH_INDEFINITE);
            mSnackbar.setAction(getString(R.string.retry_text), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnackbar.dismiss();
                    initViews();
                }
            });
            View mView = mSnackbar.getView();
            mSnackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
            TextView mTextView = mView.findViewById(R.id.snackbar_text);
            mTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            ViewUtils.setTextViewFont(this, 3, mTextView);
            mView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg_color));
            mSnackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Install the security provider update from Play services
    private void installSecurityProvider() {
        try {
            // The install is asynchronous and both outcomes are only logged, so startup never
            // waits for it.
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Log.e(TAG, "onProviderInstalled");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                    Log.e(TAG, "onProvideInstallFailed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // If user has logged in save all the user related info to the local sharepref
    private void saveUserSession(UserData data) {

        RuleDefinationLocal rulDef = new RuleDefinationLocal();

        HashMap<Integer, RuleDefination> hasMapActionType = new HashMap<>();


        // Rules are keyed by action type; if two rules share an action type, the later one in the
        // list replaces the earlier.
        if (data.getData().getRuleDefinition() != null) {
            for (int i = 0; i < data.getData().getRuleDefinition().size(); i++) {
                hasMapActionType.put(data.getData().getRuleDefinition().get(i).getActionType(), data.getData().getRuleDefinition().get(i));
            }
            rulDef.setMapActionType(hasMapActionType);
        }

        // The rule map is stored only when at least one rule was present.
        if (rulDef.getMapActionType() != null && rulDef.getMapActionType().size() > 0) {
            AppSettings.setActionType(this, rulDef);
        }

        AppSettings.setAccessToken(this, data.getData().getAppAccessToken());
        AppSettings.setUserDetails(this, data);
        AppSettings.setMapKeys(this, data.getData().getMap());
        AppSettings.setMapConfig(this, data.getData().getUserExtras().getMapConfig());
        String message;

        // An isDispatcher value of 0 stores team id "0" and picks the admin trial message; any
        // other value stores the first team id from the user data and the manager trial message.
        if (data.getData().getIsDispatcher() == 0) {
            AppSettings.setTeamId(this, "0");
            message = getString(R.string.admin_trail_period_expired);

        } else {
            AppSettings.setTeamId(this, AppUtils.getFirstTeamId(data));
            message = getString(R.string.manager_trail_period_expired);
        }
        AppSettings.setDispatcherKey(this, data.getData().getIsDispatcher());
        AppSettings.setDispatcherPermissions(this, data.getData().getDispatcherPermissions());
        Bundle bundle = new Bundle();
        bundle.putInt("last_tab", 0);
        // The card route needs both the card-popup flag and skipAddCard; it continues through
        // fetchCountryCode, then checkSkipCardInRegion, then openAddCard.
        if (data.getData().getBillingPopup().isShowCardPopup() && data.getData().isSkipAddCard()) {
            fetchCountryCode();
        } else {
            // The trial-expired dialog replaces the home screen, and its OK button hands over to
            // TextFormatter.onTrialExpired.
            if (data.getData().getBillingPopup().isShowBillingPopup()) {
                AlertDialogHelper.AlertDialogBuilder alertDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setButtonText(R.string.ok_text);
                alertDialogBuilder.setListener(new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onButtonClick() {
                        TextFormatter.getInstance().onTrialExpired(SplashActivity.this);
                    }
                });
                alertDialogBuilder.build().show();
            } else {
                // The last_tab bundle is only used on this route, and opens the home screen on its
                // first tab.
                ActivityNavigator.startActivityWithBundle(this, HomeActivity.class, bundle);
            }
        }
    }

    // open the add card screen, telling it whether the card can be skipped
    private void openAddCard(boolean showSkipCard) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("skip_card_option", showSkipCard);
        ActivityNavigator.startActivityWithBundle(this, AddCardActivity.class, bundle);
    }

    //open the sign up screen if the user has not signed up yet
    private void openSignUp() {
        BaseApplication.getInstance().trackEvent("Onboarding", "Signup Clicked", "onboarding");
        ActivityNavigator.startActivity(this, SignUpActivity.class);
    }

    /**
     * Returns early when reporting is turned off or the login answer has no data.
     */
    private void reportUserToCrashlytics(UserData userData) {
        if (!Features.isCrashlyticsEnabled() || userData == null || userData.getData() == null) {
            return;
        }
        int userId = userData.getData().getUserId();
        // When isDispatcher is 1 the dispatcher user id replaces the plain user id: user id 17
        // with dispatcher id 9 is reported as "9".
        if (userData.getData().getIsDispatcher() == 1) {
            userId = userData.getData().getDispatcherUserId();
        }
        // Any exception from the reporting calls is swallowed, so reporting can never interrupt
        // the login flow.
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setUserId(userId + "");
            crashlytics.setCustomKey("Email", AppUtils.emptyIfNull(userData.getData().getEmail()));
            crashlytics.setCustomKey("Username", AppUtils.emptyIfNull(userData.getData().getUsername()));
        } catch (Exception e) {
            // Something went wrong
        }
    }

    private void setupSignUpLink() {
        // Extract string from strings.xml file
        final String signUp = getString(R.string.Sign_up);

        // Create a new ClickableSpan
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openSignUp();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Remove the default blue underlined text.
                ds.setUnderlineText(false);
            }
        };
        // Create a SpannableString object.
        SpannableString spannableString = new SpannableString(signUp);

        // Attach the ClickableSpan to the whole string.
        spannableString.setSpan(clickableSpan, 0, signUp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Lastly, assign the text to the target TextView.
        TextView tv_signup_link = findViewById(R.id.tvSignUp);
        tv_signup_link.setText(getString(R.string.Dont_have_an_account));
        tv_signup_link.append(" ");
        tv_signup_link.append(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv_signup_link.setMovementMethod(LinkMovementMethod.getInstance());
        // Prevent the TextView losing it's highlight when clicked.
        tv_signup_link.setHighlightColor(0);
    }

    private void showUpdatePopup(UpdatePopup updatePopup, final UserData data) {
        // A second request while a dialog is open is dropped; the flag is cleared only by one of
        // the dialog's buttons.
        if (isPopShowing)
            return;
        isPopShowing = true;
        final String title = updatePopup.getTitle();
        final String message = updatePopup.getText();
        final String appUrl = updatePopup.getAppUrl();
        // A forced update offers only the update button, which opens the store URL and never
        // reaches saveUserSession, so the user cannot continue into the app from here.
        if (updatePopup.isForceUpdate()) {
            AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
            builder.setPurpose(602);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setButtonText(R.string.update_text);
            builder.setListener(new AlertDialogHelper.DialogListener() {
                @Override
                public void onButtonClick() {
                    AppUtils.openUrl(SplashActivity.this, appUrl);
                    isPopShowing = false;
                }
            });
            builder.build().show();
        } else {
            ConfirmDialogHelper.ConfirmDialogBuilder builder = new ConfirmDialogHelper.ConfirmDialogBuilder(this);
            builder.setPurpose(601);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.update_text);
            builder.setNegativeButton(R.string.cancel_text);
            builder.setCallback(new ConfirmDialogHelper.ConfirmDialogCallback() {
                @Override
                public void onPositiveClick() {
                    AppUtils.openUrl(SplashActivity.this, appUrl);
                    isPopShowing = false;
                }

                @Override
                public void onNegativeClick() {
                    saveUserSession(data);
                    isPopShowing = false;
                }
            });
            builder.build().show();
        }

    }

    /*===========================================ANIMATIONS==================================*/
    private void showButtonsDelayed() {
        // If posting to the UI thread throws, the buttons are simply made visible without the
        // animation.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateViewIn(llButtons);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            llButtons.setVisibility(View.VISIBLE);
        }
    }

    private void animateViewIn(View view) {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up_slow);
        // The view is made visible right after the animation starts, so it slides in rather than
        // appearing before the animation.
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /*============================================API===========================================*/
    private void fetchCountryCode() {
        // The lookup result is copied into a GetCountryCode, and its continent and country codes
        // are passed on to checkSkipCardInRegion.
        ApiClient.getGeoService().getCountryCode().enqueue(new ApiCallback<BaseModel>(this, false, true) {
            @Override
            public void onSuccess(BaseModel model) {
                GetCountryCode getCountryCode = new GetCountryCode();
                getCountryCode.setData(model.toResponseModel(Data.class));
                getCountryCode.setGeo(model.getGeo());
                getCountryCode.setOriginal(model.getOriginal());

                String continentCode = getCountryCode.getData().getContinentCode();
                String countryCode = getCountryCode.getData().getCountryCode();
                checkSkipCardInRegion(continentCode, countryCode);
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }


}
