/*
 * Registers a new manager account from the name, email, password, phone and dial-code fields,
 * after an extra geo lookup that supplies country and continent codes. onCreate binds the views,
 * builds the policy and login links and the password toggle, then wires the click and email-focus
 * listeners. Leaving the email field with a valid address starts a server availability check; its
 * result sets isEmailAlreadyAvailable, which validateInputs reads later. A sign-up tap that passes
 * validation sets isSignupInProgress, shows the loading dialog and runs fetchCountryCode, which on
 * success calls registerManager. Both error callbacks dismiss the dialog and clear the flag so the
 * user can tap again.
 */
package com.lordato.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordato.BaseApplication;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils2;
import com.lordato.helpers.progress.LoadingDialog;
import com.lordato.models.BaseModel;
import com.lordato.models.BranchData;
import com.lordato.models.PolicyData;
import com.lordato.models.getCountryCode.Data;
import com.lordato.models.getCountryCode.GetCountryCode;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import country.code.picker.CountryDetector;
import country.code.picker.CountryCodePicker;
import country.code.picker.CountryPickerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, CountryPickerListener {

    /**
     * View id of the country-code row, used to pad that row on API levels 21 and 22.
     */
    private final int iCountryCode = R.id.rlCountryCode;
    private CountryCodePicker countryPicker;
    /**
     * Both stay empty until fetchCountryCode succeeds; registerManager sends them inside the
     * ipconfig object.
     */
    private String countryCode = "", continentCode = "";
    private MaterialEditText etName, etEmail, etPassword, etContactNumber;
    private TextView tvAlreadyHaveAccount, tvCountryCode;
    private CheckBox cbsignupTndC;
    private Button btnSignUp;
    /**
     * Set just before the request chain starts and cleared only by its error callbacks, so taps
     * during a running sign-up start nothing new.
     */
    private boolean isSignupInProgress;
    /**
     * Holds the URLs the terms and privacy links open; bindViews fills defaults when it is null.
     */
    private PolicyData policyData;
    /**
     * Tracks which input type the password field has, so each tap on the field flips it.
     */
    private boolean isPasswordShowing = false;
    /**
     * True after the availability check's onError, false after its onSuccess; while true,
     * validateInputs refuses sign-up.
     */
    private boolean isEmailAlreadyAvailable = false;
    private ProgressBar pbEmail;

    /**
     * Sends the email field's raw text to the server. onError puts the server message on the field
     * and sets isEmailAlreadyAvailable, and onSuccess adds the check icon and clears it. Both hide
     * pbEmail.
     */
    private void checkEmailAvailability() {
        pbEmail.setVisibility(View.VISIBLE);
        // Resets the field to only its left icon, removing any check mark from an earlier
        // successful check while this one runs.
        ViewUtils2.setDrawablesWithBounds(R.drawable.ic_grey_email, 0, 0, 0, etEmail);
        RequestParams.RequestParamsBuilder requestBuilder = new RequestParams.RequestParamsBuilder();
        requestBuilder.add("email", etEmail.getText().toString());
        RequestParams requestParams = requestBuilder.build();
        ApiClient.getApiInterface(this).checkEmailAlreadyExists(requestParams.getMap()).enqueue(new ApiCallback<BaseResponse>(this, false, false) {
            @Override
            public void onError(ApiError error) {
                pbEmail.setVisibility(View.GONE);
                etEmail.setError(error.getMessage());
                // Stays true until a later check succeeds, so re-submitting the same form keeps
                // failing validation.
                isEmailAlreadyAvailable = true;
            }

            @Override
            public void onSuccess(BaseResponse data) {
                pbEmail.setVisibility(View.GONE);
                ViewUtils2.setDrawablesWithBounds(R.drawable.ic_grey_email, 0, R.drawable.checked_email, 0, etEmail);
                isEmailAlreadyAvailable = false;
            }
        });
    }

    /**
     * Must run after fetchCountryCode has stored the codes, since it reads countryCode and
     * continentCode. On success it stores the new access token and user details and clears the
     * stored attribution data. It then leaves this screen.
     */
    private void registerManager() {
        String name = etName.getText().toString().trim();
        // Example: "Ann Marie  Lee" splits on runs of whitespace into ["Ann","Marie","Lee"]. That
        // gives first_name "Ann" and last_name "Marie Lee". A single word gives an empty last_name.
        String[] names = name.split("\\s+");
        String firstName = names[0];
        StringBuilder lastNameBuilder = new StringBuilder();
        // Joins the words after the first with single spaces; the i > 1 test keeps a leading space
        // off the last name.
        for (int i = 1; i < names.length; i++) {
            if (i > 1) {
                lastNameBuilder.append(" ");
            }
            lastNameBuilder.append(names[i]);
        }
        JSONObject jsonObject = new JSONObject();
        // If put throws, the exception is only printed and the object goes out with whatever
        // fields were already added.
        try {
            jsonObject.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonObject.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        BranchData branchData = com.lordato.prefs.AppSettings.getBranchData(this);
        RequestParams.RequestParamsBuilder requestBuilder = new RequestParams.RequestParamsBuilder();
        requestBuilder.add("email", AppUtils.getTrimmedText(etEmail));
        requestBuilder.add("first_name", firstName);
        requestBuilder.add("last_name", lastNameBuilder.toString());
        requestBuilder.add("password", AppUtils.getTrimmedText(etPassword));
        requestBuilder.add("phone", AppUtils.getTrimmedText(etContactNumber));
        // The dial code comes from the label, which bindViews sets from the detector and
        // onCountrySelected replaces.
        requestBuilder.add("country_phone_code", tvCountryCode.getText().toString());
        requestBuilder.add("device_token", com.lordato.prefs.AppSettings.getDeviceToken(this));
        requestBuilder.add("app_version", AppSettings.getAppVersionCode(this));
        // The offset is sent negated, so a value of 330 is sent as -330.
        requestBuilder.add("timezone", -com.lordato.prefs.AppSettings.getTimeZoneOffsetMinutes());
        requestBuilder.add("ipconfig", jsonObject);
        // Source and medium fall back to AppSettings.sourceName and sourceId when no branch data
        // is stored, or when valueOrDefault rejects the stored value.
        requestBuilder.add("source", branchData == null ? AppSettings.sourceName : AppUtils.valueOrDefault(branchData.getSource(), AppSettings.sourceName));
        requestBuilder.add("medium", branchData == null ? AppSettings.sourceId : AppUtils.valueOrDefault(branchData.getMedium(), AppSettings.sourceId));
        // Same device_type value that SignupSuccessActivity sends with its access-token login.
        requestBuilder.add("device_type", 6);
        RequestParams requestParams = requestBuilder.build();
        ApiClient.getApiInterface(this).registerManagerToServer(requestParams.getMap()).enqueue(new ApiCallback<UserData>(this, false, true) {
            @Override
            public void onError(ApiError error) {
                Log.d("Failed", "Register manager to server failed");
                LoadingDialog.dismiss();
                isSignupInProgress = false;
            }

            @Override
            public void onSuccess(UserData userData) {
                LoadingDialog.dismiss();
                BaseApplication.getInstance().logEvent("Onboarding", "Signup Clicked", "onboarding");
                com.lordato.prefs.AppSettings.setAccessToken(SignUpActivity.this, userData.getData().getAppAccessToken());
                com.lordato.prefs.AppSettings.setUserDetails(SignUpActivity.this, userData);
                // Overwrites the stored branch data after it has been sent, so a later
                // registration does not read the same source and medium.
                com.lordato.prefs.AppSettings.setBranchData(SignUpActivity.this, new BranchData());
                // -1 opens the success screen and forwards this activity's extras. Any other value
                // opens the add-card screen, offering to skip only when the value is 1.
                if (userData.getData().isSkipCard() == -1) {
                    ActivityNavigator.openAndFinish(SignUpActivity.this, SignupSuccessActivity.class, getIntent().getExtras());
                } else {
                    openAddCardScreen(userData.getData().isSkipCard() == 1);
                }
            }
        });
    }

    /**
     * Looks up the country and continent codes, then registers the manager.
     */
    private void fetchCountryCode() {

        // Uses the separate country API interface. Registration starts only from this success
        // callback, so a failed lookup ends the whole sign-up attempt instead of registering
        // without codes.
        ApiClient.getCountryApiInterface().getCountryCode().enqueue(new ApiCallback<BaseModel>(this, false, false) {
            @Override
            public void onError(ApiError error) {
                Log.d("failed", "apiHit failed");
                LoadingDialog.dismiss();
                isSignupInProgress = false;
            }

            @Override
            public void onSuccess(BaseModel data) {
                {
                    GetCountryCode getCountryCode = new GetCountryCode();
                    // The geo and original parts are copied as well, but only the two codes from
                    // data are read here.
                    getCountryCode.setData(data.toResponseModel(Data.class));
                    getCountryCode.setGeo(data.getGeo());
                    getCountryCode.setOriginal(data.getOriginal());
                    continentCode = getCountryCode.getData().getContinentCode();
                    countryCode = getCountryCode.getData().getCountryCode();
                    registerManager();
                }
            }
        });
    }

    /**
     * Must follow setContentView, since every lookup and the link setup need the inflated layout.
     */
    private void bindViews() {
        etName = findViewById(R.id.signup_et_enter_name);
        etEmail = findViewById(R.id.signup_et_email);
        etPassword = findViewById(R.id.signUp_et_password);
        etContactNumber = findViewById(R.id.metPhone);
        btnSignUp = findViewById(R.id.btnSignUp);
        pbEmail = findViewById(R.id.pbEmail);
        tvAlreadyHaveAccount = findViewById(R.id.tvAlreadyHaveAccount);
        // The picker built here is replaced by a fresh one each time the country row is tapped.
        countryPicker = CountryCodePicker.newInstance(getString(R.string.edit_profile_et_country_hint));
        countryPicker.setCountriesList(AppUtils.getCountryList());
        cbsignupTndC = findViewById(R.id.cbsignupTndC);
        tvCountryCode = findViewById(R.id.tvCountryCode);
        CountryDetector countryDetector = CountryDetector.getInstance(this);
        // Applies only on API 21 (LOLLIPOP) and 22; setPadding takes pixel values.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT == 22)) {
            ((LinearLayout) findViewById(iCountryCode)).setPadding(0, 8, 0, 0);
        }
        // Falls back to "+1" when CountryDetector.getInstance returns null.
        tvCountryCode.setText(countryDetector != null ? countryDetector.getDialCode() : "+1");
        // policyData is assigned nowhere else in this class, so these defaults are the URLs the
        // link spans open.
        if (policyData == null) {
            policyData = new PolicyData();
            policyData.setTermsAndConditions("https://company.example/terms-of-service/");
            policyData.setCookingPolicy("https://company.example/privacy-policy/");
            policyData.setPrivacyPolicy("https://company.example/privacy-policy/");
        }
        setupTermsAndLoginLinks();
        setupPasswordToggle();

    }
    /**
     * Checks run in order: network, then the field checks, then the email-availability flag. The
     * first failure shows its own message and returns false.
     */
    private boolean validateInputs() {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showSnackbar(this, getString(R.string.not_connected_to_internet_text));
            return false;
        }

        // The && chain short-circuits, so only the first failing field gets an error on each tap.
        boolean validation = (getValidator().checkNotEmpty(etName, getString(R.string.empty_name_string_message)) && getValidator().checkEmail(etEmail)
                && getValidator().checkPassword(etPassword) && getValidator().checkPhone(etContactNumber)
                && getValidator().checkAccepted(this, cbsignupTndC, getString(R.string.please_accept_the_terms_and_privacy_policy_to_proceed)));

        if (!validation) {
            return false;
        }

        // This relies on the focus listener having run a check. If no check has run, the flag is
        // still false and this passes.
        if (isEmailAlreadyAvailable) {
            getValidator().showError(etEmail, getString(R.string.email_alreay_exist));
            return false;
        }

        return true;
    }
    /**
     * Unlike the success path, this sends only the skip flag and does not forward this activity's
     * extras.
     */
    private void openAddCardScreen(boolean skipCardOption){
        Bundle bundle = new Bundle();
        bundle.putBoolean("skip_card_option", skipCardOption);
        ActivityNavigator.openAndFinish(SignUpActivity.this, AddCardActivity.class, bundle);
    }

    private void navigateToSplash(){
        ActivityNavigator.openBackward(SignUpActivity.this,SplashActivity.class,null);
    }
    /**
     * The listener sits on the whole password field, so any tap on it swaps between masked and
     * visible text and swaps the right-hand eye icon to match.
     */
    private void setupPasswordToggle(){
        etPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPasswordShowing){
                    isPasswordShowing = false;
                    ViewUtils2.setDrawablesWithBounds(R.drawable.grey_padlock,0,R.drawable.ic_password_show,0,etPassword);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    isPasswordShowing = true;
                    ViewUtils2.setDrawablesWithBounds(R.drawable.grey_padlock,0,R.drawable.ic_password_hide,0,etPassword);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_NORMAL);
                }
                // Puts the cursor back at the end of the text after the input-type change.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
    }
    /**
     * Builds "agreement text, terms, and, privacy policy." and "already have an account, login"
     * out of plain text and spans. Each clickable span covers its whole word.
     */
    private void setupTermsAndLoginLinks() {
        StringBuilder termsText = new StringBuilder(getString(R.string.by_clicking_sign_up_you_agree));
        SpannableString ssTermsAndConditions = new SpannableString(getString(R.string.terms));
        SpannableString ssPolicy = new SpannableString(getString(R.string.privacy_policy));

        StringBuilder loginLinkText = new StringBuilder(getString(R.string.already_have_an_account));
        SpannableString spannableStringLogin = new SpannableString(getString(R.string.login_text));

        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Bundle bundle = new Bundle();
                // The URL is read from policyData when the link is clicked, not when the span is
                // built.
                bundle.putString("url_webview", policyData.getPrivacyPolicy());
                bundle.putString("header_webview", getString(R.string.privacy_policy));
                ActivityNavigator.openWithExtras(SignUpActivity.this, WebViewActivity.class, bundle, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super keeps the link colour, and the next line only drops the underline; the
                // other two spans do the same.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan termsAndCondition = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Bundle bundle = new Bundle();
                bundle.putString("url_webview", policyData.getTermsAndConditions());
                bundle.putString("header_webview", getString(R.string.terms_of_service));
                ActivityNavigator.openWithExtras(SignUpActivity.this, WebViewActivity.class, bundle, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan spanLogin = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                ActivityNavigator.open(SignUpActivity.this, LoginActivity.class);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ssTermsAndConditions.setSpan(termsAndCondition, 0, ssTermsAndConditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssPolicy.setSpan(privacyPolicy, 0, ssPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringLogin.setSpan(spanLogin, 0, spannableStringLogin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvTermsAndPolicy = findViewById(R.id.signup_tv_terms_and_conditions);
        tvTermsAndPolicy.setText(termsText);
        tvTermsAndPolicy.append(" ");
        tvTermsAndPolicy.append(ssTermsAndConditions);
        tvTermsAndPolicy.append(" " + getString(R.string.and_text) + " ");
        tvTermsAndPolicy.append(ssPolicy);
        tvTermsAndPolicy.append(".");
        // ClickableSpan clicks are only delivered when the TextView has LinkMovementMethod; the
        // transparent highlight stops a coloured flash on tap.
        tvTermsAndPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsAndPolicy.setHighlightColor(Color.TRANSPARENT);

        tvAlreadyHaveAccount.setText(loginLinkText);
        tvAlreadyHaveAccount.append(" ");
        tvAlreadyHaveAccount.append(spannableStringLogin);
        tvAlreadyHaveAccount.setMovementMethod(LinkMovementMethod.getInstance());
        tvAlreadyHaveAccount.setHighlightColor(Color.TRANSPARENT);
    }
    /**
     * Also registers this activity as click listener for the sign-up button, country row and back
     * view, which onClick then handles. The email check runs only when the field loses focus while
     * holding text.
     */
    private void setupEmailValidation(){
        AppUtils.setAllOnClickListeners(this, btnSignUp, (View) findViewById(R.id.rlCountryCode), (View) findViewById(R.id.signup_ll_back));
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (!AppUtils.isNullOrEmpty(etEmail.getText().toString())) {

                    if (!hasFocuse) {
                        // String.matches needs the whole text to match the platform email pattern,
                        // not just a part of it.
                        boolean isEmailValid = etEmail.getText().toString().matches(android.util.Patterns.EMAIL_ADDRESS.toString());

                        // When offline only the snackbar is shown, and the availability flag keeps
                        // its last value.
                        if (!AppUtils.isNetworkConnected(SignUpActivity.this)) {
                            AppUtils.showSnackbar(SignUpActivity.this, getString(R.string.not_connected_to_internet_text));
                        } else {
                            if (!isEmailValid) {
                                etEmail.setError(getString(R.string.PleaseEnterValidEmail));
                                ViewUtils2.setDrawablesWithBounds(R.drawable.ic_grey_email, 0, 0, 0, etEmail);
                            } else {
                                checkEmailAvailability();
                            }
                        }
                    }
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        navigateToSplash();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        bindViews();
        // Runs after bindViews because it uses btnSignUp and etEmail, which bindViews assigns.
        setupEmailValidation();
    }

    @Override
    public void onClick(View v) {

        // Ignores the click entirely when AppUtils.isMultiClickAllowed() returns false.
        if (!AppUtils.isMultiClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.signup_ll_back:
                navigateToSplash();
                break;
            case R.id.btnSignUp:

                // Validation runs before the flag test, so field errors still appear while a
                // sign-up is running, but no second request starts.
                if (validateInputs() && !isSignupInProgress) {
                    // Set before the requests are queued, so repeat taps are ignored until an
                    // error callback clears it.
                    isSignupInProgress = true;
                    LoadingDialog.show(this);
                    fetchCountryCode();
                }
                break;

            case R.id.rlCountryCode: {
                AppUtils.hideKeyboardForView(this, tvCountryCode);
                // A new picker is created for each opening; onCountrySelected dismisses the
                // countryPicker field, which is this latest one.
                countryPicker = CountryCodePicker.newInstance(getString(R.string.edit_profile_et_country_hint));
                countryPicker.setCountriesList(AppUtils.getCountryList());
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                countryPicker.setListener(this);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCountrySelected(String name, String code, String dialCode, int flagDrawableResID) {
        tvCountryCode.setText(dialCode);
        countryPicker.dismiss();
        // A Handler built with no arguments posts to the current thread's looper, here the main
        // thread. The keyboard is hidden 200 ms after the dismiss.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideKeyboardForView(SignUpActivity.this, tvCountryCode);
            }
        }, 200);
    }
}
