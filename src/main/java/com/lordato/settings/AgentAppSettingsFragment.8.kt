package com.lordato.settings

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordato.helpers.AppUtils
import com.lordato.models.userdata.Team
import com.lordato.models.userdata.UserData
import com.lordato.prefs.PermissionChecker
import com.wewe.manager.R

/**
 * Settings screen for the agent app. It reacts to clicks on the update actions, changes in the
 * workflow radio group, and checkbox and switch toggles.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener,
    CompoundButton.OnCheckedChangeListener {
    private lateinit var activity: Activity

    private lateinit var cbAgentNotification: AppCompatCheckBox
    private lateinit var cbAutoArrivalDistance: AppCompatCheckBox
    private lateinit var cbCancelTaskLimit: AppCompatCheckBox
    private lateinit var cbDailyCustomerLimit: AppCompatCheckBox
    private lateinit var cbDisableDriverOfflineNotification: AppCompatCheckBox
    private lateinit var cbDisableDriverToCustomerChat: AppCompatCheckBox
    private lateinit var cbEnableAddBarcodeAction: AppCompatCheckBox
    private lateinit var cbEnableAddImageCaption: AppCompatCheckBox
    private lateinit var cbEnableAddImagesAction: AppCompatCheckBox
    private lateinit var cbEnableAddNotesAction: AppCompatCheckBox
    private lateinit var cbEnableAddSignatureAction: AppCompatCheckBox
    private lateinit var cbEnableArrivedButton: AppCompatCheckBox
    private lateinit var cbEnableAutoCancelDelivery: AppCompatCheckBox
    private lateinit var cbEnableAutoFailDelivery: AppCompatCheckBox
    private lateinit var cbEnableAutoStartOnDemand: AppCompatCheckBox
    private lateinit var cbEnableDriverOfflineSetting: AppCompatCheckBox
    private lateinit var cbEnableGeoFenceAlert: AppCompatCheckBox
    private lateinit var cbEnableGeoFenceRestriction: AppCompatCheckBox
    private lateinit var cbEnableHeatMap: AppCompatCheckBox
    private lateinit var cbEnableRestrictedDelivery: AppCompatCheckBox
    private lateinit var cbEnableRestrictedTaskView: AppCompatCheckBox
    private lateinit var cbEnableTaskDelayAlert: AppCompatCheckBox
    private lateinit var cbFailedTaskLimit: AppCompatCheckBox
    private lateinit var cbHideCancelButton: AppCompatCheckBox
    private lateinit var cbHideFailedButton: AppCompatCheckBox
    private lateinit var cbOnDemandWorkflow: AppCompatCheckBox
    private lateinit var cbSendGeoFenceAlertToAllManagers: AppCompatCheckBox
    private lateinit var cbSuccessfulDistanceRestriction: AppCompatCheckBox
    private lateinit var clTaskDelayAlert: ConstraintLayout
    private lateinit var etAgentNotificationMessage: AppCompatEditText
    private lateinit var etAwaitingVerification: AppCompatEditText
    private lateinit var etCancelTaskLimit: AppCompatEditText
    private lateinit var etDailyCustomerLimit: AppCompatEditText
    private lateinit var etDriverOfflineAfterHours: AppCompatEditText
    private lateinit var etFailedTaskLimit: AppCompatEditText
    private lateinit var etGeoFenceAlert: AppCompatEditText
    private lateinit var etTaskDelayAlertText: AppCompatEditText
    private lateinit var etTaskDelayAlertTime: AppCompatEditText
    private lateinit var mUserData: UserData
    private lateinit var radioAgentWorkflowAcceptDecline: AppCompatRadioButton
    private lateinit var radioAgentWorkflowAcknowledge: AppCompatRadioButton
    private lateinit var radioAgentWorkflowNone: AppCompatRadioButton
    private lateinit var radioGroupAgentWorkflow: RadioGroup
    private lateinit var spinnerCancelTaskLimitTeams: AppCompatSpinner
    private lateinit var spinnerDriverOfflineAfter: AppCompatSpinner
    private lateinit var spinnerDriverOfflineAfterTime: AppCompatSpinner
    private lateinit var spinnerFailedTaskLimitTeams: AppCompatSpinner
    private lateinit var spinnerHeatMapConfig: AppCompatSpinner
    private lateinit var spinnerSignUpTemplates: AppCompatSpinner
    private lateinit var switchAllowEditTemplate: SwitchCompat
    private lateinit var switchAllowSelectTeam: SwitchCompat
    private lateinit var switchAutoVerifySignUp: SwitchCompat
    private lateinit var switchBarcodeActionRequired: SwitchCompat
    private lateinit var switchEnableAgentReverification: SwitchCompat
    private lateinit var switchEnableSignUpOTP: SwitchCompat
    private lateinit var switchImageCaptionRequired: SwitchCompat
    private lateinit var switchImagesActionRequired: SwitchCompat
    private lateinit var switchNotesActionRequired: SwitchCompat
    private lateinit var switchSignatureActionRequired: SwitchCompat
    /**
     * This stays null until populateSettings builds it from the user data.
     */
    private var teams: ArrayList<Team>? = null
    private lateinit var tvAddTaskCancelReason: AppCompatTextView
    private lateinit var tvAgentNotificationUpdate: AppCompatTextView
    private lateinit var tvAgentSignUpUpdate: AppCompatTextView
    private lateinit var tvAutoArrivalDistanceUpdate: AppCompatTextView
    private lateinit var tvCancelTaskLimitsUpdate: AppCompatTextView
    private lateinit var tvDailyCustomerLimitUpdate: AppCompatTextView
    private lateinit var tvDriverOfflineSettingUpdate: AppCompatTextView
    private lateinit var tvFailedTaskLimitsUpdate: AppCompatTextView
    private lateinit var tvGeoFenceAlertUpdate: AppCompatTextView
    private lateinit var tvSuccessfulDistanceRestrictionUpdate: AppCompatTextView
    private lateinit var tvTaskCancelReasonsUpdate: AppCompatTextView
    private lateinit var tvTaskDelayAlert: AppCompatTextView
    private lateinit var tvTaskDelayAlertUpdate: AppCompatTextView
    private lateinit var tvUpdateCancelTaskLimitsForAll: AppCompatTextView
    private lateinit var tvUpdateFailedTaskLimitsForAll: AppCompatTextView

    /**
     * These flags start as true and keep that value until populateSettings reads the permissions.
     * isDispatcher is not reassigned in this function.
     */
    private var isReadable = true
    private var isWritable = true
    private var isDispatcher = true

    // Fills the agent settings views from the user data and sets their
    // listeners, visibility and enabled state according to the permissions.
    private fun populateSettings() {

        // Permissions are read again on every call, so the visibility and enabled states below
        // reflect the current rules each time.
        isReadable = PermissionChecker.canReadRule13(activity)
        isWritable = PermissionChecker.canUpdateRule13(activity)

        // Team id 0 is dropped, and the filtered copy is kept so that a position in either team
        // spinner is also an index into this list.
        teams = ArrayList(mUserData.data.teams.filter { it.teamId != 0 })


        // One adapter serves both team spinners, so both always show the same teams in the same
        // order as the teams list.
        val teamAdapter =
            ArrayAdapter(
                activity,
                R.layout.custom_spinner_dropdown_item,
                teams!!.map { it.teamName })
        // The dropdown rows use the same layout as the closed spinner item.
        teamAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
        spinnerCancelTaskLimitTeams.adapter = teamAdapter
        spinnerFailedTaskLimitTeams.adapter = teamAdapter

        // The server flags are ints. Only 1 counts as enabled, and any other value is treated as
        // off.
        if (mUserData.data.onDemandWorkflowEnabled == 1) {
            setCheckedWithoutListener(cbOnDemandWorkflow, true)
            // The auto-start option is shown only while the on-demand workflow is enabled.
            cbEnableAutoStartOnDemand.visibility = View.VISIBLE
        } else {
            setCheckedWithoutListener(cbOnDemandWorkflow, false)
            cbEnableAutoStartOnDemand.visibility = View.GONE
        }


        setCheckedWithoutListener(cbEnableRestrictedTaskView, mUserData.data.taskSorting == 1)
        setCheckedWithoutListener(cbDisableDriverToCustomerChat, mUserData.data.driverToCustomerChat == 1)


        val markTaskSuccessReminder = mUserData.data.markTaskSuccessReminder
        // This sets isChecked directly rather than through setCheckedWithoutListener. On a repeat
        // call, the listener attached below would already be active.
        cbEnableTaskDelayAlert.isChecked = markTaskSuccessReminder.isEnabled == 1
        // A null minutes or text value leaves whatever the field already shows unchanged.
        if (null != markTaskSuccessReminder.notificationMinutes) etTaskDelayAlertTime.setText(
            markTaskSuccessReminder.notificationMinutes.toString()
        )
        if (null != markTaskSuccessReminder.notificationText) etTaskDelayAlertText.setText(
            markTaskSuccessReminder.notificationText
        )

        // The task delay alert heading and its section are shown only when isDispatcher is false.
        if (isDispatcher) {
            tvTaskDelayAlert.visibility = View.GONE
            clTaskDelayAlert.visibility = View.GONE
        } else {
            tvTaskDelayAlert.visibility = View.VISIBLE
            clTaskDelayAlert.visibility = View.VISIBLE
        }

        // Listeners are attached only after every value above has been set, so filling the views
        // on the first call does not trigger the change handlers. Without write permission no
        // listener is attached at all.
        if (isWritable) {
            radioGroupAgentWorkflow.setOnCheckedChangeListener(this)
            setCheckedListeners(
                this, cbCancelTaskLimit, cbAutoArrivalDistance, cbSuccessfulDistanceRestriction,
                cbFailedTaskLimit, cbOnDemandWorkflow, cbEnableAutoStartOnDemand, cbDailyCustomerLimit,
                cbEnableHeatMap, cbAgentNotification, cbEnableAddNotesAction, cbEnableAddImagesAction,
                cbEnableAddSignatureAction, cbEnableAddBarcodeAction, cbEnableAddImageCaption, cbEnableDriverOfflineSetting, cbDisableDriverOfflineNotification,
                cbEnableRestrictedDelivery, cbEnableRestrictedTaskView, cbEnableAutoFailDelivery,
                cbEnableAutoCancelDelivery, cbEnableGeoFenceRestriction, cbEnableGeoFenceAlert, cbEnableTaskDelayAlert, switchNotesActionRequired,
                switchImagesActionRequired, switchSignatureActionRequired, switchBarcodeActionRequired,
                switchImageCaptionRequired, switchAutoVerifySignUp,
                switchAllowSelectTeam, switchAllowEditTemplate, switchEnableSignUpOTP,
                switchEnableAgentReverification
            )

            AppUtils.setAllOnClickListeners(
                this, tvAddTaskCancelReason,
                tvTaskCancelReasonsUpdate, tvSuccessfulDistanceRestrictionUpdate, tvUpdateCancelTaskLimitsForAll,
                tvUpdateFailedTaskLimitsForAll, tvCancelTaskLimitsUpdate,
                tvFailedTaskLimitsUpdate, tvDailyCustomerLimitUpdate,
                tvDriverOfflineSettingUpdate, tvGeoFenceAlertUpdate, tvTaskDelayAlertUpdate, tvAgentSignUpUpdate, tvAgentNotificationUpdate,
                tvAutoArrivalDistanceUpdate
            )
        }

        // This list matches the click-listener list above and should be kept in sync with it.
        // Without write permission these update actions are removed from the layout rather than
        // just disabled.
        AppUtils.setAllVisibility(
            if (isWritable) View.VISIBLE else View.GONE, tvAddTaskCancelReason,
            tvTaskCancelReasonsUpdate, tvSuccessfulDistanceRestrictionUpdate, tvUpdateCancelTaskLimitsForAll,
            tvUpdateFailedTaskLimitsForAll, tvCancelTaskLimitsUpdate,
            tvFailedTaskLimitsUpdate, tvDailyCustomerLimitUpdate,
            tvDriverOfflineSettingUpdate, tvGeoFenceAlertUpdate, tvTaskDelayAlertUpdate, tvAgentSignUpUpdate, tvAgentNotificationUpdate,
            tvAutoArrivalDistanceUpdate
        )

        // Every editable control follows the write permission, so a read-only user sees the
        // current values but cannot change them. This list is wider than the listener list: it
        // also covers views such as the arrived, hide-cancel and hide-failed checkboxes.
        AppUtils.setAllEnabled(
            isWritable, radioAgentWorkflowAcknowledge, radioAgentWorkflowAcceptDecline, radioAgentWorkflowNone,
            spinnerSignUpTemplates, cbEnableAddNotesAction,
            cbEnableAddImagesAction, cbOnDemandWorkflow, cbEnableAutoStartOnDemand,
            cbEnableAddSignatureAction, cbEnableAddBarcodeAction, cbEnableAddImageCaption,
            cbEnableAutoFailDelivery, cbEnableAutoCancelDelivery,
            cbEnableGeoFenceRestriction, cbEnableTaskDelayAlert, etTaskDelayAlertTime, etTaskDelayAlertText,
            cbEnableRestrictedDelivery, cbEnableRestrictedTaskView,
            cbEnableArrivedButton, cbHideCancelButton, cbHideFailedButton,
            cbAgentNotification, cbAutoArrivalDistance, cbSuccessfulDistanceRestriction,
            cbCancelTaskLimit, cbFailedTaskLimit, cbDailyCustomerLimit, cbEnableHeatMap, spinnerHeatMapConfig,
            cbDisableDriverToCustomerChat, cbEnableDriverOfflineSetting, cbDisableDriverOfflineNotification, spinnerDriverOfflineAfter, etDriverOfflineAfterHours, cbEnableGeoFenceAlert,
            etGeoFenceAlert, cbSendGeoFenceAlertToAllManagers, spinnerDriverOfflineAfterTime, switchNotesActionRequired,
            switchImagesActionRequired, switchSignatureActionRequired, switchBarcodeActionRequired,
            switchImageCaptionRequired, switchAutoVerifySignUp, switchAllowSelectTeam,
            switchAllowEditTemplate, switchEnableSignUpOTP,
            switchEnableAgentReverification, etAgentNotificationMessage, etCancelTaskLimit, etFailedTaskLimit, etDailyCustomerLimit, etAwaitingVerification
        )
    }
}
