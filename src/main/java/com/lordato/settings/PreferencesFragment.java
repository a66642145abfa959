/*
 * Loads and edits account preferences: workflow type, date and time formats, distance unit and
 * round-off, tracking-link options, ETA text, task delay, customer teams and vendor sign-up.
 * onCreateView binds the views, then loadPreferences starts four requests at once; a shared
 * counter dismisses the loading dialog once all four have answered, and the layout-fields answer
 * runs populatePreferences, which fills the controls and attaches their listeners. Each control
 * change posts one update request, and most success handlers copy the new value into both
 * mUserData and the user data stored through AppSettings. The isRefreshing flag is raised while
 * controls are filled from code so listeners that check it ignore those changes, and isReadable
 * and isWritable decide what is shown and what checkWritePermission lets through.
 */
package com.lordato.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordato.helpers.AppUtils;
import com.lordato.helpers.progress.LoadingDialog;
import com.lordato.models.driverAppSettings.DriverAppSettingsBody;
import com.lordato.models.driverAppSettings.DriverAppSetting;
import com.lordato.models.TemplateData.TemplateDataResponse;
import com.lordato.models.TrackingLinkTextModel;
import com.lordato.models.UpdateWorkFlow;
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem;
import com.lordato.models.UserLayoutFields.UserLayoutFieldResponse;
import com.lordato.models.UserLayoutFields.WorkFlowData;
import com.lordato.models.userdata.ShowDelaySetting;
import com.lordato.models.userdata.TrackingLink;
import com.lordato.models.userdata.UserData;
import com.lordato.models.userdata.UserExtrasResponse.UserExtraResponse;
import com.lordato.models.vendorSignUpAddon.VendorSignupAddOnModel;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.PermissionChecker;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.lordato.retrofit2.RequestParams.RequestParamsBuilder;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Acts as the click listener for the header back view, the two update links, the vendor sign-up
 * link and the team auto-allocation box, all routed to onClick by view id; every other control
 * gets its own listener in populatePreferences.
 */
public class PreferencesFragment extends AgentsBaseFragment implements View.OnClickListener {

    private Spinner spDateFormat;
    private Spinner spTimeFormat;
    private Spinner spDistanceUnit;
    private Spinner spRoundOffSettings;
    private Spinner spTemplateNames;
    private CheckBox cbPnd;
    private CheckBox cbAppointment;
    private CheckBox cbFieldForce;
    private CheckBox cbControlAccess;
    private CheckBox cbSingleTrackingLink;
    private CheckBox cbDisableTrackingRating;
    private CheckBox cbTeamLevelAutoAllocation;
    private CheckBox cbEnableETA;
    private CheckBox cbTaskDelay;
    private TextView tvSingleTrackingLink;
    private TextView tvUpdateSignupAddOn;
    private TextView tvETATrackingText;
    private TextView tvAwaitingMaxLimit;
    private TextView tvUpdateTimeDateFormat;
    private TextView tvUpdateDistanceUnit;
    private TextView tvNoAgentTrackingText;
    private TextView tvVendorSignupHeading;
    private TextView tvCustomerDataProtection;
    private TextView tvEtaTitle;
    private View vSave;
    private View vETASave;
    private View vEdit;
    private View vETAEdit;
    private TextView tvHeader;
    private EditText etNoAgentTrackingText;
    private EditText etETATrackingText;
    private LinearLayout llBusinessType;
    private LinearLayout llMainSignupContainer;
    private LinearLayout llAccessAllocationTrackingContainer;
    private LinearLayout llRoundOffSettings;
    private LinearLayout llEtaTextContainer;
    private LinearLayout llControlAccessContainer;
    private LinearLayout etaContainer;
    private LinearLayout llVendorSignupContainer;
    private LinearLayout llEditSave;
    private LinearLayout llETAEditSave;
    private LinearLayout llHeaderBack;
    private Switch swAutoVerification;
    private EditText etAwaitingVerificationText;
    private SwipeRefreshLayout srlParent;
    private Switch swIsEditable;
    private Activity activity;
    /**
     * Records which tracking editor the last Edit/Save tap was for (true for the no-agent text,
     * false for the ETA text); the resetTrackingEditors calls made before each update request
     * close only that editor.
     */
    private boolean isTrackingText = true;
    private UserData mUserData;
    /**
     * Backs the template spinner: index 0 holds the select-template placeholder and server names
     * follow, so spinner positions are shifted by one against the server list.
     */
    private ArrayList<String> templateNames = new ArrayList<>();
    private UserLayoutFieldResponse userLayoutFieldResponse;
    private VendorSignupAddOnModel vendorSignupAddOnModel;
    /**
     * Applied as a character cap by a LengthFilter on the awaiting-verification text and used to
     * compute the remaining-characters label.
     */
    private int MAX_WORDS_LIMIT = 140;
    /**
     * Both permission flags start true and are only lowered in loadPreferences;
     * checkWritePermission and populatePreferences read them.
     */
    private boolean isReadable = true;
    private boolean isWritable = true;
    /**
     * Counts load requests still waiting for an answer; each load increments it before enqueueing
     * and each callback decrements it, and the dialog is dismissed when it reaches zero.
     */
    private int loadingCount = 0;
    /**
     * True while controls are set from code (during populatePreferences and after a swipe or
     * workflow reload), so watchers and listeners that test it do not treat those changes as user
     * edits.
     */
    private boolean isRefreshing = false;
    /**
     * Reused request body for the task-delay update; loadPreferences sets its token and settings
     * type, and updateTaskDelaySetting only replaces the settings list.
     */
    private DriverAppSettingsBody driverAppSettings = new DriverAppSettingsBody();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be an Activity; the stored reference supplies the context
        // for every API call, resource lookup and stored-settings read in this class.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_preferences, container, false);
        // Views are bound before loading because every load callback writes into them.
        bindViews(rootView);
        // Passing true shows the loading dialog, which the last of the four load callbacks
        // dismisses.
        loadPreferences(true);
        return rootView;
    }

    /**
     * Turns customer teams on (1) or off (0) on the server; it first closes the open tracking
     * editor so an unsaved edit is not left in edit mode.
     */
    private void setCustomerTeamsEnabled(final int activateTag) {
        resetTrackingEditors(isTrackingText);
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity));
        requestParamsBuilder.add("activate_tag", activateTag);
        RequestParams requestParams = requestParamsBuilder.build();
        ApiClient.getApiService(activity).enableDisableCustomerTeams(requestParams.getMap()).enqueue(new ApiCallback<BaseResponse>(activity, true, true) {
            @Override
            public void onSuccess(BaseResponse model) {
                LoadingDialog.dismiss();
                // The stored copy is read fresh and updated alongside mUserData, so the screen and
                // the persisted user data keep the same value.
                UserData data = AppSettings.getUserData(activity);
                data.getData().setCustomerTeamsSettings(activateTag);
                mUserData.getData().setCustomerTeamsSettings(activateTag);
                AppSettings.setUserDetails(activity, data);
                AppUtils.showSnackbar(activity, activity.getResources().getString(R.string.successful_text));
            }

            @Override
            public void onFailure(ApiError error) {
                // Restores the box to its state before the click: a failed enable (1) leaves it
                // unchecked, a failed disable (0) leaves it checked.
                cbControlAccess.setChecked(activateTag != 1);
            }
        });
    }

    /**
     * Entry point for both the first load and a swipe refresh; showProgress is false on swipe,
     * where the refresh spinner is shown instead of the dialog.
     */
    private void loadPreferences(boolean showProgress) {
        if (showProgress) {
            LoadingDialog.show(activity);
        }
        // Data passed in the fragment arguments under "user_details" takes priority over the
        // stored user data.
        if (getArguments() != null) {
            mUserData = getArguments().getParcelable("user_details");
        } else {
            mUserData = AppSettings.getUserData(activity);
        }
        // Each permission flag is lowered when its check fails; with neither right both end up
        // false, which populatePreferences treats by hiding the main sections.
        if (!PermissionChecker.canReadRule10(activity) && !PermissionChecker.canUpdateRule10(activity)) {
            isReadable = false;
            isWritable = false;
        }
        if (!PermissionChecker.canReadRule10(activity)) {
            isReadable = false;
        }
        if (!PermissionChecker.canUpdateRule10(activity)) {
            isWritable = false;
        }

        // The task-delay body is prepared here so updateTaskDelaySetting can send it later with
        // only its settings list changed.
        driverAppSettings.setAccessToken(AppSettings.getAccessToken(activity));
        driverAppSettings.setSettingsType("show_delay_setting");

        // The four requests run in parallel and may answer in any order; loadingCount reaches 4
        // here, and only the fourth answer, success or failure, brings it to 0 and dismisses the
        // dialog.
        loadTemplateNames();
        loadUserLayoutFields();
        loadUserExtras();
        loadVendorSignupAddon();
    }

    private void loadTemplateNames() {
        loadingCount++;
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity));
        // The layout type comes from mUserData, which must already be set by loadPreferences.
        requestParamsBuilder.add("layout_type", mUserData.getData().getLayoutType());
        RequestParams requestParams = requestParamsBuilder.build();
        ApiClient.getApiService(activity).getTemplatesName(requestParams.getMap()).enqueue(new ApiCallback<TemplateDataResponse>(activity, false, true) {
            @Override
            public void onFailure(ApiError error) {
                loadingCount--;
                if (loadingCount == 0) {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(TemplateDataResponse model) {
                // Clearing first keeps a refresh from appending a second copy of the names.
                templateNames.clear();
                if (activity != null) {
                    // The placeholder occupies index 0, which is why a spinner position p maps to
                    // server template p - 1 in the item-selected listener.
                    templateNames.add(activity.getResources().getString(R.string.select_template));
                }
                int i;
                // Copies server entry i - 1 into list slot i; with two server names A and B the
                // list becomes placeholder, A, B.
                for (i = 1; i <= model.getData().size(); i++) {
                    templateNames.add(model.getData().get(i - 1).getTemplateName());
                }
                AppUtils.setSpinnerItems(activity, templateNames, spTemplateNames);
                // If the vendor sign-up answer arrived first, its stored template name is selected
                // now; otherwise loadVendorSignupAddon selects it when it arrives.
                if (vendorSignupAddOnModel != null) {
                    selectTemplate(vendorSignupAddOnModel.getData().getSignupTemplateName());
                }
                loadingCount--;
                if (loadingCount == 0) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Refreshes only the tracking link inside mUserData's user extras; populatePreferences shows
     * it only if it runs after this answer.
     */
    private void loadUserExtras() {
        loadingCount++;
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity));
        RequestParams requestParams = requestParamsBuilder.build();
        ApiClient.getApiService(activity).getUserExtras(requestParams.getMap()).enqueue(new ApiCallback<UserExtraResponse>(activity, false, true) {
            @Override
            public void onFailure(ApiError error) {
                loadingCount--;
                // This request stops the swipe-refresh spinner on both success and failure, so a
                // swipe ends when this answer arrives, whatever the other three are doing.
                srlParent.setRefreshing(false);
                if (loadingCount == 0) {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(UserExtraResponse model) {
                mUserData.getData().getUserExtras().setTrackingLink(model.getData().getTrackingLink());
                srlParent.setRefreshing(false);
                loadingCount--;
                if (loadingCount == 0) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Its answer drives the whole screen: populatePreferences runs only on success.
     */
    private void loadUserLayoutFields() {
        loadingCount++;
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity));
        requestParamsBuilder.add("layout_type", mUserData.getData().getLayoutType());
        RequestParams requestParams = requestParamsBuilder.build();
        ApiClient.getApiService(activity).getUserLayoutFields(requestParams.getMap()).enqueue(new ApiCallback<UserLayoutFieldResponse>(activity, false, true) {
            @Override
            public void onFailure(ApiError error) {
                // populatePreferences will not run on failure, so the flag is cleared here to keep
                // the refresh-guarded listeners from ignoring user changes.
                isRefreshing = false;
                loadingCount--;
                if (loadingCount == 0) {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(UserLayoutFieldResponse model) {
                // Stored before populatePreferences because that method and updateAppOptionalField
                // read the fields through this reference.
                userLayoutFieldResponse = model;
                populatePreferences();
                loadingCount--;
                if (loadingCount == 0) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    private void populatePreferences() {
        // Raised for the whole method so the text watchers, the ETA box and the control-access box
        // ignore the values written below; it is lowered again on the method's last line.
        isRefreshing = true;
        tvHeader.setText(R.string.preferences);
        // Only the first workflow entry is read; its optional fields back the tracking-rating,
        // single-tracking and auto-allocation boxes.
        WorkFlowData workFlowData = userLayoutFieldResponse.getData().get(0);
        setWorkflowCheckbox(mUserData.getData().getLayoutType());
        // Stored formats are matched case-insensitively: "DD MMM YYYY" selects 0, "MM/DD/YYYY"
        // selects 1 and any other value selects 2, the same order onClick uses to send them back.
        if (mUserData.getData().getDateFormat().equalsIgnoreCase("DD MMM YYYY")) {
            spDateFormat.setSelection(0);
        } else if (mUserData.getData().getDateFormat().equalsIgnoreCase("MM/DD/YYYY")) {
            spDateFormat.setSelection(1);
        } else {
            spDateFormat.setSelection(2);
        }
        // Only "hh:mm a" selects position 0; any other stored time format shows position 1, which
        // onClick sends as "HH:mm".
        if (mUserData.getData().getTimeFormat().equalsIgnoreCase("hh:mm a")) {
            spTimeFormat.setSelection(0);
        } else {
            spTimeFormat.setSelection(1);
        }
        // "KM" selects 0 and any other unit selects 1, which onClick sends back as "MILE".
        if (mUserData.getData().getDistanceIn().equalsIgnoreCase("KM")) {
            spDistanceUnit.setSelection(0);
        } else {
            spDistanceUnit.setSelection(1);
        }
        /*for getting the round-off setting*/
        if (!(mUserData.getData().getIsDispatcher() == 1 || mUserData.getData().getIsMerchant() == 1)) {
            if (mUserData.getData().getUserExtras() != null) {
                // Round-off values 0 to 3 map to the same spinner positions, matching
                // updateDistanceRoundOff, which sends the position as the value; any other value
                // leaves the current selection unchanged.
                switch (mUserData.getData().getUserExtras().getDistanceRoundOffConfig()) {
                    case 0:
                        spRoundOffSettings.setSelection(0);
                        break;
                    case 1:
                        spRoundOffSettings.setSelection(1);
                        break;
                    case 2:
                        spRoundOffSettings.setSelection(2);
                        break;
                    case 3:
                        spRoundOffSettings.setSelection(3);
                        break;
                }
            } else {
                // Without user extras the first round-off option is shown.
                spRoundOffSettings.setSelection(0);
            }

        }
        // The box is checked only when the stored customer-teams value is exactly 1.
        AppUtils.setCheckedState(cbControlAccess, null, mUserData.getData().getCustomerTeamsSettings() == 1);

        // A missing delay-setting object is shown as unchecked; updateTaskDelaySetting creates one
        // when the user saves a value.
        if (mUserData.getData().getUserExtras().getShowDelaySetting() != null) {
            AppUtils.setCheckedState(cbTaskDelay, null, mUserData.getData().getUserExtras().getShowDelaySetting().getShowDelayTask() == 1);
        } else {
            AppUtils.setCheckedState(cbTaskDelay, null, false);
        }

        AppUtils.setCheckedState(cbDisableTrackingRating, null, workFlowData.isTrackingRatingDisabled());

        /*for getting data protection settings*/
        if (workFlowData.getAppOptionalField("single_tracking") != null) {
            // The box reflects the single_tracking optional field's value 1; when the workflow has
            // no such field it is shown unchecked.
            AppUtils.setCheckedState(cbSingleTrackingLink, null, workFlowData.getAppOptionalField("single_tracking").getValue() == 1);
        } else {
            AppUtils.setCheckedState(cbSingleTrackingLink, null, false);
        }

        if (mUserData.getData().getUserExtras() != null && mUserData.getData().getUserExtras().getTrackingLink() != null) {
            // The editor is filled only with non-empty text, so an empty or missing value leaves
            // whatever the editor already holds.
            if (!AppUtils.isNullOrEmpty(mUserData.getData().getUserExtras().getTrackingLink().getNoAgentTrackingText())) {
                etNoAgentTrackingText.setText(mUserData.getData().getUserExtras().getTrackingLink().getNoAgentTrackingText());
            }
        }

        if (workFlowData.getAppOptionalField("team_level_auto_assignment") != null) {
            AppUtils.setCheckedState(cbTeamLevelAutoAllocation, null, workFlowData.getAppOptionalField("team_level_auto_assignment").getValue() == 1);
        } else {
            AppUtils.setCheckedState(cbTeamLevelAutoAllocation, null, false);
        }
        // These views go to this fragment's onClick; the auto-allocation box has no case there, so
        // its real handling is the checked-change listener below.
        AppUtils.setAllOnClickListeners(this, llHeaderBack, tvUpdateTimeDateFormat, tvUpdateDistanceUnit, cbTeamLevelAutoAllocation, tvUpdateSignupAddOn);


        // By the time onClick runs, the click has already toggled the box. Calling setChecked with
        // the inverse restores the previous state. Unchecking the active box is undone, so a
        // workflow can only be left by choosing another one.
        cbPnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWritePermission()) {
                    if (((CompoundButton) v).isChecked()) {
                        // Checking one workflow box clears the other two before the new layout
                        // type is sent; a successful update then reloads the screen.
                        setWorkflowCheckbox(0);
                        updateLayoutType(0);
                        // The single-tracking option is offered only for layout type 0, matching
                        // the visibility set further down in this method.
                        AppUtils.setAllVisibility(View.VISIBLE, tvSingleTrackingLink, cbSingleTrackingLink);
                    } else {
                        cbPnd.setChecked(!cbPnd.isChecked());
                    }
                } else {
                    cbPnd.setChecked(!cbPnd.isChecked());
                }
            }
        });

        cbAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWritePermission()) {
                    if (((CompoundButton) v).isChecked()) {
                        // Layout type 1 hides the single-tracking option; type 2 below does the
                        // same.
                        setWorkflowCheckbox(1);
                        updateLayoutType(1);
                        AppUtils.setAllVisibility(View.GONE, tvSingleTrackingLink, cbSingleTrackingLink);
                    } else {
                        cbAppointment.setChecked(!cbAppointment.isChecked());
                    }
                } else {
                    cbAppointment.setChecked(!cbAppointment.isChecked());
                }
            }
        });

        cbFieldForce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWritePermission()) {
                    if (((CompoundButton) v).isChecked()) {
                        setWorkflowCheckbox(2);
                        updateLayoutType(2);
                        AppUtils.setAllVisibility(View.GONE, tvSingleTrackingLink, cbSingleTrackingLink);
                    } else {
                        cbFieldForce.setChecked(!cbFieldForce.isChecked());
                    }
                } else {
                    cbFieldForce.setChecked(!cbFieldForce.isChecked());
                }
            }
        });

        cbControlAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a refresh the box must not send a request, so the click is undone, as it
                // is for users without write rights.
                if (isRefreshing || !checkWritePermission()) {
                    cbControlAccess.setChecked(!cbControlAccess.isChecked());
                } else {
                    if (((CompoundButton) v).isChecked()) {
                        setCustomerTeamsEnabled(1);
                    } else {
                        setCustomerTeamsEnabled(0);
                    }
                }
            }
        });

        cbTaskDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state goes to the server at once; a refused user gets the click undone
                // instead.
                if (checkWritePermission()) {
                    if (((CompoundButton) v).isChecked()) {
                        updateTaskDelaySetting(1);
                    } else {
                        updateTaskDelaySetting(0);
                    }
                } else {
                    cbTaskDelay.setChecked(!cbTaskDelay.isChecked());
                }
            }
        });

        // A checked-change listener runs on every change, including ones made from code, and
        // persists the choice through updateAppOptionalField, which resends the whole workflow.
        cbSingleTrackingLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkWritePermission()) {
                    updateAppOptionalField(isChecked, "single_tracking");
                } else {
                    cbSingleTrackingLink.setChecked(!isChecked);
                }
            }
        });

        cbDisableTrackingRating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkWritePermission()) {
                    // The rating box is stored under the optional-field label "disable_rating".
                    updateAppOptionalField(isChecked, "disable_rating");
                } else {
                    cbDisableTrackingRating.setChecked(!cbDisableTrackingRating.isChecked());
                }
            }
        });

        cbTeamLevelAutoAllocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkWritePermission()) {
                    // Auto-allocation is stored under the same label that populatePreferences
                    // reads back on the next load.
                    updateAppOptionalField(isChecked, "team_level_auto_assignment");
                } else {
                    cbTeamLevelAutoAllocation.setChecked(!cbTeamLevelAutoAllocation.isChecked());
                }
            }
        });

        etNoAgentTrackingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typed change outside a refresh shows the save view, which
                // handleTrackingEditSave treats as the sign that the next tap should save.
                if (!isRefreshing) {
                    vSave.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etETATrackingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isRefreshing) {
                    vETASave.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        llEditSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is set before the call so later update methods close this same editor
                // through resetTrackingEditors.
                isTrackingText = true;
                handleTrackingEditSave(true);
            }
        });

        llETAEditSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the ETA editor as the current one, so later resetTrackingEditors calls
                // close it.
                isTrackingText = false;
                handleTrackingEditSave(false);
            }
        });

        cbEnableETA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignored during a refresh, so setting the box from stored data does not send an
                // update back.
                if (!isRefreshing) {
                    if (checkWritePermission()) {
                        if (isChecked) {
                            llEtaTextContainer.setVisibility(View.VISIBLE);
                            // The flag is written into mUserData's tracking link in place, and the
                            // whole link object is then sent.
                            mUserData.getData().getUserExtras().getTrackingLink().setShowEtaIntermediateStops(1);
                        } else {
                            llEtaTextContainer.setVisibility(View.GONE);
                            mUserData.getData().getUserExtras().getTrackingLink().setShowEtaIntermediateStops(0);
                        }
                        updateTrackingLink(mUserData.getData().getUserExtras().getTrackingLink());
                    } else {
                        cbEnableETA.setChecked(!isChecked);
                    }
                }
            }
        });

        swAutoVerification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switch changes before the sign-up model has loaded are dropped; after that they
                // only change the local model, and nothing is sent until the activate link is
                // tapped.
                if (vendorSignupAddOnModel == null) {
                    return;
                }
                if (isChecked) {
                    vendorSignupAddOnModel.getData().setAutoVerifySignup(1);
                } else {
                    vendorSignupAddOnModel.getData().setAutoVerifySignup(0);
                }
            }
        });

        swIsEditable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (vendorSignupAddOnModel == null) {
                    return;
                }
                if (isChecked) {
                    vendorSignupAddOnModel.getData().setIsEditable(1);
                } else {
                    vendorSignupAddOnModel.getData().setIsEditable(0);
                }
            }
        });

        // The filter caps characters, not words, at MAX_WORDS_LIMIT.
        etAwaitingVerificationText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_WORDS_LIMIT)});
        etAwaitingVerificationText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left: with 100 characters typed and the cap of 140, the
                // label reads 40 followed by the characters-remaining string.
                String remainingCharacters = MAX_WORDS_LIMIT - s.length() + " " + getResources().getString(R.string.characters_remaining);
                tvAwaitingMaxLimit.setText(remainingCharacters);
            }
        });

        spTemplateNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (vendorSignupAddOnModel != null) {
                    // The placeholder at position 0 stores layout type -1; choosing the second
                    // server template, at position 2, stores 1.
                    vendorSignupAddOnModel.getData().setSignupTemplateLayoutType(position - 1);
                    vendorSignupAddOnModel.getData().setSignupTemplateName(templateNames.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Users who can neither read nor write lose the tracking, round-off, business-type and
        // sign-up sections entirely.
        if (!isReadable && !isWritable) {
            AppUtils.setAllVisibility(View.GONE, llAccessAllocationTrackingContainer, llRoundOffSettings, llBusinessType, llMainSignupContainer);
        }
        // Read-only users see the values but cannot change them: spinners are disabled and the
        // edit controls and ETA text are hidden.
        if (isReadable && !isWritable) {
            AppUtils.setAllVisibility(View.GONE, llRoundOffSettings, llEditSave);
            AppUtils.setAllEnabled(false, spDateFormat, spDistanceUnit, spRoundOffSettings, spTemplateNames, spTimeFormat);
            AppUtils.setAllVisibility(View.GONE, llEtaTextContainer);
        }
        // Round-off settings are visible only to writable users who are not dispatchers, which
        // also overrides the earlier visibility calls in this method.
        llRoundOffSettings.setVisibility(mUserData.getData().getIsDispatcher() == 1 || !isWritable ? View.GONE : View.VISIBLE);

        srlParent.setVisibility(View.VISIBLE);

        // Single-tracking is shown only when the current layout type is 0, the same rule the
        // workflow boxes apply.
        AppUtils.setAllVisibility(mUserData.getData().getLayoutType() == 0 ? View.VISIBLE : View.GONE, tvSingleTrackingLink, cbSingleTrackingLink);

        // The ETA section needs both the ETA and routing flags equal to 1 and a user who is not a
        // merchant.
        if (mUserData.getData().getHas_eta() == 1 && mUserData.getData().getHasRouting() == 1 && mUserData.getData().getIsMerchant() != 1) {
            etaContainer.setVisibility(View.VISIBLE);
            tvEtaTitle.setVisibility(View.VISIBLE);
            AppUtils.setCheckedState(cbEnableETA, null, mUserData.getData().getUserExtras().getTrackingLink().getShowEtaIntermediateStops() == 1);
            // The ETA text box opens only when intermediate-stop ETA is on and the user is not
            // read-only.
            if (mUserData.getData().getUserExtras().getTrackingLink().getShowEtaIntermediateStops() == 1 && !(isReadable && !isWritable)) {
                llEtaTextContainer.setVisibility(View.VISIBLE);
            }
            // Setting this text fires the ETA watcher, but isRefreshing is still true so the save
            // view stays hidden.
            etETATrackingText.setText(mUserData.getData().getUserExtras().getTrackingLink().getWaitingTimeAtStop());
        }

        // The vendor sign-up section is shown only when the account's vendor sign-up flag is 1.
        if (mUserData.getData().getVendorSignup() == 1) {
            llVendorSignupContainer.setVisibility(View.VISIBLE);
            tvVendorSignupHeading.setVisibility(View.VISIBLE);
        }

        // Merchants lose these sections last, overriding any visibility set above.
        if (mUserData.getData().getIsMerchant() == 1) {
            AppUtils.setAllVisibility(View.GONE, etaContainer, llControlAccessContainer, llVendorSignupContainer, tvVendorSignupHeading, tvCustomerDataProtection);
        }
        // Lowering the flag here re-enables the listeners and watchers that ignore changes during
        // a refresh.
        isRefreshing = false;
    }

    /**
     * Saves one of the two tracking texts: the editor is closed first, then its text is copied
     * into mUserData's tracking link, and the whole link is sent.
     */
    private void saveTrackingText(boolean isTrackingText) {
        resetTrackingEditors(isTrackingText);
        // The link is mutated in place, so mUserData holds the new text even before the server
        // answers.
        TrackingLink trackingLink = mUserData.getData().getUserExtras().getTrackingLink();
        if (trackingLink != null) {
            if (isTrackingText) {
                trackingLink.setNoAgentTrackingText(etNoAgentTrackingText.getText().toString());
            } else {
                trackingLink.setWaitingTimeAtStop(etETATrackingText.getText().toString());
            }
        }
        updateTrackingLink(mUserData.getData().getUserExtras().getTrackingLink());
    }

    /**
     * Refuses, with a short toast, only the read-only case; a user with neither right passes here,
     * and for that user populatePreferences hides the main sections instead.
     */
    private boolean checkWritePermission() {
        if (isReadable && !isWritable) {
            AppUtils.showMessage(activity, activity.getResources().getString(R.string.not_authorized), Toast.LENGTH_SHORT);
            return false;
        }
        return true;

    }

    /**
     * One Edit/Save control serves as a toggle: the first tap opens the editor, which also shows
     * the save view, and the second tap, with the save view visible, saves.
     */
    private void handleTrackingEditSave(boolean isTrackingText) {
        if (isTrackingText) {
            // Typing also shows the save view, so an edit made while enabled is saved on the next
            // tap.
            if (vSave.getVisibility() == View.VISIBLE) {
                saveTrackingText(isTrackingText);
            } else {
                setTrackingTextEditable(true, isTrackingText);
                etNoAgentTrackingText.setVisibility(View.VISIBLE);
                tvNoAgentTrackingText.setVisibility(View.GONE);
            }
        } else {
            if (vETASave.getVisibility() == View.VISIBLE) {
                saveTrackingText(isTrackingText);
            } else {
                setTrackingTextEditable(true, isTrackingText);
                etETATrackingText.setVisibility(View.VISIBLE);
                tvETATrackingText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Leaves only the chosen editor closed and disabled, with its save view hidden; the other
     * editor is untouched.
     */
    private void resetTrackingEditors(boolean isTrackingText) {
        setTrackingTextEditable(false, isTrackingText);
        if (isTrackingText) {
            vSave.setVisibility(View.GONE);
            etNoAgentTrackingText.setEnabled(false);
        } else {
            vETASave.setVisibility(View.GONE);
            etETATrackingText.setEnabled(false);
        }
    }

    /**
     * Switches one tracking text between edit mode (enabled editor, focus, save view, keyboard)
     * and display mode (read-only label, edit view, keyboard hidden).
     */
    private void setTrackingTextEditable(boolean isEditable, boolean isTrackingText) {
        if (isTrackingText) {
            etNoAgentTrackingText.setEnabled(isEditable);
            if (isEditable) {
                etNoAgentTrackingText.setVisibility(View.VISIBLE);
                etNoAgentTrackingText.requestFocus();
                // Puts the cursor after the existing text so typing appends to it.
                etNoAgentTrackingText.setSelection(etNoAgentTrackingText.getText().length());
                vEdit.setVisibility(View.GONE);
                vSave.setVisibility(View.VISIBLE);
                AppUtils.showKeyboardForView(activity, etNoAgentTrackingText);
            } else {
                etNoAgentTrackingText.setVisibility(View.GONE);
                // The label takes whatever the editor holds when it closes, including text not yet
                // confirmed by the server.
                tvNoAgentTrackingText.setText(etNoAgentTrackingText.getText().toString());
                tvNoAgentTrackingText.setVisibility(View.VISIBLE);
                vSave.setVisibility(View.GONE);
                vEdit.setVisibility(View.VISIBLE);
                AppUtils.hideKeyboardForView(activity, etNoAgentTrackingText);
            }
        } else {
            etETATrackingText.setEnabled(isEditable);
            if (isEditable) {
                etETATrackingText.setVisibility(View.VISIBLE);
                etETATrackingText.requestFocus();
                etETATrackingText.setSelection(etETATrackingText.getText().length());
                vETAEdit.setVisibility(View.GONE);
                vETASave.setVisibility(View.VISIBLE);
                AppUtils.showKeyboardForView(activity, etETATrackingText);
            } else {
                etETATrackingText.setVisibility(View.GONE);
                // Same copy for the ETA text before its editor is hidden.
                tvETATrackingText.setText(etETATrackingText.getText().toString());
                tvETATrackingText.setVisibility(View.VISIBLE);
                vETASave.setVisibility(View.GONE);
                vETAEdit.setVisibility(View.VISIBLE);
                AppUtils.hideKeyboardForView(activity, etETATrackingText);
            }
        }
    }

    private void bindViews(View rootView) {
        spDateFormat = rootView.findViewById(R.id.frag_prefs_sp_date);
        spTimeFormat = rootView.findViewById(R.id.frag_prefs_sp_time);
        spDistanceUnit = rootView.findViewById(R.id.frag_prefs_sp_distance_unit_pref);
        spRoundOffSettings = rootView.findViewById(R.id.frag_prefs_sp_round_off);
        spTemplateNames = rootView.findViewById(R.id.frag_prefs_sp_select_template);
        cbControlAccess = rootView.findViewById(R.id.frag_prefs_cb_control_access);
        cbPnd = rootView.findViewById(R.id.frag_prefs_cb_pnd);
        cbAppointment = rootView.findViewById(R.id.frag_prefs_cb_appointment);
        cbFieldForce = rootView.findViewById(R.id.frag_prefs_cb_fieldforce);
        cbDisableTrackingRating = rootView.findViewById(R.id.frag_prefs_cb_rating_tracking_link);
        cbSingleTrackingLink = rootView.findViewById(R.id.frag_prefs_cb_single_tracking_link);
        cbTeamLevelAutoAllocation = rootView.findViewById(R.id.frag_prefs_cb_auto_allocation);
        cbEnableETA = rootView.findViewById(R.id.frag_prefs_cb_enable_eta);
        cbTaskDelay = rootView.findViewById(R.id.frag_prefs_cb_task_delay);
        etNoAgentTrackingText = rootView.findViewById(R.id.et_tracking_link_CustomFieldValue);
        etETATrackingText = rootView.findViewById(R.id.et_eta_CustomFieldValue);
        vSave = rootView.findViewById(R.id.v_tracking_link_Save);
        vETASave = rootView.findViewById(R.id.v_eta_Save);
        vEdit = rootView.findViewById(R.id.v_tracking_link_Edit);
        vETAEdit = rootView.findViewById(R.id.v_eta_Edit);
        tvUpdateSignupAddOn = rootView.findViewById(R.id.frag_prefs_tv_activate_vendor_signup);
        tvVendorSignupHeading = rootView.findViewById(R.id.frag_prefs_tv_vendor_signup);
        tvCustomerDataProtection = rootView.findViewById(R.id.frag_prefs_tv_customer_data_protection);
        tvSingleTrackingLink = rootView.findViewById(R.id.frag_prefs_tv_single_tracking_link);
        tvETATrackingText = rootView.findViewById(R.id.tv_eta_CustomFieldValue);
        tvAwaitingMaxLimit = rootView.findViewById(R.id.frag_prefs_tv_awaiting_text_limit);
        tvUpdateTimeDateFormat = rootView.findViewById(R.id.frag_prefs_tv_date_time_update);
        tvEtaTitle = rootView.findViewById(R.id.frag_prefs_tv_eta_title);
        tvHeader = rootView.findViewById(R.id.header_common_tv_heading);
        tvUpdateDistanceUnit = rootView.findViewById(R.id.frag_prefs_tv_dist_unit_update);
        tvNoAgentTrackingText = rootView.findViewById(R.id.tv_tracking_link_CustomFieldValue);
        llBusinessType = rootView.findViewById(R.id.frag_prefs_ll_business_type);
        llRoundOffSettings = rootView.findViewById(R.id.frag_prefs_ll_roundoff_settings);
        llEtaTextContainer = rootView.findViewById(R.id.frag_prefs_ll_EtaTextContainer);
        llEditSave = rootView.findViewById(R.id.ll_tracking_link_EditSave);
        llETAEditSave = rootView.findViewById(R.id.ll_eta_EditSave);
        llHeaderBack = rootView.findViewById(R.id.header_common_ll_back);
        llControlAccessContainer = rootView.findViewById(R.id.frag_prefs_ll_control_access);
        llVendorSignupContainer = rootView.findViewById(R.id.frag_prefs_ll_vendor_signup_container);
        llAccessAllocationTrackingContainer = rootView.findViewById(R.id.frag_prefs_ll_container_dataprotection_trackinglink_auto_allocation);
        llMainSignupContainer = rootView.findViewById(R.id.frag_prefs_ll_vendor_signup_main_container);
        swAutoVerification = rootView.findViewById(R.id.frag_prefs_sw_auto_verification);
        etAwaitingVerificationText = rootView.findViewById(R.id.frag_prefs_et_awaiting_verification_text);
        etaContainer = rootView.findViewById(R.id.frag_prefs_ll_eta_enable_container);
        swIsEditable = rootView.findViewById(R.id.frag_prefs_sw_is_editable);
        srlParent = rootView.findViewById(R.id.frag_prefs_srl_container);
        // A swipe marks the screen as refreshing and reloads without the dialog; loadUserExtras
        // stops the spinner when it answers.
        srlParent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                loadPreferences(false);
            }
        });
    }

    /**
     * Clears all three workflow boxes, then checks the one for type 0, 1 or 2; any other value
     * leaves all three unchecked.
     */
    private void setWorkflowCheckbox(int i) {
        AppUtils.setAllChecked(false, cbPnd, cbAppointment, cbFieldForce);
        switch (i) {
            case 0:
                cbPnd.setChecked(true);
                break;
            case 1:
                cbAppointment.setChecked(true);
                break;
            case 2:
                cbFieldForce.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the click-listener views registered in populatePreferences by their id.
        switch (v.getId()) {
            case R.id.header_common_ll_back:
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;

            case R.id.frag_prefs_tv_activate_vendor_signup:
                // Sign-up is sent only after its model has loaded, since the request reads the
                // switches and template from it.
                if (checkWritePermission() && vendorSignupAddOnModel != null) {
                    submitVendorSignup(etAwaitingVerificationText.getText().toString());
                }
                break;
            case R.id.frag_prefs_tv_date_time_update:
                if (checkWritePermission()) {
                    // Time and date go out as two separate requests, so one can succeed while the
                    // other fails; positions map back to the same strings that populatePreferences
                    // matched.
                    if (spTimeFormat.getSelectedItemPosition() == 0) {
                        updateActionSetting("hh:mm a", "time_format");
                    } else {
                        updateActionSetting("HH:mm", "time_format");
                    }
                    if (spDateFormat.getSelectedItemPosition() == 0) {
                        updateActionSetting("DD MMM YYYY", "date_format");
                    } else if (spDateFormat.getSelectedItemPosition() == 1) {
                        updateActionSetting("MM/DD/YYYY", "date_format");
                    } else {
                        updateActionSetting("YYYY/MM/DD", "date_format");
                    }
                }
                break;
            case R.id.frag_prefs_tv_dist_unit_update:
                if (checkWritePermission()) {
                    // The unit and the round-off choice are sent as two independent requests from
                    // one tap.
                    if (spDistanceUnit.getSelectedItemPosition() == 0) {
                        updateActionSetting("KM", "distance_in");
                    } else {
                        updateActionSetting("MILE", "distance_in");
                    }
                    updateDistanceRoundOff(spRoundOffSettings.getSelectedItemPosition());
                }
                break;
        }
    }

    /**
     * Sets the named optional field to 1 or 0 in the loaded workflow, matching labels
     * case-insensitively and updating every match, then sends the whole workflow with the current
     * layout type.
     */
    private void updateAppOptionalField(Boolean value, String scField) {
        ArrayList<AppOptionalFieldsItem> appOptionalFieldsItem = userLayoutFieldResponse.getData().get(0).getFields().getAppOptionalFields();
        if (value) {
            for (int i = 0; i < appOptionalFieldsItem.size(); i++) {
                if (appOptionalFieldsItem.get(i).getLabel().equalsIgnoreCase(scField)) {
                    appOptionalFieldsItem.get(i).setValue(1);
                }
            }
        } else {
            for (int i = 0; i < appOptionalFieldsItem.size(); i++) {
                if (appOptionalFieldsItem.get(i).getLabel().equalsIgnoreCase(scField)) {
                    appOptionalFieldsItem.get(i).setValue(0);
                }
            }
        }
        // The list was already changed in place; writing it back keeps the response holding the
        // same list that updateLayoutType sends.
        userLayoutFieldResponse.getData().get(0).getFields().setAppOptionalFields(appOptionalFieldsItem);
        // Reusing the workflow update persists the optional fields, and its success handler
        // reloads the whole screen.
        updateLayoutType(mUserData.getData().getLayoutType());
    }

    /**
     * Sends the chosen layout type with the full optional-field list from the loaded workflow, so
     * every optional field is saved together with the type.
     */
    private void updateLayoutType(final int layoutType) {
        UpdateWorkFlow updateWorkFlow = new UpdateWorkFlow();
        updateWorkFlow.setAccess_token(AppSettings.getAccessToken(activity));
        updateWorkFlow.setActionType(1);
        updateWorkFlow.setFields(userLayoutFieldResponse.getData().get(0).getFields().getAppOptionalFields());
        updateWorkFlow.setLayout_type(layoutType);
        // Closes the open tracking editor before the request, as every update method here does.
        resetTrackingEditors(isTrackingText);
        Call<BaseResponse> call = ApiClient.getApiService(activity).updateWorkflow(updateWorkFlow);
        call.enqueue(new ApiCallback<BaseResponse>(activity, true, true) {
            @Override
            public void onSuccess(BaseResponse model) {
                LoadingDialog.dismiss();
                // Both the in-memory and the stored user data take the new type before the reload,
                // because loadPreferences builds its requests from it.
                mUserData.getData().setLayoutType(layoutType);
                UserData data = AppSettings.getUserData(activity);
                data.getData().setLayoutType(layoutType);
                AppSettings.setUserDetails(activity, data);
                // The reload repopulates every control, so the flag keeps listeners from resending
                // the values it writes.
                isRefreshing = true;
                loadPreferences(true);
                AppUtils.showSnackbar(activity, activity.getResources().getString(R.string.successful_text));
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }

    /**
     * Sends one action-manager setting (time format, date format or distance unit) and, on
     * success, copies it into both user-data copies.
     */
    private void updateActionSetting(final String value, final String actionType) {
        resetTrackingEditors(isTrackingText);
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity));
        requestParamsBuilder.add("action_type", actionType);
        requestParamsBuilder.add("value", value);
        RequestParams requestParams = requestParamsBuilder.build();
        Call<BaseResponse> call = ApiClient.getApiService(activity).updateActionManager(requestParams.getMap());
        call.enqueue(new ApiCallback<BaseResponse>(activity, true, true) {
            @Override
            public void onSuccess(BaseResponse model) {
                LoadingDialog.dismiss();
                UserData data = AppSettings.getUserData(activity);
                // Only time and distance show a snackbar; a date-format answer is silent, so the
                // paired time/date update shows one snackbar from the time answer.
                if (actionType.equalsIgnoreCase("time_format")) {
                    data.getData().setTimeFormat(value);
                    mUserData.getData().setTimeFormat(value);
                    AppUtils.showSnackbar(activity, activity.getResources().getString(R.string.successful_text));
                } else if (actionType.equalsIgnoreCase("date_format")) {
                    data.getData().setDateFormat(value);
                    mUserData.getData().setDateFormat(value);
                } else if (actionType.equalsIgnoreCase("distance_in")) {
                    data.getData().setDistanceIn(value);
                    mUserData.getData().setDistanceIn(value);
                    AppUtils.showSnackbar(activity, activity.getResources().getString(R.string.successful_text));
                }
                // The stored copy is saved for every action type, even one that matched none of
                // the branches.
                AppSettings.setUserDetails(activity, data);
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }

    /**
     * The spinner position is sent directly as the round-off value, the same 0 to 3 scale that
     * populatePreferences reads.
     */
    private void updateDistanceRoundOff(final int distance) {
        resetTrackingEditors(isTrackingText);
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity));
        requestParamsBuilder.add("distance_roundoff_config", distance);
        RequestParams requestParams = requestParamsBuilder.build();
        Call<BaseResponse> call = ApiClient.getApiService(activity).configureDistanceRoundOff(requestParams.getMap());
        call.enqueue(new ApiCallback<BaseResponse>(activity, true, true) {
            @Override
            public void onSuccess(BaseResponse model) {
                LoadingDialog.dismiss();
                UserData data = AppSettings.getUserData(activity);
                data.getData().getUserExtras().setDistanceRoundOffConfig(distance);
                // Both copies are written through their user extras, which must be present for
                // this to succeed.
                mUserData.getData().getUserExtras().setDistanceRoundOffConfig(distance);
                AppSettings.setUserDetails(activity, data);
                AppUtils.showSnackbar(activity, activity.getResources().getString(R.string.successful_text));
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }

    /**
     * Sends the show_delay_task value as the only item of the shared settings body.
     */
    private void updateTaskDelaySetting(final int value) {
        DriverAppSetting settingsItem = new DriverAppSetting("show_delay_task", value);

        ArrayList<DriverAppSetting> itemList = new ArrayList<>();
        itemList.add(settingsItem);
        // The list is replaced on each call, so the body never carries a value from an earlier
        // request.
        driverAppSettings.setSettings(itemList);
        Call<BaseResponse> call = ApiClient.getApiService(activity).updateTaskDelay(driverAppSettings);
        call.enqueue(new ApiCallback<BaseResponse>(activity, true, true) {
            @Override
            public void onSuccess(BaseResponse model) {
                LoadingDialog.dismiss();
                UserData data = AppSettings.getUserData(activity);
                // A new delay-setting object replaces the stored one, so user data that had none
                // (which populatePreferences shows as unchecked) takes the value too.
                ShowDelaySetting showDelaySetting = new ShowDelaySetting();
                showDelaySetting.setShowDelayTask(value);
                data.getData().getUserExtras().setShowDelaySetting(showDelaySetting);
                mUserData.getData().getUserExtras().setShowDelaySetting(showDelaySetting);
                AppSettings.setUserDetails(activity, data);
                AppUtils.showSnackbar(activity, activity.getResources().getString(R.string.successful_text));
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }

    /**
     * Sends the whole tracking link, both texts and the ETA flag; success only dismisses the
     * dialog, and the stored user data is not updated here.
     */
    private void updateTrackingLink(TrackingLink trackingLink) {
        resetTrackingEditors(isTrackingText);
        TrackingLinkTextModel trackingLinkTextModel = new TrackingLinkTextModel();
        trackingLinkTextModel.setAccessToken(AppSettings.getAccessToken(activity));
        // The link passed in is mUserData's own object, already changed by the caller.
        trackingLinkTextModel.setTrackingLink(trackingLink);
        ApiClient.getApiService(activity).setTrackingLinkText(trackingLinkTextModel).enqueue(new ApiCallback<BaseResponse>(activity, true, true) {
            @Override
            public void onSuccess(BaseResponse model) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }

    /**
     * Loads the vendor sign-up settings for the current layout type, filling the switches, the
     * awaiting text and the template choice.
     */
    private void loadVendorSignupAddon() {
        loadingCount++;
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity));
        requestParamsBuilder.add("layout_type", mUserData.getData().getLayoutType());
        RequestParams requestParams = requestParamsBuilder.build();
        ApiClient.getApiService(activity).vendorSignupAddon(requestParams.getMap()).enqueue(new ApiCallback<VendorSignupAddOnModel>(activity, false, true) {
            @Override
            public void onFailure(ApiError error) {
                loadingCount--;
                if (loadingCount == 0) {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(VendorSignupAddOnModel model) {
                // The views are touched only while the fragment is still attached; the counter
                // below is decremented either way so the dialog can still close.
                if (isAdded()) {
                    vendorSignupAddOnModel = model;
                    AppUtils.setCheckedState(null, swAutoVerification, model.getData().getAutoVerifySignup() == 1);
                    AppUtils.setCheckedState(null, swIsEditable, model.getData().getIsEditable() == 1);
                    // Setting the text runs the awaiting-text watcher, which refreshes the
                    // remaining-characters label.
                    etAwaitingVerificationText.setText(vendorSignupAddOnModel.getData().getVendorSignupInfo());
                    // Does nothing if the template names have not arrived yet; the template
                    // callback selects it later.
                    selectTemplate(model.getData().getSignupTemplateName());
                }
                loadingCount--;
                if (loadingCount == 0) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }


    /**
     * Selects the stored sign-up template once both the names and the stored choice are loaded,
     * whichever answer comes last.
     */
    private void selectTemplate(String templateName) {
        // With no names loaded this does nothing; otherwise the last case-insensitive match wins,
        // and no match falls back to the placeholder at position 0.
        if (!AppUtils.isListEmpty(templateNames)) {
            int templatePosition = -1;
            for (int i = 0; i < templateNames.size(); i++) {
                if (templateNames.get(i).equalsIgnoreCase(templateName)) {
                    templatePosition = i;
                }
            }
            if (templatePosition != -1) {
                spTemplateNames.setSelection(templatePosition);
            } else {
                spTemplateNames.setSelection(0);
            }
        }
    }

    /**
     * Sends the whole sign-up configuration: the switches and template from the loaded model plus
     * the awaiting text passed in; failure leaves the local model changed.
     */
    private void submitVendorSignup(String text) {
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity));
        requestParamsBuilder.add("action", 1);
        requestParamsBuilder.add("auto_verify_signup", vendorSignupAddOnModel.getData().getAutoVerifySignup());
        requestParamsBuilder.add("is_editable", vendorSignupAddOnModel.getData().getIsEditable());
        requestParamsBuilder.add("user_id", mUserData.getData().getUserId());
        requestParamsBuilder.add("signup_template_name", vendorSignupAddOnModel.getData().getSignupTemplateName());
        // The layout type sent is the spinner position minus one, so the placeholder sends -1.
        requestParamsBuilder.add("signup_template_layout_type", vendorSignupAddOnModel.getData().getSignupTemplateLayoutType());
        requestParamsBuilder.add("vendor_signup_info", text);
        RequestParams requestParams = requestParamsBuilder.build();
        ApiClient.getApiService(activity).activateVendorSignup(requestParams.getMap()).enqueue(new ApiCallback<BaseResponse>(activity, true, true) {
            @Override
            public void onSuccess(BaseResponse model) {
                LoadingDialog.dismiss();
                AppUtils.showSnackbar(activity, activity.getResources().getString(R.string.successful_text));
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });

    }

}
