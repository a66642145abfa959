/*
 * Collects an email, checks connectivity and then its format, and posts it to the password-reset
 * endpoint. The server's message is shown in a dialog. The result is set and the screen closed
 * only when that dialog's positive button is pressed, not when the response arrives. The field
 * starts with the email the caller passed, so the user need not retype it.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

/**
 * Asks the server to send a password reset to the given email. Opened from LoginActivity with the
 * typed email (extra "email", request code 320); after a sent reset it returns the email under the
 * same key so the login field can be refilled.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    private void initViews() {
        etEmail = findViewById(R.id.forget_password_et_email);
        // emptyIfNull keeps setText from receiving null when the caller sent no email.
        etEmail.setText(AppUtils.emptyIfNull(getIntent().getStringExtra("email")));
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back),
                findViewById(R.id.forget_password_btn_submit));
    }

    private void sendResetLink() {
        // Trimmed once and captured as final, so the email returned in onPositiveClick is the one
        // that was sent, even if the field is edited while the request runs.
        final String email = etEmail.getText().toString().trim();
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("email", email);
        ApiClient.getApiService(this).forgetPasswordManager(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(
                this, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                AlertDialogHelper.AlertDialogBuilder dialog = new AlertDialogHelper.AlertDialogBuilder(ForgetPasswordActivity.this);
                dialog.setMessage(response.getMessage());
                // Only the positive click sets RESULT_OK and finishes; no other path in this
                // screen returns the email.
                dialog.setListener(new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent data = new Intent();
                        data.putExtra("email", email);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                dialog.build().show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_ll_back:
                finish();
                break;
            case R.id.forget_password_btn_submit:
                // Connectivity is checked first, so with no network the email is not validated and
                // no request is made. isValidEmail is handed the EditText itself, and a false
                // return simply sends nothing.
                if (!AppUtils.isNetworkConnected(this)) {
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    builder.build().show();
                } else if (getValidator().isValidEmail(etEmail)) {
                    sendResetLink();
                }
                break;
        }
    }
}
