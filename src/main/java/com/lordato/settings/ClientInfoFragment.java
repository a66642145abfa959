/*
 * Shows the customer name, email and contact phone of the first task in the cached task profile,
 * and lets the user open the dialler on that phone. onAttach keeps the context. onCreateView
 * inflates the layout, wires the views through initViews and passes the first Data entry to
 * bindClientInfo. bindClientInfo fills the three value fields and stores the chosen number in
 * mobileNumber, which onClick reads when the call row is tapped.
 */
package com.lordato.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialog.AlertDialogHelper;
import com.lordato.models.taskProfile.Data;
import com.lordato.models.taskProfile.TaskProfile;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

public class ClientInfoFragment extends AgentsBaseFragment implements View.OnClickListener {
    /**
     * Set by bindClientInfo and read by onClick to build the tel: URI, so it stays null until
     * bindClientInfo has run.
     */
    private String mobileNumber;
    private TextView tvClientNameValue;
    private TextView tvClientPhoneValue;
    private TextView tvClientEmailValue;
    private RelativeLayout rlCall;
    /**
     * Set in onAttach before the superclass call, then used by onCreateView for the cache lookup
     * and by onClick to start the dialler.
     */
    private Context mContext;

    private void initViews(ViewGroup viewGroup) {
        TextView tvClientName = viewGroup.findViewById(R.id.tvClientName);
        tvClientNameValue = viewGroup.findViewById(R.id.tvClientNameValue);
        TextView tvClientPhone = viewGroup.findViewById(R.id.tvClientPhone);
        tvClientPhoneValue = viewGroup.findViewById(R.id.tvClientPhoneValue);
        TextView tvClientEmail = viewGroup.findViewById(R.id.tvClientEmail);
        tvClientEmailValue = viewGroup.findViewById(R.id.tvClientEmailValue);

        rlCall = viewGroup.findViewById(R.id.rlCall);

        // Only the call row gets this fragment as its click listener, so onClick checks just that
        // id.
        AppUtils.setAllOnClickListeners(this, rlCall);
        // Value views get style 0 and label views get style 3; the label views stay local because
        // only their style is set here.
        ViewUtils.setTextStyle(getContext(), 0, tvClientEmailValue, tvClientNameValue, tvClientPhoneValue);
        ViewUtils.setTextStyle(getContext(), 3, tvClientEmail, tvClientPhone, tvClientName);
    }

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_client_info, container, false);
        initViews(rootView);
        // The profile is read with the context stored in onAttach, so onAttach must run before
        // this.
        TaskProfile mTaskProfile = DashboardCache.getTaskProfile(mContext);
        // A null list, an empty list and a null first element are guarded.
        if (mTaskProfile != null && mTaskProfile.getData() != null
                && !mTaskProfile.getData().isEmpty()
                && mTaskProfile.getData().get(0) != null) {
            bindClientInfo(mTaskProfile.getData().get(0));
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlCall) {
            try {
                // ACTION_DIAL opens the dialler with the number filled in but does not place the
                // call; Uri.fromParts puts the number in the scheme-specific part.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobileNumber, null));
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                builder.setMessage(getString(R.string.unable_to_perform_call_operation));
                builder.build().show();
            }
        }
    }

    /**
     * Name and email treat "-", "0" and "" as no value and show "-"; because equalsIgnoreCase is
     * called on the literal, a null from a getter falls to the else branch and is set as is.
     * Example: a username of "0" shows "-", while "abc" shows "abc".
     */
    public void bindClientInfo(Data clientInfo) {

        if ("-".equalsIgnoreCase(clientInfo.getCustomerUsername())
                || "0".equalsIgnoreCase(clientInfo.getCustomerUsername())
                || "".equalsIgnoreCase(clientInfo.getCustomerUsername())) {
            tvClientNameValue.setText("-");
        }else{
            tvClientNameValue.setText(clientInfo.getCustomerUsername());
        }
        if ("-".equalsIgnoreCase(clientInfo.getCustomerEmail())
                || "0".equalsIgnoreCase(clientInfo.getCustomerEmail())
                || "".equalsIgnoreCase(clientInfo.getCustomerEmail())) {
            tvClientEmailValue.setText("-");
        }else{
            tvClientEmailValue.setText(clientInfo.getCustomerEmail());
        }

        // If TextFormatter.hasPickupOrDelivery reports true for the pickup and delivery flags, the
        // pickup phone is shown and dialled; otherwise the customer's own phone is used.
        if (TextFormatter.hasPickupOrDelivery(clientInfo.getHasPickup(), clientInfo.getHasDelivery())) {
            mobileNumber = clientInfo.getJobPickupPhone();
        } else {
            mobileNumber = clientInfo.getCustomerPhone();
        }

        // The call button appears only for a number that is not empty, "-" or "0". The text shown
        // is mobileNumber, the same number that is dialled.
        if (!AppUtils.isNullOrEmpty(mobileNumber)
                && !"-".equalsIgnoreCase(mobileNumber)
                && !"0".equalsIgnoreCase(mobileNumber)) {
                rlCall.setVisibility(View.VISIBLE);
                tvClientPhoneValue.setText(mobileNumber);
            } else {
                // Hiding the row after binding means onClick cannot open the dialler with a
                // placeholder number.
                tvClientPhoneValue.setText("-");
                rlCall.setVisibility(View.GONE);
            }

    }
}
