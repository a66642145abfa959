/*
 * Lets a signed-in user replace their password, using two password fields that each reveal or mask
 * their text when tapped. The save button first checks connectivity and then validates the fields;
 * only then does it post the current and new passwords along with the stored token and device
 * details. On success the server's new access token replaces the stored one, and a message dialog
 * closes the screen when its positive button is pressed. Each field has its own visibility flag,
 * flipped only by that field's click listener, so the two toggles work independently of each
 * other.
 */
package com.lordato.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordato.BaseApplication;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.models.ChangePasswordModel;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both fields are assigned in initViews, so the toggle listeners, validation and the request
     * builder all depend on initViews having run first.
     */
    private MaterialEditText etCurrentPassword, etNewPassword;

    /* ************************************************************************************************
     * **********************************Private variables of class************************************
     * ***********************************************************************************************/
    private boolean isNewPasswordShowing = false, isCurrentPasswordShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The views are looked up only after setContentView, because findViewById needs the
        // inflated layout.
        initViews();
    }

    /* ************************************************************************************************
     ****************************UI elements initialization and other related methods*******************
     *************************************************************************************************/
    private void initViews() {
        LinearLayout llBack = findViewById(R.id.change_password_ll_back);
        etCurrentPassword = findViewById(R.id.change_password_et_current_pass);
        etNewPassword = findViewById(R.id.change_password_et_new_pass);
        Button btnSave = findViewById(R.id.change_password_btn_save);
        // The back row and the save button both route to this activity's onClick, which tells them
        // apart by view id.
        AppUtils.setAllOnClickListeners(this, llBack, btnSave);
        ViewUtils.applyThemeColor(this, 0, btnSave);
        // The toggles are wired after the fields are looked up, because the setup methods attach
        // listeners to those field references.
        setupNewPasswordToggle();
        setupCurrentPasswordToggle();
    }

    /**
     * Method to validate all input fields
     *
     * @return true if all inputs are valid, otherwise false
     */
    private boolean validateInputs() {
        // The three checks short-circuit from left to right, so only the first failing rule
        // reacts. For example, an empty current password stops there and the new-password rules
        // never run. The check that takes both fields runs only once each field has passed its own
        // check.
        return getValidator().validateNotEmpty(etCurrentPassword, getString(R.string.PleaseEnterPassword)) && getValidator().validatePassword(etNewPassword) && getValidator().validatePasswordChange(etCurrentPassword, etNewPassword);
    }


    /**
     * Each tap flips between masked and plain text. The end icon shows the action a tap will take:
     * the show icon while the text is masked, and the hide icon while it is visible.
     */
    private void setupCurrentPasswordToggle() {
        etCurrentPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int sdk = android.os.Build.VERSION.SDK_INT;
                if (isCurrentPasswordShowing) {
                    isCurrentPasswordShowing = false;
                    // Relative drawables (start/end) exist from API 17, so newer devices place the
                    // icon at the end side, which respects right-to-left layouts. Older devices
                    // use the absolute right position.
                    if (sdk >= 17) {
                        etCurrentPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    } else {
                        etCurrentPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    }
                    // Adding TYPE_TEXT_VARIATION_PASSWORD to the text class masks the characters.
                    // Plain TYPE_CLASS_TEXT, used in the other branch, shows them.
                    etCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isCurrentPasswordShowing = true;
                    if (sdk >= 17) {
                        etCurrentPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    } else {
                        etCurrentPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    }
                    etCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Puts the cursor back at the end of the text after the input type changes, so
                // typing continues after the existing characters.
                etCurrentPassword.setSelection(etCurrentPassword.getText().length());
            }
        });
    }
    /**
     * Same toggle as for the current password, but driven by isNewPasswordShowing and the
     * new-password field.
     */
    private void setupNewPasswordToggle() {
        etNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int sdk = android.os.Build.VERSION.SDK_INT;
                if (isNewPasswordShowing) {
                    isNewPasswordShowing = false;
                    if (sdk >= 17) {
                        etNewPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    } else {
                        etNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    }
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isNewPasswordShowing = true;
                    if (sdk >= 17) {
                        etNewPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    } else {
                        etNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    }
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                etNewPassword.setSelection(etNewPassword.getText().length());
            }
        });
    }

    /* ************************************************************************************************
     ****************************************Server Api Related Methods********************************
     *************************************************************************************************/
    private void changePassword() {
        // Values are read from the fields at call time, so this runs only after validateInputs has
        // accepted them in onClick.
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(ChangePasswordActivity.this));
        builder.add("old_password", etCurrentPassword.getText().toString());
        builder.add("new_password", etNewPassword.getText().toString());
        builder.add("device_type", 6);
        builder.add("device_token", AppSettings.getDeviceToken(ChangePasswordActivity.this));
        builder.add("app_version", AppSettings.getAppVersionCode(ChangePasswordActivity.this));
        RequestParams params = builder.build();
        ApiClient.getApiService(ChangePasswordActivity.this).changePassword(params.getMap()).enqueue(new ApiCallback<ChangePasswordModel>(
                ChangePasswordActivity.this, true, true) {
            @Override
            public void onSuccess(ChangePasswordModel model) {
                // Stores the token returned with the response so that later requests from the app
                // use it. This happens before the dialog is shown, so the token is saved even if
                // the user never presses the dialog's button.
                AppSettings.setAccessToken(ChangePasswordActivity.this, model.getData().getApp_access_token());
                String message = model.getMessage();
                AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(ChangePasswordActivity.this);
                builder.setMessage(message);
                builder.setListener(new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // The screen closes only from the dialog's positive button, so the user
                        // sees the server's message first.
                        finish();
                    }
                });
                builder.build().show();
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }

    /* ************************************************************************************************
     ****************************************View.OnClickListener methods******************************
     *************************************************************************************************/
    @Override
    public void onClick(View v) {
        // Only the back row and the save button are registered with this listener, so those two
        // ids are the only cases.
        switch (v.getId()) {
            case R.id.change_password_ll_back:
                // Each branch logs an analytics event before acting, with category, action and
                // label given as fixed strings.
                BaseApplication.getInstance().trackEvent("Set Password",
                        "Back Click", "setPassword_back");
                finish();
                break;
            case R.id.change_password_btn_save:
                BaseApplication.getInstance().trackEvent("Set Password",
                        "Save", "setPassword_save");
                // Connectivity is checked before validation. When offline, the fields are not
                // validated and an informational dialog is shown instead.
                if (AppUtils.isNetworkConnected(this)) {
                    if (validateInputs()) {
                        // If input are valid
                        changePassword();
                    }
                } // If internet not connected.
                else {
                    // This dialog is given no listener, so it only informs the user and leaves the
                    // screen open.
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    builder.build().show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view on every resume, not just on creation, using the class's simple
        // name.
        BaseApplication.getInstance().trackScreenView(getClass().getSimpleName());

    }
}
