/*
 * Signs a manager in by posting the validated email and password to the login API. The response
 * either raises an update prompt or goes straight to onLoginSuccess, which stores the session in
 * AppSettings and picks one of three routes: a geo lookup chained into a region check that opens
 * the add-card screen, a trial-expired alert whose button logs out, or the home screen. One
 * loading dialog, opened by login(), stays up across these asynchronous calls and is dismissed on
 * each final path or error. Non-live builds also show a server label that opens a picker for
 * switching the API server.
 */
package com.lordato.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.helpers.dialogs.ConfirmDialogHelper;
import com.lordato.helpers.dialogs.LoadingDialog;
import com.lordato.models.BaseModel;
import com.lordato.models.UniversalPojo;
import com.lordato.models.UpdatePopup;
import com.lordato.models.getCountryCode.Data;
import com.lordato.models.getCountryCode.GetCountryCode;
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
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the login button, the server label, the forgot-password link
 * and the back row, all registered in initViews and told apart by view id in onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private MaterialEditText etEmail, etPassword;
    private TextView tvServer, tvVersionName;
    /**
     * Starts false, so the first tap on the password field reveals the text and the next tap masks
     * it again.
     */
    private boolean isPasswordShowing = false;


    /**
     * A forced update shows a single-button alert that can only open the app URL, so login never
     * continues from it. An optional update offers Cancel, which resumes onLoginSuccess with the
     * same userData. The caller has already dismissed the loading dialog. Request codes 602 and
     * 601 tag the two dialog kinds.
     */
    private void showUpdateDialog(final UpdatePopup updatePopup, final UserData userData) {
        final String title = updatePopup.getTitle();
        final String text = updatePopup.getText();
        final String appUrl = updatePopup.getAppUrl();
        if (updatePopup.isForceUpdate()) {
            AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
            builder.setRequestCode(602);
            builder.setTitle(title);
            builder.setMessage(text);
            builder.setButtonText(R.string.update_text);
            builder.setListener(new AlertDialogHelper.DialogListener() {
                @Override
                public void onButtonClick() {
                    AppUtils.openUrl(LoginActivity.this, appUrl);
                }
            });
            builder.build().show();
        } else {
            ConfirmDialogHelper.ConfirmDialogBuilder confirmBuilder = new ConfirmDialogHelper.ConfirmDialogBuilder(this);
            confirmBuilder.setRequestCode(601);
            confirmBuilder.setTitle(title);
            confirmBuilder.setMessage(text);
            confirmBuilder.setPositiveButton(R.string.update_text);
            confirmBuilder.setNegativeButton(R.string.cancel_text);
            confirmBuilder.setCallback(new ConfirmDialogHelper.ConfirmDialogCallback() {
                @Override
                public void onPositiveClick() {
                    AppUtils.openUrl(LoginActivity.this, appUrl);
                }

                @Override
                public void onNegativeClick() {
                    onLoginSuccess(userData);
                }
            });
            confirmBuilder.build().show();
        }
    }

    /**
     * Sends the country and continent codes as an "ipconfig" JSON object, together with the access
     * token that onLoginSuccess stored just before. The skip-card flag in the response decides
     * whether AddCardActivity offers a skip option.
     */
    private void checkSkipCardInRegion(String continentCode, String countryCode) {
        JSONObject skipcard = new JSONObject();
        try {
            skipcard.put("country_code", countryCode);
            Logger.log("country_code", countryCode);
            skipcard.put("continent_code", continentCode);
            Logger.log("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestParams params;
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("ipconfig", skipcard);
        params = builder.build();

        ApiClient.getApiService(this).checkSkipCardInRegionManager(params.getMap()).enqueue(new ApiCallback<BaseModel>(this, Boolean.FALSE, Boolean.TRUE) {
            @Override
            public void onSuccess(BaseModel model) {
                UniversalPojo universalPojo = model.toResponseModel(UniversalPojo.class);
                // If the response does not parse into UniversalPojo, this passes false, so the
                // add-card screen opens without the skip option.
                openAddCard(universalPojo != null && universalPojo.isSkipCard());
                // The loading dialog shown in login() stays up through the geo lookup and this
                // call, and is dismissed here or when either request fails.
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(ApiError error) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Runs only from the card-popup branch of onLoginSuccess. The geo response is wrapped into
     * GetCountryCode, and its continent and country codes feed checkSkipCardInRegion, so the two
     * requests run strictly one after the other.
     */
    private void fetchCountryCode() {
        ApiClient.getGeoService().getCountryCode().enqueue(new ApiCallback<BaseModel>(this, Boolean.FALSE, Boolean.TRUE) {
            @Override
            public void onSuccess(BaseModel model) {
                GetCountryCode countryCode = new GetCountryCode();
                countryCode.setData(model.toResponseModel(Data.class));
                countryCode.setGeo(model.getGeo());
                countryCode.setOriginal(model.getOriginal());

                String ccode = countryCode.getData().getContinentCode();
                String ccountryCode = countryCode.getData().getCountryCode();

                checkSkipCardInRegion(ccode, ccountryCode);
            }

            @Override
            public void onError(ApiError error) {
                LoadingDialog.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();

    }

    private void initViews() {
        tvServer = findViewById(R.id.login_tv_server);
        tvVersionName = findViewById(R.id.login_tv_version);
        etEmail = findViewById(R.id.login_et_email);
        etPassword = findViewById(R.id.login_et_password);
        // The keyboard's Done action is labelled "log in", and the listener below treats it as a
        // submit.
        etPassword.setImeActionLabel(getString(R.string.log_in), EditorInfo.IME_ACTION_DONE);
        Button btnLogin = findViewById(R.id.login_btn_login);
        tvVersionName.setText(AppUtils.getVersion());

        // Done runs the same validate-then-login path as the button. It returns true even when
        // validation fails, so the action is consumed either way. Any other action returns false
        // and keeps its default handling.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateInputs()) {
                        login();
                    }
                    return true;
                }
                return false;
            }
        });
        AppUtils.setAllOnClickListeners(this, btnLogin, tvServer, findViewById(R.id.login_tv_forget_password), findViewById(R.id.login_ll_back));
        ViewUtils.setEditTextFont(this, 3, etEmail, etPassword);
        ViewUtils.setButtonFont(this, 0, btnLogin);
        setupPasswordToggle();
        // Must run after tvServer and tvVersionName are assigned above, since it changes their
        // visibility and text.
        updateServerLabel();
        hideSignUpButton();


    }

    /**
     * Short-circuits, so the password is not checked while the email is invalid.
     */
    private boolean validateInputs() {
        return getValidator().isValidEmail(etEmail) && getValidator().isValidPassword(etPassword);
    }

    /**
     * The access token is saved first because checkSkipCardInRegion later reads it back from
     * AppSettings. User details, rule definitions, map keys and config, team id and dispatcher
     * data are all saved before any route is chosen.
     */
    private void onLoginSuccess(UserData userData) {
        AppSettings.setAccessToken(this, userData.getData().getAppAccessToken());
        AppSettings.setUserDetails(this, userData);

        // Rules are keyed by action type, so duplicates keep the last rule in list order. For
        // example, two rules with action type A leave only the second one stored under A.
        HashMap mapActionType = new HashMap<>();
        RuleDefinationLocal ruleDefinationLocal = new RuleDefinationLocal();

        if (userData.getData().getRuleDefinition() != null) {
            for (int i = 0; i < userData.getData().getRuleDefinition().size(); i++) {
                mapActionType.put(userData.getData().getRuleDefinition().get(i).getActionType(), userData.getData().getRuleDefinition().get(i));
            }
            // When the rule list is null, no map is set, and a RuleDefinationLocal without a map
            // is still saved below.
            ruleDefinationLocal.setMapActionType(mapActionType);
        }

        if (ruleDefinationLocal.getMapActionType() != null && ruleDefinationLocal.getMapActionType().size() > 0) {
            AppSettings.setActionType(this, ruleDefinationLocal);
        } else {
            AppSettings.setActionType(this, ruleDefinationLocal);
        }

        AppSettings.setMapKeys(this, userData.getData().getMap());
        AppSettings.setMapConfig(this, userData.getData().getUserExtras().getMapConfig());
        String msg;
        // An isDispatcher value of 0 stores team id "0" and picks the admin trial text. Any other
        // value stores the first team id from the user data and picks the manager text. The text
        // is shown only in the billing-popup branch.
        if (userData.getData().getIsDispatcher() == 0) {
            AppSettings.setTeamId(this, "0");
            msg = getString(R.string.admin_trail_period_expired);
        } else {
            AppSettings.setTeamId(this, AppUtils.getFirstTeamId(userData));
            msg = getString(R.string.manager_trail_period_expired);
        }
        AppSettings.setDispatcherKey(this, userData.getData().getIsDispatcher());
        AppSettings.setDispatcherPermissions(this, userData.getData().getDispatcherPermissions());
        Bundle data = new Bundle();
        data.putInt("last_tab", 0);
        // The card route needs both the card-popup flag and isSkipAddCard, and it leaves the
        // loading dialog up for the geo and region calls. Otherwise the billing popup wins over
        // the home screen. Both of those branches dismiss the dialog first.
        if (userData.getData().getBillingPopup().isShowCardPopup() && userData.getData().isSkipAddCard()) {
            fetchCountryCode();
        } else if (userData.getData().getBillingPopup().isShowBillingPopup()) {
            LoadingDialog.dismiss();
            AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
            builder.setMessage(msg);
            builder.setButtonText(R.string.ok_text);
            builder.setListener(new AlertDialogHelper.DialogListener() {
                @Override
                public void onButtonClick() {
                    TextFormatter.getInstance().logout(LoginActivity.this);
                }
            });
            builder.build().show();
        } else {
            LoadingDialog.dismiss();
            ActivityNavigator.openActivity(this, HomeActivity.class, data);
        }
    }

    /**
     * Live builds use INVISIBLE rather than GONE, so the two labels keep their layout space while
     * hidden.
     */
    private void updateServerLabel() {
        if (!Features.isLiveBuild()) {
            tvServer.setVisibility(View.VISIBLE);
            tvVersionName.setVisibility(View.VISIBLE);
            tvServer.setText(Features.getServer(this).name());
        } else {
            tvVersionName.setVisibility(View.INVISIBLE);
            tvServer.setVisibility(View.INVISIBLE);
        }
    }

    private void openAddCard(boolean isSkipCardOption) {
        Bundle data = new Bundle();
        // AddCardActivity reads this flag under the key "skip_card_option".
        data.putBoolean("skip_card_option", isSkipCardOption);
        ActivityNavigator.openActivity(this, AddCardActivity.class, data);
    }

    /**
     * Passes the email typed so far. Request code 320 is matched in onActivityResult, which copies
     * a returned email back into the field.
     */
    private void openForgotPassword() {
        Bundle data = new Bundle();
        data.putString("email", etEmail.getText().toString());
        ActivityNavigator.openActivityForResult(this, ForgetPasswordActivity.class, 320, data);
    }

    /**
     * Only reports on live builds and only with non-null user data. The reported user id is the
     * dispatcher user id when isDispatcher is 1, and otherwise the user's own id. Null email or
     * username becomes an empty string. Any exception is swallowed, so a reporting failure never
     * reaches the login callback.
     */
    private void setCrashlyticsUser(UserData data) {
        if (Features.isLiveBuild() && data != null && data.getData() != null) {
            final int userId = data.getData().getUserId();
            int teamId = (1 == data.getData().getIsDispatcher()) ? data.getData().getDispatcherUserId() : userId;

            try {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setUserId(teamId + "");
                crashlytics.setCustomKey("Email", AppUtils.emptyIfNull(data.getData().getEmail()));
                crashlytics.setCustomKey("Username", AppUtils.emptyIfNull(data.getData().getUsername()));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tapping the password field switches between masked and plain text and swaps the end icon to
     * match. From API 17 the relative drawable variant is used, so the icon sits at the end in
     * either layout direction. Older versions use the left-to-right variant.
     */
    private void setupPasswordToggle() {
        etPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curAPIVersion = Build.VERSION.SDK_INT;

                if (isPasswordShowing) {
                    isPasswordShowing = false;
                    if (curAPIVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    } else {
                        etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    }
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isPasswordShowing = true;
                    if (curAPIVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    } else {
                        etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    }
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Puts the caret back at the end of the text after the input type changes.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
    }

    private void hideSignUpButton() {
        TextView tvSignUpButton = findViewById(R.id.tvSignUp);
        tvSignUpButton.setVisibility(View.GONE);
    }

    private void showServerPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The label order here must match the switch indices below. For example, a tap on the
        // fourth label gives which 3, which stores LIVE.
        builder.setItems(new String[]{Features.ServerType.BETA.name(), Features.ServerType.DEV.name(),
                Features.ServerType.TEST.name(), Features.ServerType.LIVE.name(),
                Features.ServerType.DEVRATTAN.name(), Features.ServerType.VAIBHAW.name(),
                Features.ServerType.TEST8077.name()}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Features.setServer(LoginActivity.this, Features.ServerType.BETA.name());
                        break;

                    case 1:
                        Features.setServer(LoginActivity.this, Features.ServerType.DEV.name());
                        break;

                    case 2:
                        Features.setServer(LoginActivity.this, Features.ServerType.TEST.name());
                        break;

                    case 3:
                        Features.setServer(LoginActivity.this, Features.ServerType.LIVE.name());
                        break;

                    case 4:
                        Features.setServer(LoginActivity.this, Features.ServerType.DEVRATTAN.name());
                        break;

                    case 5:
                        Features.setServer(LoginActivity.this, Features.ServerType.VAIBHAW.name());
                        break;
                    case 6:
                        Features.setServer(LoginActivity.this, Features.ServerType.TEST8077.name());
                        break;
                    default:
                        break;
                }
                // After a server is chosen, the API client is reset and the label is refreshed
                // from the stored setting. Cancel closes the dialog with nothing changed.
                ApiClient.reset();
                tvServer.setText(Features.getServer(LoginActivity.this).name());
            }
        });
        builder.setTitle("Application Server");
        builder.setNegativeButton(getString(R.string.cancel_text), null);
        builder.show();
    }


    private void login() {
        // Opens the loading dialog that later callbacks dismiss.
        LoadingDialog.show(this);
        RequestParams params;
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("email", etEmail.getText().toString());
        builder.add("password", etPassword.getText().toString());
        builder.add("device_token", AppSettings.getDeviceToken(this));
        builder.add("app_version", AppSettings.getAppVersionCode(this));
        // The offset is sent negated. For example, if getTimeZoneOffsetMinutes returns 330, the
        // request carries -330.
        builder.add("timezone", -AppSettings.getTimeZoneOffsetMinutes());
        builder.add("device_type", 6);
        params = builder.build();

        ApiClient.getApiService(this).managerLogin(params.getMap()).enqueue(new ApiCallback<UserData>(this, Boolean.FALSE, Boolean.TRUE) {
            @Override
            public void onError(ApiError error) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(UserData userData) {
                // The update prompt appears only when the server version is non-zero and higher
                // than the installed version code. For example, server 42 against installed 40
                // shows the dialog, while 40 or 0 goes straight to onLoginSuccess. Crash-reporting
                // identity is set after either branch.
                UpdatePopup updatePopup = userData.getData().getUpdateAppPopUp().getUpdatePopup();
                if (updatePopup != null && updatePopup.getCurrentVersion() != 0
                        && updatePopup.getCurrentVersion() > AppSettings.getAppVersionCode(LoginActivity.this)) {
                    LoadingDialog.dismiss();
                    showUpdateDialog(updatePopup, userData);
                } else {
                    onLoginSuccess(userData);
                }
                setCrashlyticsUser(userData);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful forgot-password result (code 320) is handled. With no extras the field
        // is left unchanged, and a missing email clears it.
        if (requestCode == 320 && resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                etEmail.setText(AppUtils.emptyIfNull(extras.getString("email")));
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityNavigator.openPreviousActivity(this, SplashActivity.class, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                if (validateInputs()) {
                    login();
                }
                break;

            case R.id.login_tv_server:
                showServerPicker();
                break;

            case R.id.login_ll_back:
                onBackPressed();
                break;

            case R.id.login_tv_forget_password:
                openForgotPassword();
                break;

            default:
                break;
        }
    }
}
