package com.lordato.settings

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.lordato.helpers.AppUtils
import com.lordato.helpers.DateUtils
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem
import com.lordato.models.userdata.GeofenceAlertSettings
import com.lordato.models.userdata.Team
import com.lordato.models.userdata.UserData
import com.lordato.models.userdata.UserExtrasResponse.AutoLogoutConfig
import com.lordato.models.userdata.UserExtrasResponse.PopUpMessage
import com.wewe.manager.R
import org.json.JSONObject

/**
 * A single onClick handles every update button on this screen. Each branch validates its own
 * inputs and returns early, with a message and focus on the field, before anything is saved.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), RadioGroup.OnCheckedChangeListener,
    CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private lateinit var activity: Activity
    private lateinit var mUserData: UserData
    private lateinit var teams: ArrayList<Team>
    /**
     * Update handlers write their section here under a fixed key before calling saveAgentSettings.
     * A later write to the same key replaces the earlier one.
     */
    private var driverAppSettingsMap: HashMap<String, Any> = HashMap()
    /**
     * Keyed by field name. The distance handlers only change entries that already exist here.
     */
    private val appOptionalFields: HashMap<String, AppOptionalFieldsItem> = HashMap()
    private var geofenceAlertSettings: GeofenceAlertSettings = GeofenceAlertSettings()

    // Agent Notification
    private lateinit var etAgentNotificationMessage: AppCompatEditText
    private lateinit var cbAgentNotification: AppCompatCheckBox
    private lateinit var tvAgentNotificationUpdate: AppCompatTextView

    // Agent SignUp
    private lateinit var tvAgentSignUpUpdate: AppCompatTextView

    // Successful Distance Restrictions
    private lateinit var cbSuccessfulDistanceRestriction: AppCompatCheckBox
    private lateinit var etSuccessfulDistanceRestriction: AppCompatEditText
    private lateinit var tvSuccessfulDistanceRestrictionUpdate: AppCompatTextView
    private lateinit var cbAutoArrivalDistance: AppCompatCheckBox
    private lateinit var etAutoArrivalDistance: AppCompatEditText
    private lateinit var tvAutoArrivalDistanceUpdate: AppCompatTextView

    // GeoFence Alert
    private lateinit var cbEnableGeoFenceAlert: AppCompatCheckBox
    private lateinit var etGeoFenceAlert: AppCompatEditText
    private lateinit var cbSendGeoFenceAlertToAllManagers: AppCompatCheckBox
    private lateinit var tvGeoFenceAlertUpdate: AppCompatTextView

    // Driver Offline Settings
    private lateinit var tvDriverOfflineSettingUpdate: AppCompatTextView
    private lateinit var cbEnableDriverOfflineSetting: AppCompatCheckBox
    private lateinit var spinnerDriverOfflineAfter: AppCompatSpinner
    private lateinit var spinnerDriverOfflineAfterTime: AppCompatSpinner
    private lateinit var etDriverOfflineAfterHours: AppCompatEditText
    private lateinit var cbDisableDriverOfflineNotification: AppCompatCheckBox

    // Failed Task Limits
    private lateinit var spinnerFailedTaskLimitTeams: AppCompatSpinner
    private lateinit var tvFailedTaskLimitsUpdate: AppCompatTextView
    private lateinit var tvUpdateFailedTaskLimitsForAll: AppCompatTextView

    // Cancelled Task Limits
    private lateinit var spinnerCancelTaskLimitTeams: AppCompatSpinner
    private lateinit var tvCancelTaskLimitsUpdate: AppCompatTextView
    private lateinit var tvUpdateCancelTaskLimitsForAll: AppCompatTextView

    // Task Cancellation Reasons
    private lateinit var tvTaskCancelReasonsUpdate: AppCompatTextView
    private lateinit var llTaskCancelReasons: LinearLayoutCompat
    private lateinit var tvAddTaskCancelReason: AppCompatTextView

    // Task Alert
    private lateinit var cbEnableTaskDelayAlert: AppCompatCheckBox
    private lateinit var etTaskDelayAlertText: AppCompatEditText
    private lateinit var etTaskDelayAlertTime: AppCompatEditText
    private lateinit var tvTaskDelayAlertUpdate: AppCompatTextView

    // Daily Customer Task Limit
    private lateinit var cbDailyCustomerLimit: AppCompatCheckBox
    private lateinit var etDailyCustomerLimit: AppCompatEditText
    private lateinit var tvDailyCustomerLimitUpdate: AppCompatTextView

    override fun onClick(view: View) {
        when (view.id) {
            R.id.header_common_ll_back -> activity.onBackPressed()

            R.id.tvAgentNotificationUpdate -> {
                // The message is trimmed first, so a message of only spaces counts as empty.
                if (cbAgentNotification.isChecked && etAgentNotificationMessage.text.toString()
                        .trim().length == 0
                ) {
                    AppUtils.showMessage(
                        activity, activity.resources.getString(R.string.enter_notification_message), 0
                    )
                    etAgentNotificationMessage.requestFocus()
                    return
                }
                // The trimmed message is stored even when notifications are off, with the flag set
                // to 0.
                driverAppSettingsMap.let {
                    it["pop_up_message"] = PopUpMessage(
                        if (cbAgentNotification.isChecked) 1 else 0,
                        etAgentNotificationMessage.text.toString().trim()
                    )
                }
                saveAgentSettings()
            }
            R.id.tvAgentSignUpUpdate -> saveAgentSignUp()

            R.id.tvSuccessfulDistanceRestrictionUpdate -> {
                if (cbSuccessfulDistanceRestriction.isChecked && etSuccessfulDistanceRestriction.text.toString().length == 0) {
                    AppUtils.showMessage(
                        activity,
                        activity.resources.getString(R.string.enter_successful_distance),
                        0
                    )
                    etSuccessfulDistanceRestriction.requestFocus()
                    return
                }
                appOptionalFields.let {
                    if (cbSuccessfulDistanceRestriction.isChecked) {
                        // -1 is written when the restriction is unchecked. If the key is absent
                        // from appOptionalFields, nothing is written, yet saveDistanceSettings
                        // still runs.
                        it["successful_radius"]?.value =
                            etSuccessfulDistanceRestriction.text.toString().toInt()
                    } else {
                        it["successful_radius"]?.value = -1
                    }
                }
                saveDistanceSettings()
            }

            R.id.tvAutoArrivalDistanceUpdate -> {
                if (cbAutoArrivalDistance.isChecked && etAutoArrivalDistance.text.toString().length == 0) {
                    AppUtils.showMessage(
                        activity,
                        activity.resources.getString(R.string.enter_auto_arrival_distance),
                        0
                    )
                    etAutoArrivalDistance.requestFocus()
                    return
                }
                appOptionalFields.let {
                    if (cbAutoArrivalDistance.isChecked) {
                        // Same convention as the successful radius: the entered number when
                        // checked, -1 when unchecked.
                        it["auto_arrival_distance"]?.value =
                            etAutoArrivalDistance.text.toString().toInt()
                    } else {
                        it["auto_arrival_distance"]?.value = -1
                    }
                }
                saveDistanceSettings()
            }

            R.id.tvGeoFenceAlertUpdate -> {
                val isGeofenceAlertEnabled = cbEnableGeoFenceAlert.isChecked
                // The enable flag is written into geofenceAlertSettings before the time span is
                // checked.
                geofenceAlertSettings.setFleetGeofenceAlert(if (isGeofenceAlertEnabled) 1 else 0)
                // toIntOrNull makes both blank text and non-digit text null, so the empty check
                // below also catches input that is not a number.
                val timeSpan: Int? = etGeoFenceAlert.text?.toString()?.toIntOrNull()
                if (isGeofenceAlertEnabled && AppUtils.isNullOrEmpty(timeSpan?.toString())) {
                    etGeoFenceAlert.requestFocus()
                    AppUtils.showMessage(
                        activity,
                        activity.resources.getString(R.string.enter_geofence_alert_time),
                        0
                    )
                    return
                } else if (timeSpan!! < 5 || timeSpan > 360) {
                    AppUtils.showMessage(
                        activity,
                        activity.resources.getString(R.string.geofance_alert_invalid_time),
                        0
                    )
                    etGeoFenceAlert.requestFocus()
                    return
                }
                // The time span has already been checked to lie between 5 and 360.
                geofenceAlertSettings.setTimeSpan(timeSpan.toString().toInt())
                geofenceAlertSettings.setSendToAllManager(if (cbSendGeoFenceAlertToAllManagers.isChecked) 1 else 0)
                // This section is saved under the geofence_alert_settings key instead of going
                // through driverAppSettingsMap.
                saveAgentSettings(key = "geofence_alert_settings")

            }

            R.id.tvDriverOfflineSettingUpdate -> {
                val enable = if (cbEnableDriverOfflineSetting.isChecked) 1 else 0
                val driverOfflineAfter = spinnerDriverOfflineAfter.selectedItem.toString()
                // Picking the second entry of driver_offline_setting_array stores mode 1 with the
                // chosen time passed through DateUtils.convert24Hours. Any other entry stores mode
                // 0 with a count of hours.
                if (driverOfflineAfter == activity.resources.getStringArray(R.array.driver_offline_setting_array)[1]
                ) {
                    driverAppSettingsMap.let {
                        it["auto_logout_config"] = AutoLogoutConfig(
                            enable,
                            cbDisableDriverOfflineNotification.isChecked,
                            1,
                            DateUtils.convert24Hours(spinnerDriverOfflineAfterTime.selectedItem.toString())
                        )
                    }
                } else {
                    // Blank hours are only allowed while the setting is disabled. They are then
                    // saved as 0 hours in mode 0.
                    if (etDriverOfflineAfterHours.text.toString().trim().length == 0) {
                        if (enable != 0) {
                            AppUtils.showMessage(
                                activity, activity.resources.getString(R.string.enter_hours), 0
                            )
                            etDriverOfflineAfterHours.requestFocus()
                            return
                        } else {
                            driverAppSettingsMap.let {
                                it["auto_logout_config"] = AutoLogoutConfig(
                                    enable, cbDisableDriverOfflineNotification.isChecked, 0, 0
                                )
                            }
                        }
                    } else {
                        driverAppSettingsMap.let {
                            it["auto_logout_config"] = AutoLogoutConfig(
                                enable,
                                cbDisableDriverOfflineNotification.isChecked,
                                0,
                                etDriverOfflineAfterHours.text.toString().toInt()
                            )
                        }
                    }
                }
                saveAgentSettings()
            }

            R.id.tvUpdateFailedTaskLimitsForAll -> saveTaskLimits(0) // For All Teams

            R.id.tvFailedTaskLimitsUpdate -> {
                // The spinner position is used as an index into teams, so the spinner entries must
                // be in the same order as teams.
                val team = teams[spinnerFailedTaskLimitTeams.selectedItemPosition]
                saveTaskLimits(team.teamId) // For Selected Team
            }
            R.id.tvUpdateCancelTaskLimitsForAll -> submitTaskLimits(0) // For All Teams

            R.id.tvCancelTaskLimitsUpdate -> {
                val team = teams[spinnerCancelTaskLimitTeams.selectedItemPosition]
                submitTaskLimits(team.teamId) // For Selected Team
            }
            R.id.tvTaskCancelReasonsUpdate -> {
                val cancelReasonList = ArrayList<String>()
                // Every row must hold non-blank text. The first blank row gets focus and nothing
                // is saved.
                for (i in 0 until llTaskCancelReasons.childCount) {
                    val cancelReason =
                        llTaskCancelReasons.getChildAt(i).findViewById<AppCompatEditText>(R.id.etCancelReason)
                    val cancelReasonString = cancelReason?.text?.toString()?.trim()
                    if (AppUtils.isNullOrEmpty(cancelReasonString)) {
                        AppUtils.showMessage(
                            activity, activity.resources.getString(R.string.enter_cancel_reason), 0
                        )
                        cancelReason.requestFocus()
                        return
                    }
                    cancelReasonList.add(cancelReasonString!!)
                }
                // The whole list is replaced, in on-screen order, rather than merged with earlier
                // values.
                driverAppSettingsMap.put("cancel_reasons", cancelReasonList)
                saveAgentSettings()
            }
            // Each added row gets its own delete handler that removes that exact view. The list is
            // capped at 10 rows.
            R.id.tvAddTaskCancelReason -> {
                val viewItem = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_task_cancel_reason, null)
                viewItem.findViewById<AppCompatImageView>(R.id.ivDeleteCancelReason)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            llTaskCancelReasons.removeView(viewItem)
                            // Removing a row below the cap brings the add button back.
                            if (llTaskCancelReasons.childCount < 10)
                                tvAddTaskCancelReason.visibility = View.VISIBLE
                        }
                    })
                llTaskCancelReasons.addView(viewItem)
                // At 10 rows the add button is hidden, so no eleventh row can be added from here.
                if (llTaskCancelReasons.childCount >= 10) tvAddTaskCancelReason.visibility =
                    View.GONE
            }
            R.id.tvTaskDelayAlertUpdate -> {
                val enableTaskDelayAlert = cbEnableTaskDelayAlert.isChecked
                // For example, text "Late" and time 30 are sent as
                // {"notification_text":"Late","minutes_after_job_time":30}.
                if (enableTaskDelayAlert) {
                    if (etTaskDelayAlertText.text.toString().trim().length == 0) {
                        AppUtils.showMessage(
                            activity,
                            activity.resources.getString(R.string.enter_task_alert_text),
                            0
                        )
                        etTaskDelayAlertText.requestFocus()
                        return
                    }
                    // Minutes must be a whole number of at least 1. A blank field fails the first
                    // check before toInt runs.
                    if (etTaskDelayAlertTime.text.toString().trim()
                            .isEmpty() || etTaskDelayAlertTime.text.toString()
                            .toInt() < 1
                    ) {
                        AppUtils.showMessage(
                            activity,
                            activity.resources.getString(R.string.enter_task_alert_time),
                            0
                        )
                        etTaskDelayAlertTime.requestFocus()
                        return
                    }
                    // The alert text is quoted so that it stays a single JSON string value
                    changeAddOn(
                        291, 1, null, "{" + "\"notification_text\":" +
                                JSONObject.quote(etTaskDelayAlertText.text.toString().trim()) + "," +
                                "\"minutes_after_job_time\":" + etTaskDelayAlertTime.text
                            .toString().toInt() + "}"
                    )
                } else {
                    // Disabling sends add-on 291 with state 0 and the default payload. On success
                    // the fields are reset to those same defaults. On failure the checkbox goes
                    // back to how it was before the click.
                    changeAddOn(
                        291,
                        0,
                        object : ResultCallback {
                            override fun onSuccess() {
                                // These defaults must match the payload sent in the disable
                                // request below.
                                etTaskDelayAlertText.setText("Task #[JobID] Delay Reminder: [TIME] minutes late")
                                etTaskDelayAlertTime.setText("30")
                            }

                            override fun onFailure() {
                                // enableTaskDelayAlert was false on this branch, so this re-checks
                                // the box.
                                cbEnableTaskDelayAlert.isChecked = !enableTaskDelayAlert
                            }
                        },
                        "{\"notification_text\":\"Task #[JobID] Delay Reminder: [TIME] minutes late\"," + "\"minutes_after_job_time\":30}"
                    )
                }

            }
            R.id.tvDailyCustomerLimitUpdate -> {
                if (cbDailyCustomerLimit.isChecked && etDailyCustomerLimit.text.toString()
                        .trim().length == 0
                ) {
                    // The message is formatted with the account's callFleetAs name.
                    AppUtils.showMessage(
                        activity,
                        activity.resources.getString(
                            R.string.enter_customer_limit,
                            mUserData.data.callFleetAs
                        ),
                        0
                    )
                    etDailyCustomerLimit.requestFocus()
                    return
                }
                // An unchecked box sends 0 as the limit, and the entered text is not read.
                saveDailyCustomerLimit(
                    if (cbDailyCustomerLimit.isChecked) etDailyCustomerLimit.text.toString()
                        .toInt() else 0
                )
            }
        }
    }

    /**
     * Lets the caller of changeAddOn react to the result. It is used to reset the fields after
     * success and to undo the checkbox change after failure.
     */
    interface ResultCallback {
        fun onSuccess()
        fun onFailure()
    }
}
