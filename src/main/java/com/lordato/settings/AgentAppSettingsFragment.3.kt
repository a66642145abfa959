package com.lordato.settings

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lordato.models.userdata.UserData
import com.wewe.manager.R
import java.util.Locale

/**
 * The fragment implements the click, radio-group and checked-change interfaces itself, so it can
 * pass itself as the listener, as setCheckedWithoutListener does when it reattaches `this`.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * All view fields are lateinit and are only assigned in bindViews. Reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var srlAgentApp: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    private lateinit var clAutoArrivalDistance: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var tvAcknowledgementType: androidx.appcompat.widget.AppCompatTextView
    private lateinit var llAcknowledgementType: androidx.appcompat.widget.LinearLayoutCompat
    private lateinit var radioGroupAgentWorkflow: RadioGroup
    private lateinit var clCancelTaskLimit: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var cbEnableAddNotesAction: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableAddImagesAction: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableAddSignatureAction: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableAddBarcodeAction: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableAddImageCaption: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var switchNotesActionRequired: androidx.appcompat.widget.SwitchCompat
    private lateinit var switchImagesActionRequired: androidx.appcompat.widget.SwitchCompat
    private lateinit var switchSignatureActionRequired: androidx.appcompat.widget.SwitchCompat
    private lateinit var switchBarcodeActionRequired: androidx.appcompat.widget.SwitchCompat
    private lateinit var switchImageCaptionRequired: androidx.appcompat.widget.SwitchCompat
    private lateinit var spinnerCancelTaskLimitTeams: androidx.appcompat.widget.AppCompatSpinner
    private lateinit var cbCancelTaskLimit: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var etCancelTaskLimit: androidx.appcompat.widget.AppCompatEditText
    private lateinit var clFailedTaskLimit: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var clAgentSignUpSetup: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var spinnerFailedTaskLimitTeams: androidx.appcompat.widget.AppCompatSpinner
    private lateinit var cbFailedTaskLimit: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var etFailedTaskLimit: androidx.appcompat.widget.AppCompatEditText
    private lateinit var clDailyCustomerLimit: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var cbDailyCustomerLimit: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var etDailyCustomerLimit: androidx.appcompat.widget.AppCompatEditText
    private lateinit var spinnerSignUpTemplates: androidx.appcompat.widget.AppCompatSpinner
    private lateinit var switchAutoVerifySignUp: androidx.appcompat.widget.SwitchCompat
    private lateinit var etAwaitingVerification: androidx.appcompat.widget.AppCompatEditText
    private lateinit var switchAllowSelectTeam: androidx.appcompat.widget.SwitchCompat
    private lateinit var switchAllowEditTemplate: androidx.appcompat.widget.SwitchCompat
    private lateinit var switchEnableSignUpOTP: androidx.appcompat.widget.SwitchCompat
    private lateinit var switchEnableAgentReverification: androidx.appcompat.widget.SwitchCompat
    private lateinit var cbEnableAutoFailDelivery: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableAutoCancelDelivery: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableGeoFenceRestriction: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableRestrictedDelivery: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableRestrictedTaskView: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableArrivedButton: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbHideCancelButton: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbHideFailedButton: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbAutoArrivalDistance: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var etAutoArrivalDistance: androidx.appcompat.widget.AppCompatEditText
    private lateinit var cbSuccessfulDistanceRestriction: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var etSuccessfulDistanceRestriction: androidx.appcompat.widget.AppCompatEditText
    private lateinit var clEnableHeatMap: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var cbEnableHeatMap: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbDisableDriverToCustomerChat: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableDriverOfflineSetting: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbDisableDriverOfflineNotification: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var spinnerDriverOfflineAfter: androidx.appcompat.widget.AppCompatSpinner
    private lateinit var spinnerDriverOfflineAfterTime: androidx.appcompat.widget.AppCompatSpinner
    private lateinit var etDriverOfflineAfterHours: androidx.appcompat.widget.AppCompatEditText
    private lateinit var tvAgentNotification: androidx.appcompat.widget.AppCompatTextView
    private lateinit var clAgentNotification: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var clSuccessfulDistanceRestriction: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var clConnectedTaskView: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var radioAgentWorkflowAcknowledge: androidx.appcompat.widget.AppCompatRadioButton
    private lateinit var radioAgentWorkflowAcceptDecline: androidx.appcompat.widget.AppCompatRadioButton
    private lateinit var radioAgentWorkflowNone: androidx.appcompat.widget.AppCompatRadioButton
    private lateinit var clGeoFenceRestriction: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var cbOnDemandWorkflow: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbEnableAutoStartOnDemand: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var cbAgentNotification: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var etAgentNotificationMessage: androidx.appcompat.widget.AppCompatEditText
    private lateinit var cbEnableTaskDelayAlert: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var etTaskDelayAlertTime: androidx.appcompat.widget.AppCompatEditText
    private lateinit var etTaskDelayAlertText: androidx.appcompat.widget.AppCompatEditText
    private lateinit var tvAcknowledgementTypeDesc: androidx.appcompat.widget.AppCompatTextView
    private lateinit var tvActionBlockDesc: androidx.appcompat.widget.AppCompatTextView
    private lateinit var llTaskCancelReasonsParent: androidx.appcompat.widget.LinearLayoutCompat
    private lateinit var tvAddTaskCancelReason: androidx.appcompat.widget.AppCompatTextView
    private lateinit var llTaskCancelReasons: androidx.appcompat.widget.LinearLayoutCompat
    private lateinit var cbEnableGeoFenceAlert: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var etGeoFenceAlert: androidx.appcompat.widget.AppCompatEditText
    private lateinit var cbSendGeoFenceAlertToAllManagers: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var clTaskDelayAlert: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var spinnerHeatMapConfig: androidx.appcompat.widget.AppCompatSpinner
    /**
     * Supplies callFleetAs for every label set in bindViews, so it must be assigned before views
     * are bound.
     */
    private lateinit var mUserData: UserData
    /**
     * Stays null until something assigns it, so readers must handle the null case.
     */
    private var driverAppSettingsMap: HashMap<String, Any> ? = null


    /**
     * Binds every view, sets the labels that depend on callFleetAs, and populates the settings
     * before any change listener is attached. Attaching the listeners first would make
     * populateSettings trigger them.
     */
    private fun bindViews (view: View) {
        srlAgentApp = view.findViewById(R.id.srlAgentApp)
        tvAutoArrivalDistance = view.findViewById(R.id.tvAutoArrivalDistance)
        clAutoArrivalDistance = view.findViewById(R.id.clAutoArrivalDistance)
        tvAcknowledgementType = view.findViewById(R.id.tvAcknowledgementType)
        llAcknowledgementType = view.findViewById(R.id.llAcknowledgementType)
        radioGroupAgentWorkflow = view.findViewById(R.id.radioGroupAgentWorkflow)
        tvCancelTaskLimit = view.findViewById(R.id.tvCancelTaskLimit)
        clCancelTaskLimit = view.findViewById(R.id.clCancelTaskLimit)
        cbEnableAddNotesAction = view.findViewById(R.id.cbEnableAddNotesAction)
        cbEnableAddImagesAction = view.findViewById(R.id.cbEnableAddImagesAction)
        cbEnableAddSignatureAction = view.findViewById(R.id.cbEnableAddSignatureAction)
        cbEnableAddBarcodeAction = view.findViewById(R.id.cbEnableAddBarcodeAction)
        cbEnableAddImageCaption = view.findViewById(R.id.cbEnableAddImageCaption)
        switchNotesActionRequired = view.findViewById(R.id.switchNotesActionRequired)
        switchImagesActionRequired = view.findViewById(R.id.switchImagesActionRequired)
        switchSignatureActionRequired = view.findViewById(R.id.switchSignatureActionRequired)
        switchBarcodeActionRequired = view.findViewById(R.id.switchBarcodeActionRequired)
        switchImageCaptionRequired = view.findViewById(R.id.switchImageCaptionRequired)
        tvCancelTaskLimitDesc = view.findViewById(R.id.tvCancelTaskLimitDesc)
        spinnerCancelTaskLimitTeams = view.findViewById(R.id.spinnerCancelTaskLimitTeams)
        cbCancelTaskLimit = view.findViewById(R.id.cbCancelTaskLimit)
        etCancelTaskLimit = view.findViewById(R.id.etCancelTaskLimit)
        tvFailedTaskLimit = view.findViewById(R.id.tvFailedTaskLimit)
        clFailedTaskLimit = view.findViewById(R.id.clFailedTaskLimit)
        tvAgentSignUpSetup = view.findViewById(R.id.tvAgentSignUpSetup)
        clAgentSignUpSetup = view.findViewById(R.id.clAgentSignUpSetup)
        tvFailedTaskLimitDesc = view.findViewById(R.id.tvFailedTaskLimitDesc)
        spinnerFailedTaskLimitTeams = view.findViewById(R.id.spinnerFailedTaskLimitTeams)
        cbFailedTaskLimit = view.findViewById(R.id.cbFailedTaskLimit)
        etFailedTaskLimit = view.findViewById(R.id.etFailedTaskLimit)
        tvDailyCustomerLimit = view.findViewById(R.id.tvDailyCustomerLimit)
        clDailyCustomerLimit = view.findViewById(R.id.clDailyCustomerLimit)
        tvDailyCustomerLimitDesc = view.findViewById(R.id.tvDailyCustomerLimitDesc)
        cbDailyCustomerLimit = view.findViewById(R.id.cbDailyCustomerLimit)
        etDailyCustomerLimit = view.findViewById(R.id.etDailyCustomerLimit)
        spinnerSignUpTemplates = view.findViewById(R.id.spinnerSignUpTemplates)
        switchAutoVerifySignUp = view.findViewById(R.id.switchAutoVerifySignUp)
        etAwaitingVerification = view.findViewById(R.id.etAwaitingVerification)
        switchAllowSelectTeam = view.findViewById(R.id.switchAllowSelectTeam)
        switchAllowEditTemplate = view.findViewById(R.id.switchAllowEditTemplate)
        switchEnableSignUpOTP = view.findViewById(R.id.switchEnableSignUpOTP)
        switchEnableAgentReverification = view.findViewById(R.id.switchEnableAgentReverification)
        tvAwaitingVerificationLimit = view.findViewById(R.id.tvAwaitingVerificationLimit)
        cbEnableAutoFailDelivery = view.findViewById(R.id.cbEnableAutoFailDelivery)
        cbEnableAutoCancelDelivery = view.findViewById(R.id.cbEnableAutoCancelDelivery)
        cbEnableGeoFenceRestriction = view.findViewById(R.id.cbEnableGeoFenceRestriction)
        cbEnableRestrictedDelivery = view.findViewById(R.id.cbEnableRestrictedDelivery)
        cbEnableRestrictedTaskView = view.findViewById(R.id.cbEnableRestrictedTaskView)
        cbEnableArrivedButton = view.findViewById(R.id.cbEnableArrivedButton)
        cbHideCancelButton = view.findViewById(R.id.cbHideCancelButton)
        cbHideFailedButton = view.findViewById(R.id.cbHideFailedButton)
        cbAutoArrivalDistance = view.findViewById(R.id.cbAutoArrivalDistance)
        etAutoArrivalDistance = view.findViewById(R.id.etAutoArrivalDistance)
        cbSuccessfulDistanceRestriction = view.findViewById(R.id.cbSuccessfulDistanceRestriction)
        etSuccessfulDistanceRestriction = view.findViewById(R.id.etSuccessfulDistanceRestriction)
        tvAutoArrivalDistanceDesc = view.findViewById(R.id.tvAutoArrivalDistanceDesc)
        tvEnableHeatMap = view.findViewById(R.id.tvEnableHeatMap)
        clEnableHeatMap = view.findViewById(R.id.clEnableHeatMap)
        cbEnableHeatMap = view.findViewById(R.id.cbEnableHeatMap)
        cbDisableDriverToCustomerChat = view.findViewById(R.id.cbDisableDriverToCustomerChat)
        cbEnableDriverOfflineSetting = view.findViewById(R.id.cbEnableDriverOfflineSetting)
        cbDisableDriverOfflineNotification = view.findViewById(R.id.cbDisableDriverOfflineNotification)
        spinnerDriverOfflineAfter = view.findViewById(R.id.spinnerDriverOfflineAfter)
        spinnerDriverOfflineAfterTime = view.findViewById(R.id.spinnerDriverOfflineAfterTime)
        etDriverOfflineAfterHours = view.findViewById(R.id.etDriverOfflineAfterHours)
        tvAgentNotification = view.findViewById(R.id.tvAgentNotification)
        clAgentNotification = view.findViewById(R.id.clAgentNotification)
        tvSuccessfulDistanceRestriction = view.findViewById(R.id.tvSuccessfulDistanceRestriction)
        clSuccessfulDistanceRestriction = view.findViewById(R.id.clSuccessfulDistanceRestriction)
        tvConnectedTaskView = view.findViewById(R.id.tvConnectedTaskView)
        tvDisableAutoAssignmentWarning = view.findViewById(R.id.tvDisableAutoAssignmentWarning)
        clConnectedTaskView = view.findViewById(R.id.clConnectedTaskView)
        radioAgentWorkflowAcknowledge = view.findViewById(R.id.radioAgentWorkflowAcknowledge)
        radioAgentWorkflowAcceptDecline = view.findViewById(R.id.radioAgentWorkflowAcceptDecline)
        radioAgentWorkflowNone = view.findViewById(R.id.radioAgentWorkflowNone)
        tvGeoFenceRestriction = view.findViewById(R.id.tvGeoFenceRestriction)
        clGeoFenceRestriction = view.findViewById(R.id.clGeoFenceRestriction)
        cbOnDemandWorkflow = view.findViewById(R.id.cbOnDemandWorkflow)
        cbEnableAutoStartOnDemand = view.findViewById(R.id.cbEnableAutoStartOnDemand)
        cbAgentNotification = view.findViewById(R.id.cbAgentNotification)
        etAgentNotificationMessage = view.findViewById(R.id.etAgentNotificationMessage)
        cbEnableTaskDelayAlert = view.findViewById(R.id.cbEnableTaskDelayAlert)
        etTaskDelayAlertTime = view.findViewById(R.id.etTaskDelayAlertTime)
        etTaskDelayAlertText = view.findViewById(R.id.etTaskDelayAlertText)
        tvAcknowledgementTypeDesc = view.findViewById(R.id.tvAcknowledgementTypeDesc)
        tvTaskCancelReasonsDesc = view.findViewById(R.id.tvTaskCancelReasonsDesc)
        tvSuccessfulDistanceRestrictionDesc = view.findViewById(R.id.tvSuccessfulDistanceRestrictionDesc)
        tvCancelTaskLimitDesc = view.findViewById(R.id.tvCancelTaskLimitDesc)
        tvFailedTaskLimitDesc = view.findViewById(R.id.tvFailedTaskLimitDesc)
        tvDailyCustomerLimit = view.findViewById(R.id.tvDailyCustomerLimit)
        tvDailyCustomerLimitDesc = view.findViewById(R.id.tvDailyCustomerLimitDesc)
        tvEnableHeatMapDesc = view.findViewById(R.id.tvEnableHeatMapDesc)
        tvAgentNotification = view.findViewById(R.id.tvAgentNotification)
        tvAgentNotificationDesc = view.findViewById(R.id.tvAgentNotificationDesc)
        tvDriverOfflineSetting = view.findViewById(R.id.tvDriverOfflineSetting)
        tvDisableDriverToCustomerChat = view.findViewById(R.id.tvDisableDriverToCustomerChat)
        tvDisableDriverToCustomerChatDesc = view.findViewById(R.id.tvDisableDriverToCustomerChatDesc)
        tvDriverOfflineSettingDesc = view.findViewById(R.id.tvDriverOfflineSettingDesc)
        // This property is bound to the id with the 2 suffix, not to one named like the property.
        tvAutoFailCancelDesc = view.findViewById(R.id.tvAutoFailCancelDesc2)
        tvGeoFenceAlertDesc = view.findViewById(R.id.tvGeoFenceAlertDesc)
        // This property is also bound to the id with the 2 suffix.
        tvRestrictedTaskViewDesc = view.findViewById(R.id.tvRestrictedTaskViewDesc2)
        tvOnDemandWorkflowDesc = view.findViewById(R.id.tvOnDemandWorkflowDesc)
        tvGeoFenceRestriction = view.findViewById(R.id.tvGeoFenceRestriction)
        tvGeoFenceRestrictionDesc = view.findViewById(R.id.tvGeoFenceRestrictionDesc)
        tvTaskDelayAlertDesc = view.findViewById(R.id.tvTaskDelayAlertDesc)
        tvActionBlockDesc = view.findViewById(R.id.tvActionBlockDesc)
        tvAgentSignUpSetup = view.findViewById(R.id.tvAgentSignUpSetup)
        etAwaitingVerification = view.findViewById(R.id.etAwaitingVerification)
        tvAllowSelectTeam = view.findViewById(R.id.tvAllowSelectTeam)
        tvAllowEditTemplate = view.findViewById(R.id.tvAllowEditTemplate)
        tvEnableSignUpOTP = view.findViewById(R.id.tvEnableSignUpOTP)
        tvEnableAgentReverification = view.findViewById(R.id.tvEnableAgentReverification)
        tvTaskCancelReasons = view.findViewById(R.id.tvTaskCancelReasons)
        llTaskCancelReasonsParent = view.findViewById(R.id.llTaskCancelReasonsParent)
        tvAddTaskCancelReason = view.findViewById(R.id.tvAddTaskCancelReason)
        llTaskCancelReasons = view.findViewById(R.id.llTaskCancelReasons)
        tvTaskCancelReasonsUpdate = view.findViewById(R.id.tvTaskCancelReasonsUpdate)
        tvSuccessfulDistanceRestrictionUpdate = view.findViewById(R.id.tvSuccessfulDistanceRestrictionUpdate)
        tvUpdateCancelTaskLimitsForAll = view.findViewById(R.id.tvUpdateCancelTaskLimitsForAll)
        tvUpdateFailedTaskLimitsForAll = view.findViewById(R.id.tvUpdateFailedTaskLimitsForAll)
        tvCancelTaskLimitsUpdate = view.findViewById(R.id.tvCancelTaskLimitsUpdate)
        tvFailedTaskLimitsUpdate = view.findViewById(R.id.tvFailedTaskLimitsUpdate)
        tvDailyCustomerLimitUpdate = view.findViewById(R.id.tvDailyCustomerLimitUpdate)
        tvDriverOfflineSettingUpdate = view.findViewById(R.id.tvDriverOfflineSettingUpdate)
        tvTaskDelayAlertUpdate = view.findViewById(R.id.tvTaskDelayAlertUpdate)
        tvAgentSignUpUpdate = view.findViewById(R.id.tvAgentSignUpUpdate)
        tvAgentNotificationUpdate = view.findViewById(R.id.tvAgentNotificationUpdate)
        tvAutoArrivalDistanceUpdate = view.findViewById(R.id.tvAutoArrivalDistanceUpdate)
        tvDriverOfflineAfter = view.findViewById(R.id.tvDriverOfflineAfter)
        tvTaskDelayAlertTime = view.findViewById(R.id.tvTaskDelayAlertTime)
        tvTaskDelayAlertText = view.findViewById(R.id.tvTaskDelayAlertText)
        cbEnableGeoFenceAlert = view.findViewById(R.id.cbEnableGeoFenceAlert)
        etGeoFenceAlert = view.findViewById(R.id.etGeoFenceAlert)
        cbSendGeoFenceAlertToAllManagers = view.findViewById(R.id.cbSendGeoFenceAlertToAllManagers)
        tvGeoFenceAlertUpdate = view.findViewById(R.id.tvGeoFenceAlertUpdate)
        tvTaskDelayAlert = view.findViewById(R.id.tvTaskDelayAlert)
        clTaskDelayAlert = view.findViewById(R.id.clTaskDelayAlert)
        tvHeatMapConfigDesc = view.findViewById(R.id.tvHeatMapConfigDesc)
        spinnerHeatMapConfig = view.findViewById(R.id.spinnerHeatMapConfig)

        // Held in a local so the watcher below can capture it for later use.
        val res = resources
        // mUserData is lateinit and read here, so it must be assigned before bindViews runs, or an
        // UninitializedPropertyAccessException is thrown.
        val callFleetAs = mUserData.data.callFleetAs
        val tvTitle = view.findViewById<TextView>(R.id.header_common_tv_heading)

        // Each string below is a format string that takes callFleetAs as its argument, so the
        // screen uses the account's own term in place of a fixed word.
        tvTitle.text =  res.getString(R.string.agent_app_settings, callFleetAs)
        tvAcknowledgementTypeDesc.text = res.getString(R.string.acknowledgement_type_desc, callFleetAs)
        tvTaskCancelReasonsDesc.text = res.getString(R.string.task_cancel_reasons_desc, callFleetAs)
        tvAutoArrivalDistanceDesc.text = res.getString(R.string.auto_arrival_distance_desc, callFleetAs)
        tvSuccessfulDistanceRestrictionDesc.text = res.getString(R.string.successful_distance_restriction_desc, callFleetAs)
        tvCancelTaskLimitDesc.text = res.getString(R.string.cancel_task_limit_desc, callFleetAs)
        tvFailedTaskLimitDesc.text = res.getString(R.string.failed_task_limit_desc, callFleetAs)
        tvDailyCustomerLimit.text = res.getString(R.string.daily_task_limit_for_agent_per_customer, callFleetAs)
        tvDailyCustomerLimitDesc.text = res.getString(R.string.daily_customer_limit_desc, callFleetAs)
        tvEnableHeatMapDesc.text = res.getString(R.string.enable_heatmap_desc, callFleetAs)
        tvAgentNotification.text = res.getString(R.string.agent_notification, callFleetAs)
        // This string is formatted with callFleetAs twice, once for each of its two placeholders.
        tvAgentNotificationDesc.text = res.getString(R.string.agent_notification_desc, callFleetAs, callFleetAs)
        tvOnDemandWorkflowDesc.text = res.getString(R.string.on_demand_workflow_desc, callFleetAs)
        tvAutoFailCancelDesc.text = res.getString(R.string.auto_fail_cancel_desc, callFleetAs)
        tvDisableDriverToCustomerChat.text = res.getString(R.string.driver_to_customer_chat, callFleetAs)
        tvDriverOfflineSetting.text = res.getString(R.string.driver_offline_setting, callFleetAs)
        // Both placeholders in this string receive callFleetAs.
        tvDisableDriverToCustomerChatDesc.text = res.getString(R.string.disable_driver_to_customer_chat_desc, callFleetAs, callFleetAs)
        // Both placeholders in this string receive callFleetAs.
        tvDriverOfflineSettingDesc.text = res.getString(R.string.driver_offline_setting_desc, callFleetAs, callFleetAs)
        tvRestrictedTaskViewDesc.text = res.getString(R.string.restricted_task_view_desc, callFleetAs)
        tvGeoFenceRestriction.text = res.getString(R.string.geo_fence_restriction_for_agent_on_duty, callFleetAs)
        tvGeoFenceRestrictionDesc.text = res.getString(R.string.enable_geo_fence_restriction_desc, callFleetAs)
        tvTaskDelayAlertDesc.text = res.getString(R.string.task_delay_alert_desc, callFleetAs)
        tvActionBlockDesc.text = res.getString(R.string.action_block_desc, callFleetAs)
        tvAgentSignUpSetup.text = res.getString(R.string.agent_signup_setup, callFleetAs)
        tvGeoFenceAlertDesc.text = res.getString(R.string.geo_fence_alert_desc, callFleetAs)
        // Only the hint is formatted here; text the user types replaces it and is counted by the
        // watcher below.
        etAwaitingVerification.hint = res.getString(R.string.awaiting_verification_hint, callFleetAs)
        // Device-locale uppercasing follows that locale's case rules, so the same callFleetAs can
        // render with different letters on devices set to different languages.
        tvAllowSelectTeam.text = res.getString(R.string.allow_agent_to_select_team_option, callFleetAs.uppercase(Locale.getDefault()))
        tvAllowEditTemplate.text = res.getString(R.string.allow_agent_to_edit_signup_template_after_verification, callFleetAs.uppercase(Locale.getDefault()))
        tvEnableSignUpOTP.text = res.getString(R.string.otp_verification_at_signup_for_agent, callFleetAs.uppercase(Locale.getDefault()))
        tvEnableAgentReverification.text = res.getString(R.string.agent_reverification, callFleetAs.uppercase(Locale.getDefault()))
        cbDisableDriverToCustomerChat.text = res.getString(R.string.disable_driver_to_customer_chat, callFleetAs)

        // The header back row routes its click to this fragment's onClick.
        view.findViewById<LinearLayout>(R.id.header_common_ll_back).setOnClickListener(this)

        // Runs after every view is bound and titled but before the watcher and spinner listeners
        // below are attached. Text that populateSettings writes into etAwaitingVerification does
        // not pass through the watcher, so the remaining-characters label is not updated from it.
        populateSettings()

        etAwaitingVerification.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Shows how many of the 140 allowed characters are left
                tvAwaitingVerificationLimit.text = res.getString(R.string.characters_remaining_template, 140 - editable.toString().length)
            }
        })
        // An Android Spinner also calls onItemSelected for its initial selection when it is laid
        // out, so refreshAccountViews runs once after binding even without user input.
        spinnerCancelTaskLimitTeams.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                refreshAccountViews()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Shares refreshAccountViews with the cancel-limit spinner, so a change in either team
        // spinner refreshes the same views.
        spinnerFailedTaskLimitTeams.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                refreshAccountViews()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Like the other spinners, this listener also fires for the initial selection, which sets
        // the hours/time visibility to match the populated position.
        spinnerDriverOfflineAfter.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Position 0 shows the free-entry hours field and hides the time spinner. Any
                // other position does the reverse, so exactly one of the two inputs is visible at
                // a time.
                if (position == 0) {
                    etDriverOfflineAfterHours.visibility = View.VISIBLE
                    spinnerDriverOfflineAfterTime.visibility = View.GONE
                } else {
                    etDriverOfflineAfterHours.visibility = View.GONE
                    spinnerDriverOfflineAfterTime.visibility = View.VISIBLE
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinnerSignUpTemplates.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Selection is ignored until agentSignUpBody exists. After that, the spinner's
                // displayed text is used as the key into templates, so every item shown must be a
                // key there or the !! throws a NullPointerException.
                if (agentSignUpBody != null) {
                    val selectedTemplate: String = spinnerSignUpTemplates.selectedItem.toString()
                    // Name and layout type are read from the same map entry, so the body always
                    // gets both values from one template.
                    agentSignUpBody!!.signupTemplateName = templates[selectedTemplate]!!.templateName
                    agentSignUpBody!!.signupTemplateLayoutType = templates[selectedTemplate]!!.layoutType
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Pull-to-refresh requests the user data again; the refresh indicator is left to whatever
        // handles that response.
        srlAgentApp.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requestUserData()
            }
        })
    }

    /**
     * Clears the listener while setting the state, so a programmatic check does not reach
     * onCheckedChanged and is not handled as a user change. It always reattaches this fragment
     * afterwards, even if the button had no listener or a different one before.
     */
    private fun setCheckedWithoutListener(button:CompoundButton, checked: Boolean) {
        button.setOnCheckedChangeListener(null)
        button.isChecked = checked
        button.setOnCheckedChangeListener(this)
    }
}
