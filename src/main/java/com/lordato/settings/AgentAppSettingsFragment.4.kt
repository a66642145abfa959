package com.lordato.settings

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.lordato.helpers.DateUtils
import com.lordato.models.SetAgentSignUpBody
import com.lordato.models.userdata.UserData
import com.lordato.models.userdata.UserExtrasResponse.DriverAppSettings
import com.lordato.prefs.AppSettings
import com.wewe.manager.R

import java.util.HashMap

class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var cbAgentNotification: AppCompatCheckBox
    private lateinit var cbDisableDriverOfflineNotification: AppCompatCheckBox
    private lateinit var cbEnableAutoCancelDelivery: AppCompatCheckBox
    private lateinit var cbEnableAutoStartOnDemand: AppCompatCheckBox
    private lateinit var cbEnableAutoFailDelivery: AppCompatCheckBox
    private lateinit var cbEnableDriverOfflineSetting: AppCompatCheckBox
    private lateinit var cbEnableGeoFenceRestriction: AppCompatCheckBox
    private lateinit var cbEnableHeatMap: AppCompatCheckBox
    private lateinit var clAgentSignUpSetup: ConstraintLayout
    private lateinit var clGeoFenceRestriction: ConstraintLayout
    private lateinit var etAgentNotificationMessage: AppCompatEditText
    private lateinit var etDriverOfflineAfterHours: AppCompatEditText
    private lateinit var llTaskCancelReasons: LinearLayoutCompat
    private lateinit var mUserData: UserData
    private lateinit var spinnerDriverOfflineAfter: AppCompatSpinner
    private lateinit var spinnerDriverOfflineAfterTime: AppCompatSpinner
    private lateinit var activity: Activity
    private lateinit var spinnerHeatMapConfig: AppCompatSpinner
    private lateinit var tvAgentSignUpSetup: AppCompatTextView
    private lateinit var tvDriverOfflineAfter: AppCompatTextView
    private lateinit var tvGeoFenceRestriction: AppCompatTextView
    private var driverAppSettingsMap: HashMap<String, Any> = HashMap()
    private var agentSignUpBody: SetAgentSignUpBody? = null
    private var isWritable: Boolean = true
    private var isDispatcher: Boolean = true

    private fun applyDriverAppSettings(settings: DriverAppSettings?) {
        // Null settings leave every view in its current state.
        if (settings == null) return
        val driverSignUpSetup = mUserData.data.fleetSignup

        // The sign-up body is built only when fleet sign-up is on and the user is not a
        // dispatcher. Otherwise the whole sign-up section is hidden.
        if (driverSignUpSetup == 1 && !isDispatcher) {
            agentSignUpBody = SetAgentSignUpBody(
                0,
                mUserData.data.userId,
                AppSettings.getAccessToken(activity)
            )
            agentSignUpBody!!.accessToken = AppSettings.getAccessToken(activity)
            agentSignUpBody!!.autoVerifySignup = settings.autoVerifySignup
            agentSignUpBody!!.teamEnabled = settings.isTeamEnabled
            agentSignUpBody!!.tagsEnabled = settings.isTagsEnabled
            agentSignUpBody!!.fleetSignupInfo = settings.fleetSignupInfo
            agentSignUpBody!!.otpMandatory = settings.isOtpMandatory
            agentSignUpBody!!.isEditable = settings.isEditable
            agentSignUpBody!!.signupTemplateLayoutType = settings.signupTemplateLayoutType
            agentSignUpBody!!.signupTemplateName = settings.signupTemplateName
            agentSignUpBody!!.reviewVerifiedAgents = settings.reviewVerifiedAgents
            agentSignUpBody!!.fleetSignupInfo = settings.fleetSignupInfo
            // Templates are loaded only after the body has been filled from the settings.
            loadTemplates()

        } else {            // Agent Sign Up Setup
            tvAgentSignUpSetup.visibility = View.GONE
            clAgentSignUpSetup.visibility = View.GONE
        }

        // Values are stored as Int, so later checks compare 1 against an Int and not a wider
        // numeric type.
        settings.failedRelatedTasks?.toInt()?.let {
            driverAppSettingsMap["failed_related_tasks"] = it
            cbEnableAutoFailDelivery.setCheckedWithoutListener(it == 1)
        }
        settings.cancelRelatedTasks?.toInt()?.let {
            driverAppSettingsMap["cancel_related_tasks"] = it
            cbEnableAutoCancelDelivery.setCheckedWithoutListener(it == 1)
        }
        settings.autoLogoutConfig?.let {
            driverAppSettingsMap["auto_logout_config"] = it

            val isActive = it.isActive == 1
            cbEnableDriverOfflineSetting.isChecked = isActive
            // notificationProhibited can arrive as a Boolean, as the string "true", or as a number
            // where 1.0 means true. All three forms become one Boolean here.
            val notificationProhibited = when (val notificationProhibited = it.notificationProhibited) {
                is Boolean -> { notificationProhibited }
                is String -> { notificationProhibited == "true" }
                else -> { (notificationProhibited as Double) == 1.0 }
            }
            cbDisableDriverOfflineNotification.isChecked = notificationProhibited
            if (it.isFixedTime == 1) {
                // Position 1 is fixed time, shown with the time slot spinner. Position 0 means
                // hours after, shown with the hours field.
                spinnerDriverOfflineAfter.setSelection(1)
                etDriverOfflineAfterHours.visibility = View.GONE
                spinnerDriverOfflineAfterTime.visibility = View.VISIBLE
                // The slot is found by matching the formatted runAt string against the entries of
                // the time slot array.
                val driverOfflineTimeSlot =
                    resources.getStringArray(R.array.driver_offline_setting_time_slots)
                        .indexOf(DateUtils.formatTime(it.runAt))
                spinnerDriverOfflineAfterTime.setSelection(driverOfflineTimeSlot)
            } else {
                spinnerDriverOfflineAfter.setSelection(0)
                etDriverOfflineAfterHours.visibility = View.VISIBLE
                spinnerDriverOfflineAfterTime.visibility = View.GONE
                val logoutTime = it.logoutTime
                etDriverOfflineAfterHours.setText(if (logoutTime != null) logoutTime.toString() else "")
            }
            // This must stay after the fixed-time branch, because that branch makes some of these
            // views visible. An inactive auto logout hides every dependent control.
            if (!isActive) {
                cbDisableDriverOfflineNotification.visibility = View.GONE
                tvDriverOfflineAfter.visibility = View.GONE
                spinnerDriverOfflineAfter.visibility = View.GONE
                etDriverOfflineAfterHours.visibility = View.GONE
                spinnerDriverOfflineAfterTime.visibility = View.GONE
            }
        }

        // Geo Fence Restriction
        settings.changeDutyGeofence?.apply {
            driverAppSettingsMap["change_duty_geofence"] = this
            cbEnableGeoFenceRestriction.setCheckedWithoutListener(this == 1)
        } ?: run {
            tvGeoFenceRestriction.visibility = View.GONE
            clGeoFenceRestriction.visibility = View.GONE
        }

        // HeatMap
        settings.isHeatMapEnabled?.apply {
            driverAppSettingsMap["is_heatMap_enabled"] = this
            cbEnableHeatMap.setCheckedWithoutListener(this == 1)
            // The heat map type can be changed only when the settings are writable and the heat
            // map is on.
            spinnerHeatMapConfig.isEnabled = isWritable && this == 1
        }
        // The listener is detached while the stored heat map type is selected in code, so that
        // selection is not handled as a user pick. It is attached again afterwards.
        spinnerHeatMapConfig.onItemSelectedListener = null
        settings.heatMapType?.toInt()?.let {
            driverAppSettingsMap["heatMap_type"] = it
            spinnerHeatMapConfig.setSelection(it)
        } ?: run {
            // A missing heatMapType defaults to 0, so the map always holds an Int for the cast in
            // onItemSelected.
            driverAppSettingsMap["heatMap_type"] = 0
            spinnerHeatMapConfig.setSelection(0)
        }
        spinnerHeatMapConfig.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // The spinner can report the item that is already selected. Comparing with the
                // stored type means updateDriverSettings runs only when the position really
                // changes.
                if (position == driverAppSettingsMap["heatMap_type"] as Int) return
                driverAppSettingsMap["heatMap_type"] = position
                updateDriverSettings()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Auto Start On Demand
        settings.onDemandAutoStart?.apply {
            driverAppSettingsMap["on_demand_auto_start"] = this
            cbEnableAutoStartOnDemand.setCheckedWithoutListener(this == 1)
        }
        // Popup Message
        settings.popUpMessage?.apply {
            driverAppSettingsMap["pop_up_message"] = this
            val isActive = this.isActive == 1
            cbAgentNotification.setCheckedWithoutListener(isActive)
            // The message field is shown only while the popup is active. Its text is still filled
            // when the popup is inactive.
            etAgentNotificationMessage.visibility = if (isActive) View.VISIBLE else View.GONE
            etAgentNotificationMessage.setText(this.message)
        }

        // Cancel Reasons
        settings.cancelReasons?.apply {
            driverAppSettingsMap["cancel_reasons"] = this
            // Old rows are cleared first, so applying the settings again does not duplicate
            // reasons.
            llTaskCancelReasons.removeAllViews()
            this.forEach { cancelReason ->
                val taskReasonView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_task_cancel_reason, null)
                val etCancelReason: AppCompatEditText = taskReasonView.findViewById(R.id.etCancelReason)
                val ivDeleteCancelReason: AppCompatImageView = taskReasonView.findViewById(R.id.ivDeleteCancelReason)
                etCancelReason.setText(cancelReason)
                ivDeleteCancelReason.setOnClickListener {
                    llTaskCancelReasons.removeView(taskReasonView)
                    // Ten rows is the limit. Deleting a row brings back the add control once the
                    // count drops below ten.
                    if (llTaskCancelReasons.childCount < 10) {
                        addTaskCancelReason.visibility = View.VISIBLE
                    }
                }
                // In read-only mode reasons can be viewed but not edited or deleted.
                etCancelReason.isEnabled = isWritable
                ivDeleteCancelReason.visibility = if (isWritable) View.VISIBLE else View.GONE
                llTaskCancelReasons.addView(taskReasonView)
            }
        }

    }

}
