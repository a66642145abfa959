package com.lordato.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.LatLng;
import com.lordato.helpers.AddressResolver;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.callbacks.DataCallback;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.models.CustomerDetails;
import com.lordato.models.CustomersDetailsResponse.CustomerDetailsResponse;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

/**
 * <h2>CustomerDetailsInfoFragment</h2>
 * Fragment class to show the customer details
 */
public class CustomerDetailsInfoFragment extends AgentsBaseFragment implements View.OnClickListener {

    /**
     * duration of animation for FlipInX animation
     */
    private static final int ANIMATION_DURATION = 700;

    /**
     * Context passed to this fragment from its parent Activity
     */
    private Context mContext;

    /**
     * Mobile number of the customer
     */
    private String mMobileNumber;
    /**
     * Address of the customer
     */
    private String mCustomerAddress;
    /**
     * Customer object which contains all details of the customer
     */
    private CustomerDetails customerDetails;

    // loader layout, hidden once the details are shown
    private LinearLayout llLoader;
    private TextView tvCustomerAddress;

    //customer teamname
    private TextView tvCustomerTeamName;
    //customer teamname value
    private TextView tvCustomerTeamNameValue;

    //customer phone number
    private TextView tvCustomerPhone;
    //customer phone value
    private TextView tvCustomerPhoneValue;

    //customer id
    private TextView tvCustomerID;
    //customer ID value
    private TextView tvCustomerIDValue;
    /**
     * Status value view, filled by updateStatus and animated with the other values.
     */
    private TextView tvCustomerStatus;

    //Layout for call operation
    private RelativeLayout rlCall;

    /**
     * Method to start all animations
     */
    private void startAnimations() {
        // Runs from updateUi after the loader is hidden, so the values flip in once visible.
        YoYo.with(Techniques.FlipInX)
                .duration(ANIMATION_DURATION)
                .playOn(tvCustomerPhoneValue);

        YoYo.with(Techniques.FlipInX)
                .duration(ANIMATION_DURATION)
                .playOn(tvCustomerIDValue);
        YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION).playOn(tvCustomerStatus);
    }

    /**
     * Method to initialize UI and set variables
     *
     * @param view root view in which the views are found
     */
    private void initViews(View view) {
        llLoader = view.findViewById(R.id.llLoader);
        tvCustomerAddress = view.findViewById(R.id.tvCustomerAddress);

        tvCustomerTeamName = view.findViewById(R.id.tvCustomerTeam);
        tvCustomerTeamNameValue = view.findViewById(R.id.tvCustomerTeamValue);

        tvCustomerPhone = view.findViewById(R.id.tvCustomerPhone);
        tvCustomerPhoneValue = view.findViewById(R.id.tvCustomerPhoneValue);

        tvCustomerID = view.findViewById(R.id.tvCustomerID);
        tvCustomerIDValue = view.findViewById(R.id.tvCustomerIDValue);
        tvCustomerStatus = view.findViewById(R.id.tvCustomerStatusValue);

        rlCall = view.findViewById(R.id.rlCall);
    }

    private void updateStatus() {
        // The status is compared as a string. "3" and "4" both show verification pending, while
        // "6", "5" and "1" each map to their own text. Any other value shows "-".
        if (customerDetails.getRegisterationStatus().equalsIgnoreCase("4") || customerDetails.getRegisterationStatus().equalsIgnoreCase("3")) {
            tvCustomerStatus.setText(R.string.verification_pending);
        } else if (customerDetails.getRegisterationStatus().equalsIgnoreCase("6")) {
            tvCustomerStatus.setText(R.string.need_resubmission);
        } else if (customerDetails.getRegisterationStatus().equalsIgnoreCase("5")) {
            tvCustomerStatus.setText(R.string.rejected);
        } else if (customerDetails.getRegisterationStatus().equalsIgnoreCase("1")) {
            tvCustomerStatus.setText(R.string.verified);
        } else {
            tvCustomerStatus.setText("-");
        }
    }


    /**
     * Method to update the pending fields of the UI according to the {@link CustomerDetails} instance
     * and start the animations
     */
    private void updateUi() {
        try {
            //updating customer mobile number
            mMobileNumber = customerDetails.getNumber();
            // A number of "-" hides the call row, so onClick is never reached for it.
            if ("-".equalsIgnoreCase(mMobileNumber)) {
                tvCustomerPhoneValue.setText("-");
                rlCall.setVisibility(View.GONE);
            } else {
                tvCustomerPhoneValue.setText(customerDetails.getNumber());
            }

            tvCustomerIDValue.setText(String.valueOf(customerDetails.getCustomerId()));
            // The label is the formatted customer term, upper-cased, followed by a space and the
            // agent id text.
            tvCustomerID.setText(TextFormatter.formatLabel(mContext, getString(R.string.customer), true, true).toUpperCase() + getString(R.string.space) + getString(R.string.agent_id));
            // The listener is set only once details arrive, so tapping the call row does nothing
            // before that.
            rlCall.setOnClickListener(this);
            // A null or empty address falls back to "-".
            if (mCustomerAddress != null && !mCustomerAddress.isEmpty()) {
                tvCustomerAddress.setText(mCustomerAddress);
            } else {
                tvCustomerAddress.setText("-");
            }
            updateStatus();
            // The loader is hidden once every field is set. An exception above skips this, and
            // the catch below hides the loader instead.
            llLoader.setVisibility(View.GONE);
            startAnimations();
        } catch (Exception e) {
            e.printStackTrace();
            llLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Method to hide pending fields from View prior to loading customer details and obtaining its instance
     */
    private void hideInitially() {
        // Runs before loadDetails, so the fields are in their initial state before any value is
        // written.
        ViewUtils.animateViews(mContext, 3, tvCustomerTeamName, tvCustomerPhone, tvCustomerID);
        ViewUtils.animateViews(mContext, 0, tvCustomerAddress, tvCustomerPhoneValue, tvCustomerTeamNameValue, tvCustomerIDValue);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_customer_details_info, container, false);
        //Initializing Views
        initViews(fragmentView);
        //hiding them initially
        hideInitially();
        //loading details
        CustomerDetailsResponse cda = DashboardCache.getCustomerDetailsResponse();
        // With no cached response, nothing is filled in and the loader stays.
        if (cda != null) {
            loadDetails(cda);
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        //Handing onClicks for the call operation
        switch (v.getId()) {
            case R.id.rlCall: {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in. It places no call
                    // and needs no call permission.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mMobileNumber, null)));
                } catch (ActivityNotFoundException e) {
                    // Thrown when no app handles dialing. The user gets an alert instead.
                    e.printStackTrace();
                    AlertDialogHelper.AlertDialogBuilder alertBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
                    alertBuilder.setMessage(getString(R.string.unable_to_perform_call_operation));
                    alertBuilder.create().show();
                }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Method to update the UI according to the details of the customer
     */
    public void loadDetails(CustomerDetailsResponse cda) {
        //updating customerDetails from response
        customerDetails = cda.getData().getCustDetails().isEmpty() ? null : cda.getData().getCustDetails().get(0);
        //Invoking AddressResolver to update UI with Address
        if (customerDetails != null && !AppUtils.isNullOrEmpty(customerDetails.getLatitude()) && !AppUtils.isNullOrEmpty(customerDetails.getLongitude())) {
            // Only the first customer entry is used. The coordinates are parsed from strings.
            LatLng latLng = new LatLng(Double.valueOf(customerDetails.getLatitude()), Double.valueOf(customerDetails.getLongitude()));
            // With missing coordinates or a failed lookup, the fields are filled without an address.
            AddressResolver.resolveAddress(mContext, latLng, new DataCallback<String>() {
                @Override
                public void onDataObtained(String data) {
                    //if successfull
                    mCustomerAddress = data;
                    updateUi();
                }

                @Override
                public void onFailure(String message) {
                    //if failure
                    updateUi();
                }
            });
        } else {
            updateUi();
        }
    }
}
