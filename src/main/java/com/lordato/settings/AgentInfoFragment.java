/*
 * Shows one agent's details from the first fleet entry and lets the manager switch that agent on
 * or off duty. onCreateView binds and styles the views, then passes any cached agent details to
 * setAgentDetails. setAgentDetails resolves the coordinates to an address when both exist and
 * calls populateViews, which fills the text, animates the values and wires the duty switch. Each
 * switch toggle sends an availability request through updateAgentAvailability. That method
 * disables the switch and reports a busy state to the host's status listener until the response
 * arrives, and flips the switch back if the request fails.
 */
package com.lordato.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.LatLng;
import com.lordato.helpers.AddressResolver;
import com.lordato.helpers.ViewUtils;
import com.lordato.callbacks.DataCallback;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.listeners.AgentStatusListener;
import com.lordato.models.agentdetails.AgentDetails;
import com.lordato.models.agentdetails.FleetDetail;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.LinkedHashMap;

public class AgentInfoFragment extends AgentsBaseFragment implements View.OnClickListener {

	/**
	 * Length in milliseconds of each value flip animation.
	 */
	private static final int ANIMATION_DURATION = 700;

	private ProgressBar pbSwitchAgentStatus;

	private TextView tvAgentTeamName;
	private TextView tvAgentTeamNameValue;
	private TextView tvAgentPhone;
	private TextView tvAgentPhoneValue;
	private TextView tvAgentBattery;
	private TextView tvAgentBatteryValue;
	private TextView tvVersion;
	private TextView tvVersionValue;
	private TextView tvDevice;
	private TextView tvDeviceValue;
	private TextView tvRating;
	private TextView tvRatingValue;
	private TextView tvAgentID;
	private TextView tvAgentIDValue;
	private TextView tvAgentAddress;
	private TextView tvAgentLastUpdate;
	private TextView tvAgentSwitchDuty;

	private RelativeLayout rlCall;
	private RelativeLayout rlTeamName;
	private String mAgentTeamName;
	/**
	 * Set only when the address lookup succeeds; while it is null or empty, populateViews shows
	 * "-".
	 */
	private String mAgentAddress;
	private String mAgentLastUpdate;
	private SwitchCompat switchAgentStatus;
	private LinearLayout llLoader;
	private Context mContext;
	/**
	 * Host activity, cast in onAttach and again in onCreateView; it is null after onDestroyView,
	 * which is why the response callbacks check it.
	 */
	private AgentStatusListener statusListener;
	/**
	 * Copied from the fleet detail in populateViews and dialed by onClick.
	 */
	private String mMobileNumber;
	/**
	 * First entry of the fleet details list, set by setAgentDetails before it calls populateViews.
	 */
	private FleetDetail fleetDetail;

	/**
	 * Flips the seven value views at the same time; the address and last-update views are not
	 * animated.
	 */
	private void animateValues() {
		YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION).playOn(tvAgentTeamNameValue);
		YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION).playOn(tvAgentPhoneValue);
		YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION).playOn(tvAgentBatteryValue);
		YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION).playOn(tvVersionValue);
		YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION).playOn(tvDeviceValue);
		YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION).playOn(tvRatingValue);
		YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION).playOn(tvAgentIDValue);
	}

	/**
	 * Sends the switch's current checked state as is_available, 1 for checked and 0 for not. The
	 * switch stays disabled and the progress bar visible until either callback runs, so another
	 * toggle cannot start a second request in the meantime.
	 */
	private void updateAgentAvailability() {
		statusListener.setStatusUpdating(true);
		switchAgentStatus.setEnabled(false);
		pbSwitchAgentStatus.setVisibility(View.VISIBLE);
		RequestParams.RequestParamsBuilder requestParamsBuilder = new RequestParams.RequestParamsBuilder();
		requestParamsBuilder.add("access_token", AppSettings.getAccessToken(mContext));
		requestParamsBuilder.add("fleet_id",fleetDetail.getFleetId());
		requestParamsBuilder.add("is_available", switchAgentStatus.isChecked() ? 1 : 0);
		LinkedHashMap<String, String> queryParams = requestParamsBuilder.build().getMap();
		ApiClient.getInstance(mContext).changeFleetAvailabilityManager(queryParams).enqueue(new ApiCallback<BaseResponse>(getActivity(), false, true) {
			@Override
			public void onFailure(ApiError error) {
				switchAgentStatus.setEnabled(true);
				// The listener may have been cleared in onDestroyView() before the response arrives.
				if (statusListener != null){
					statusListener.setStatusUpdating(false);
				}
				pbSwitchAgentStatus.setVisibility(View.GONE);
				// revert the switch without triggering the listener
				switchAgentStatus.setOnCheckedChangeListener(null);
				// The request was sent for the state the user just chose, so flipping restores the
				// earlier one: a switch turned off (is_available 0) goes back to checked, with a
				// green track.
				switchAgentStatus.setChecked(!switchAgentStatus.isChecked());
				switchAgentStatus.getTrackDrawable().setColorFilter(
						ContextCompat.getColor(mContext, switchAgentStatus.isChecked() ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
				// Reattaches the same behaviour that populateViews sets, recoloring the track and
				// then sending a new request, so later toggles still reach the server.
				switchAgentStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						switchAgentStatus.getTrackDrawable().setColorFilter(
								ContextCompat.getColor(mContext, switchAgentStatus.isChecked() ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
						updateAgentAvailability();
					}
				});
			}

			@Override
			public void onSuccess(BaseResponse response) {
				switchAgentStatus.setEnabled(true);
				if (statusListener != null){
					statusListener.setStatusUpdating(false);
				}
				pbSwitchAgentStatus.setVisibility(View.GONE);
				// The duty label changes only here; after a failure it keeps the text that matches
				// the restored state.
				tvAgentSwitchDuty.setText(switchAgentStatus.isChecked() ? R.string.on_duty : R.string.off_duty);
			}
		});
	}

	/**
	 * Must run before applyTextStyles, populateViews and animateValues, which all use these
	 * fields.
	 */
	private void bindViews(View rootView) {
		llLoader = rootView.findViewById(R.id.llLoader);
		tvAgentAddress = rootView.findViewById(R.id.tvAgentAddress);


		pbSwitchAgentStatus = rootView.findViewById(R.id.agent_details_progress_switch);
		tvAgentLastUpdate = rootView.findViewById(R.id.agent_details_last_update);
		switchAgentStatus = rootView.findViewById(R.id.agent_details_status_switch);
		tvAgentSwitchDuty = rootView.findViewById(R.id.agent_details_switch_duty);
		tvAgentTeamName = rootView.findViewById(R.id.tvAgentTeam);
		tvAgentTeamNameValue = rootView.findViewById(R.id.tvAgentTeamValue);
		rlTeamName = rootView.findViewById(R.id.frag_info_rl_team_name);

		tvAgentPhone = rootView.findViewById(R.id.tvAgentPhone);
		tvAgentPhoneValue = rootView.findViewById(R.id.tvAgentPhoneValue);
		tvAgentBattery = rootView.findViewById(R.id.tvAgentBattery);
		tvAgentBatteryValue = rootView.findViewById(R.id.tvAgentBatteryValue);
		tvVersion = rootView.findViewById(R.id.tvVersion);
		tvVersionValue = rootView.findViewById(R.id.tvVersionValue);
		tvDevice = rootView.findViewById(R.id.tvDevice);
		tvDeviceValue = rootView.findViewById(R.id.tvDeviceValue);
		tvRating = rootView.findViewById(R.id.tvRating);
		tvRatingValue = rootView.findViewById(R.id.tvRatingValue);
		tvAgentID = rootView.findViewById(R.id.tvAgentID);
		tvAgentIDValue = rootView.findViewById(R.id.tvAgentIDValue);
		rlCall = rootView.findViewById(R.id.rlCall);
	}

	/**
	 * Any exception here is printed and ends the remaining steps, so later views keep their
	 * inflated content and the loader can stay visible.
	 */
	private void populateViews() {
		try {

			if (mAgentTeamName != null && !mAgentTeamName.isEmpty()) {
				rlTeamName.setVisibility(View.VISIBLE);
				tvAgentTeamNameValue.setText(mAgentTeamName);
			} else {
				rlTeamName.setVisibility(View.GONE);
			}
			mMobileNumber = fleetDetail.getPhone();
			// Only the exact placeholder "-" (case ignored) hides the call row; any other phone
			// value is shown as it is.
			if ("-".equalsIgnoreCase(mMobileNumber)) {
				tvAgentPhoneValue.setText("-");
				rlCall.setVisibility(View.GONE);
			} else {
				tvAgentPhoneValue.setText(fleetDetail.getPhone());
			}
			if (fleetDetail.getBatteryLevel() != null) {
				tvAgentBatteryValue.setText(fleetDetail.getBatteryLevel().toString() + "%"); // battery percentage
			} else {
				tvAgentBatteryValue.setText("-");
			}
			tvVersionValue.setText(fleetDetail.getStoreVersion());
			// Checked first because in Java -1 % 2 is -1, so without this test -1 would fall into
			// the iOS branch.
			if (fleetDetail.getDeviceType() == -1) {
				tvDeviceValue.setText("-");
			} else if ((fleetDetail.getDeviceType()) % 2 == 0) {
				tvDeviceValue.setText(getString(R.string.device_type_android)); // even device types are Android, odd ones iOS
			} else {
				tvDeviceValue.setText(getString(R.string.device_type_ios));
			}
			if (fleetDetail.getFleetId() == null) {
				tvAgentIDValue.setText("-");
			} else {
				tvAgentIDValue.setText(fleetDetail.getFleetId());
			}
			if (fleetDetail.getTotalRating() != null && fleetDetail.getTotalRatedTasks() != null) {
				// Average rating per rated task, computed as a double so the division is not
				// truncated: 9 over 2 gives 4.5, shown as "4.50". Zero over zero gives NaN, which
				// the next line shows as "-".
				Double agentRatingValue =
						((double) fleetDetail.getTotalRating().intValue() / fleetDetail.getTotalRatedTasks().intValue());
				String agentRating = String.valueOf(agentRatingValue);
				tvRatingValue.setText("NaN".equalsIgnoreCase(agentRating) ? "-" : String.format("%.2f", agentRatingValue));
			} else {
				tvRatingValue.setText("-");
			}
			// Label is the formatted agent term in upper case, then a space, then the agent-id
			// string.
			tvAgentID.setText(TextFormatter.formatLabel(mContext, getString(R.string.agent), true, true).toUpperCase() + getString(R.string.space) + getString(R.string.agent_id));
			// The call row becomes clickable only after mMobileNumber has been set above in this
			// same call.
			rlCall.setOnClickListener(this);
			if (mAgentAddress != null && !mAgentAddress.isEmpty()) {
				tvAgentAddress.setText(mAgentAddress);
			} else {
				tvAgentAddress.setText("-");
			}
			if (mAgentLastUpdate != null && !mAgentLastUpdate.isEmpty()) {
				tvAgentLastUpdate.setText(mAgentLastUpdate);
			} else {
				tvAgentLastUpdate.setText("-");
			}
			// The loader is hidden only once every text view is filled.
			llLoader.setVisibility(View.GONE);
			animateValues();

			// Only getIsAvailable() == 1 counts as on duty; the state and track color are set
			// before this call attaches its listener.
			switchAgentStatus.setChecked(fleetDetail.getIsAvailable() == 1);
			switchAgentStatus.getTrackDrawable().setColorFilter(
					ContextCompat.getColor(mContext, switchAgentStatus.isChecked() ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
			tvAgentSwitchDuty.setText(switchAgentStatus.isChecked() ? R.string.on_duty : R.string.off_duty);
			// A user toggle recolors the track at once, green when on, and then sends the new
			// state to the server.
			switchAgentStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					switchAgentStatus.getTrackDrawable().setColorFilter(
							ContextCompat.getColor(mContext, switchAgentStatus.isChecked() ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
					updateAgentAvailability();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Labels get one style code and the values, together with the address, get another; the
	 * numbers are passed to ViewUtils as they stand.
	 */
	private void applyTextStyles() {
		ViewUtils.applyTextStyle(mContext, 3, tvAgentTeamName, tvAgentPhone, tvAgentBattery, tvVersion, tvDevice, tvRating, tvAgentID);
		ViewUtils.applyTextStyle(mContext, 0, tvAgentAddress, tvAgentPhoneValue, tvAgentBatteryValue, tvAgentTeamNameValue, tvVersionValue, tvDeviceValue, tvRatingValue, tvAgentIDValue);
	}

	/**
	 * Only entry 0 of the fleet details is used, so the list must not be empty. With both
	 * coordinates the views are filled from the address callback, else at once without an address.
	 */
	public void setAgentDetails(AgentDetails fleetData) {
		mAgentTeamName = fleetData.getData().getFleetDetails().get(0).getTeamName();
		mAgentLastUpdate = fleetData.getData().getFleetDetails().get(0).getLast_updated_location_time();
		fleetDetail = fleetData.getData().getFleetDetails().get(0);
		if (fleetData.getData().getFleetDetails().get(0).getLatitude() != null
				&& fleetData.getData().getFleetDetails().get(0).getLongitude() != null) {

			LatLng location =
					new LatLng(Double.valueOf(fleetData.getData().getFleetDetails().get(0).getLatitude()),
							Double.valueOf(fleetData.getData().getFleetDetails().get(0).getLongitude()));
			// The address lookup returns through a callback, and populateViews runs on both
			// success and failure. The views are therefore filled either way, with "-" for the
			// address when the lookup fails and no earlier address was kept.
			AddressResolver.resolveAddress(mContext, location, new DataCallback<String>() {
				@Override
				public void onDataObtained(String data) {
					mAgentAddress = data;
					populateViews();
				}

				@Override
				public void onFailure(String message) {
					populateViews();
				}
			});
		} else {
			// No lookup is made without both coordinates, so the address shows "-" unless an
			// earlier call stored one.
			populateViews();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// The host activity must implement AgentStatusListener, or this cast throws
		// ClassCastException.
		statusListener = (AgentStatusListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_agent_details_info, container, false);
		// The listener is cleared in onDestroyView(), so it is set again for each new view.
		statusListener = (AgentStatusListener) mContext;
		bindViews(rootView);
		applyTextStyles();
		AgentDetails agentDetails = DashboardCache.getAgentDetails();
		// Without cached details the views stay as inflated, with the loader showing, until
		// setAgentDetails is called.
		if (agentDetails != null) {
			setAgentDetails(agentDetails);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Requests already sent can still call back after this; their status-listener calls are
		// guarded by null checks.
		statusListener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rlCall:
				try {
					// ACTION_DIAL only opens the dialer with the number filled in, so no call
					// permission is needed and the user places the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mMobileNumber, null)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					// No app on the device handles the dial intent, so an error dialog is shown
					// instead.
					AlertDialogHelper.AlertDialogBuilder alertDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
					alertDialogBuilder.setMessage(getString(R.string.unable_to_perform_call_operation));
					alertDialogBuilder.create().show();
				}
				break;
		}
	}
}
