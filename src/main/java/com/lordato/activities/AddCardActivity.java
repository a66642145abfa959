/*
 * Checks that each card field is filled, then posts the trimmed values with the stored access
 * token and moves on to HomeActivity on tab 0 once the request succeeds. A save tap checks
 * connectivity before anything else, so when offline it shows an alert and neither validates nor
 * sends. Skip and a successful save share openHome, and back simply finishes without sending
 * anything.
 */
package com.lordato.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

/**
 * Billing screen shown after login or sign-up when the account has no card. The card goes to the
 * billing service; only an accepted card goes on to HomeActivity. When the extra
 * "skip_card_option" is true, a Skip button also goes on to HomeActivity.
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The five card inputs: bound once in initViews, checked in validateInputs and read trimmed in
     * addCard.
     */
    private EditText etName, etNumber, etMonth, etYear, etCvc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initViews();
    }

    private void initViews() {
        etName = findViewById(R.id.add_card_et_name);
        etNumber = findViewById(R.id.add_card_et_number);
        etMonth = findViewById(R.id.add_card_et_month);
        etYear = findViewById(R.id.add_card_et_year);
        etCvc = findViewById(R.id.add_card_et_cvc);
        View btnSkip = findViewById(R.id.add_card_btn_skip);
        // When the extra is absent it counts as false, so Skip is GONE and takes no room in the
        // layout.
        btnSkip.setVisibility(getIntent().getBooleanExtra("skip_card_option", false) ? View.VISIBLE : View.GONE);
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back),
                findViewById(R.id.add_card_btn_save), btnSkip);
    }

    /**
     * The && chain stops at the first empty field, so only that field's message is shown, checked
     * in the order name, number, month, year, CVC.
     */
    private boolean validateInputs() {
        return getValidator().validateNotEmpty(etName, "Please enter the name on the card")
                && getValidator().validateNotEmpty(etNumber, "Please enter the card number")
                && getValidator().validateNotEmpty(etMonth, "Please enter the expiry month")
                && getValidator().validateNotEmpty(etYear, "Please enter the expiry year")
                && getValidator().validateNotEmpty(etCvc, "Please enter the CVC");
    }

    /**
     * Only emptiness has been checked by this point; the values are sent trimmed and otherwise as
     * typed.
     */
    private void addCard() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("card_holder_name", AppUtils.getTrimmedText(etName));
        builder.add("card_number", AppUtils.getTrimmedText(etNumber));
        builder.add("expiry_month", AppUtils.getTrimmedText(etMonth));
        builder.add("expiry_year", AppUtils.getTrimmedText(etYear));
        builder.add("cvc", AppUtils.getTrimmedText(etCvc));
        // A declined card comes back as an error, whose message the callback shows.
        ApiClient.getApiService(this).registerCardToServer(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(
                this, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                // Runs only when the request succeeds, so a rejected card leaves the user on this
                // form with its inputs intact.
                openHome();
            }
        });
    }

    private void openHome() {
        Bundle data = new Bundle();
        // Tab index 0 is passed under "last_tab", the same for a skipped card and a saved one.
        data.putInt("last_tab", 0);
        ActivityNavigator.openAndFinish(this, HomeActivity.class, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_ll_back:
                finish();
                break;
            case R.id.add_card_btn_skip:
                openHome();
                break;
            case R.id.add_card_btn_save:
                // Connectivity is checked before validation, so an offline tap shows only the
                // alert, even when fields are empty.
                if (!AppUtils.isNetworkConnected(this)) {
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    builder.build().show();
                } else if (validateInputs()) {
                    addCard();
                }
                break;
        }
    }
}
