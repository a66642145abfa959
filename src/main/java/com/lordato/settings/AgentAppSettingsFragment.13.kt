package com.lordato.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import com.lordato.models.SetAgentSignUpBody
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem
import com.lordato.models.userdata.Data
import com.lordato.models.userdata.UserExtrasResponse.AutoLogoutConfig
import com.lordato.prefs.AppSettings
import com.wewe.manager.R

/**
 * Agent app settings screen. Checkbox and switch changes are saved through updateSetting,
 * activateAddOn, updateWorkflow2 or saveDriverAppSettings, depending on where the setting is
 * stored.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener,
    CompoundButton.OnCheckedChangeListener {

    private var agentSignUpBody: SetAgentSignUpBody? = null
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
    private lateinit var cbFailedTaskLimit: AppCompatCheckBox
    private lateinit var cbHideCancelButton: AppCompatCheckBox
    private lateinit var cbHideFailedButton: AppCompatCheckBox
    private lateinit var cbOnDemandWorkflow: AppCompatCheckBox
    private lateinit var cbSendGeoFenceAlertToAllManagers: AppCompatCheckBox
    private lateinit var cbSuccessfulDistanceRestriction: AppCompatCheckBox
    private lateinit var etAgentNotificationMessage: AppCompatEditText
    private lateinit var etAutoArrivalDistance: AppCompatEditText
    private lateinit var etCancelTaskLimit: AppCompatEditText
    private lateinit var etDailyCustomerLimit: AppCompatEditText
    private lateinit var etFailedTaskLimit: AppCompatEditText
    private lateinit var etGeoFenceAlert: AppCompatEditText
    private lateinit var etSuccessfulDistanceRestriction: AppCompatEditText
    private lateinit var switchAllowSelectTeam: SwitchCompat
    private lateinit var switchAutoVerifySignUp: SwitchCompat
    private lateinit var switchBarcodeActionRequired: SwitchCompat
    private lateinit var switchEnableAgentReverification: SwitchCompat
    private lateinit var switchEnableSignUpOTP: SwitchCompat
    private lateinit var switchImageCaptionRequired: SwitchCompat
    private lateinit var switchImagesActionRequired: SwitchCompat
    private lateinit var switchNotesActionRequired: SwitchCompat
    private lateinit var switchSignatureActionRequired: SwitchCompat

    private lateinit var spinnerDriverOfflineAfterTime: AppCompatSpinner
    private lateinit var tvDriverOfflineAfter: AppCompatTextView
    private lateinit var etDriverOfflineAfterHours: AppCompatEditText
    private lateinit var spinnerDriverOfflineAfter: AppCompatSpinner
    private lateinit var switchAllowEditTemplate: SwitchCompat

    /**
     * Optional workflow fields are keyed by field name, for example "barcode", "signature" or
     * "notes". The value and required flags are 0/1.
     */
    private val appOptionalFields = hashMapOf<String, AppOptionalFieldsItem>()
    /**
     * Driver app settings that are sent through saveDriverAppSettings. Flags are stored as 0/1
     * Ints, and "auto_logout_config" holds an AutoLogoutConfig.
     */
    private var driverAppSettingsMap: HashMap<String, Any> = HashMap()

    /**
     * Setting id passed to updateSetting for the driver-to-customer chat toggle.
     */
    private val SETTING_DISABLE_DRIVER_TO_CUSTOMER_CHAT = 277

    // Outcome of a settings request; onFailure reverts the change made in the UI.
    interface ResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Each toggle is applied optimistically. The backing map or field is changed first, and
     * onFailure restores both the control and that value. Toggles that only change visibility or
     * agentSignUpBody send nothing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.cbDisableDriverToCustomerChat -> {
                updateSetting(SETTING_DISABLE_DRIVER_TO_CUSTOMER_CHAT, if (isChecked) 1 else 0, object : ResultCallback {
                    override fun onSuccess() {
                        // The cached user details are updated and persisted only after the server
                        // accepts. On failure only the checkbox is reverted.
                        val tempData: Data = userData.data
                        tempData.driverToCustomerChat = if (isChecked) 1 else 0
                        userData.data = tempData
                        AppSettings.setUserDetails(activityField, userData)
                    }

                    override fun onFailure() {
                        // The revert uses setCheckedWithoutListener rather than setting isChecked.
                        // A plain assignment would re-enter this handler and send the reverted
                        // value as a new request.
                        setCheckedWithoutListener(buttonView, !isChecked)
                    }

                })
            }

            R.id.cbOnDemandWorkflow -> {
                activateAddOn(if (isChecked) 1 else 0, object : ResultCallback {
                    override fun onSuccess() {
                        val tempData: Data = userData.data
                        tempData.isOnDemandWorkflowEnabled = if (isChecked) 1 else 0
                        userData.data = tempData
                        AppSettings.setUserDetails(activityField, userData)
                        // The auto-start option is only offered once on-demand workflow is
                        // confirmed as enabled.
                        cbEnableAutoStartOnDemand.visibility = if (isChecked) View.VISIBLE else View.GONE
                    }

                    override fun onFailure() {
                        // Visibility follows the reverted checkbox. For example, a failed attempt
                        // to enable leaves the auto-start option hidden.
                        setCheckedWithoutListener(buttonView, !isChecked)
                        cbEnableAutoStartOnDemand.visibility = if (!isChecked) View.VISIBLE else View.GONE
                    }

                })
            }

            R.id.cbEnableRestrictedTaskView -> {
                // The stored field for this setting is taskSorting, and 185 is the id passed to
                // updateSetting.
                updateSetting(185, if (isChecked) 1 else 0, object : ResultCallback {
                    override fun onSuccess() {
                        val tempData: Data = userData.data
                        tempData.taskSorting = if (isChecked) 1 else 0
                        userData.data = tempData
                        AppSettings.setUserDetails(activityField, userData)
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                    }

                })
            }

            R.id.cbEnableAutoFailDelivery -> {
                // The map entry is written before saveDriverAppSettings and flipped back on
                // failure, so the map keeps matching the checkbox.
                driverAppSettingsMap["failed_related_tasks"] = if (isChecked) 1 else 0
                saveDriverAppSettings(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        // Restores the previous 0/1 value so a later save does not resend the
                        // rejected one.
                        driverAppSettingsMap["failed_related_tasks"] = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.cbEnableAutoCancelDelivery -> {
                driverAppSettingsMap["cancel_related_tasks"] = if (isChecked) 1 else 0
                saveDriverAppSettings(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        driverAppSettingsMap["cancel_related_tasks"] = if (!isChecked) 1 else 0
                    }

                })
            }

            // The value is written before the request and wasRequired is read before required may
            // be cleared, so onFailure can put back both the flag and the required state. With no
            // "barcode" entry nothing in the map changes, but the request is still sent.
            R.id.cbEnableAddBarcodeAction -> {
                appOptionalFields["barcode"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["barcode"]?.required
                // A field that is switched off is never left required. Turning it back on does not
                // restore the old required flag.
                if (!isChecked) {
                    appOptionalFields["barcode"]?.required = 0
                }

                // The required switch is turned off in both directions, and it is only re-enabled
                // after the server accepts. After a failure it is restored from wasRequired, and a
                // missing entry leaves it off.
                setCheckedWithoutListener(switchBarcodeActionRequired, false)

                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {
                        switchBarcodeActionRequired.isEnabled = isChecked
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["barcode"]?.value = if (!isChecked) 1 else 0
                        appOptionalFields["barcode"]?.required = wasRequired ?: 0

                        setCheckedWithoutListener(switchBarcodeActionRequired, wasRequired == 1)
                    }

                })
            }

            R.id.cbEnableAddSignatureAction -> {
                appOptionalFields["signature"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["signature"]?.required
                if (!isChecked) {
                    appOptionalFields["signature"]?.required = 0
                }

                setCheckedWithoutListener(switchSignatureActionRequired, false)

                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {
                        switchSignatureActionRequired.isEnabled = isChecked
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["signature"]?.value = if (!isChecked) 1 else 0
                        appOptionalFields["signature"]?.required = wasRequired ?: 0

                        setCheckedWithoutListener(switchSignatureActionRequired, wasRequired == 1)
                    }

                })
            }

            R.id.cbEnableAddImageCaption -> {
                appOptionalFields["images_caption"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["images_caption"]?.required
                if (!isChecked) {
                    appOptionalFields["images_caption"]?.required = 0
                }

                setCheckedWithoutListener(switchImageCaptionRequired, false)

                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {
                        switchImageCaptionRequired.isEnabled = isChecked
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["images_caption"]?.value = if (!isChecked) 1 else 0
                        appOptionalFields["images_caption"]?.required = wasRequired ?: 0

                        setCheckedWithoutListener(switchImageCaptionRequired, wasRequired == 1)
                    }

                })
            }

            R.id.cbEnableAddImagesAction -> {
                appOptionalFields["images"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["images"]?.required
                if (!isChecked) {
                    appOptionalFields["images"]?.required = 0
                }

                setCheckedWithoutListener(switchImagesActionRequired, false)

                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {
                        switchImagesActionRequired.isEnabled = isChecked
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["images"]?.value = if (!isChecked) 1 else 0
                        appOptionalFields["images"]?.required = wasRequired ?: 0

                        setCheckedWithoutListener(switchImagesActionRequired, wasRequired == 1)
                    }

                })
            }

            R.id.cbEnableAddNotesAction -> {
                appOptionalFields["notes"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["notes"]?.required
                if (!isChecked) {
                    appOptionalFields["notes"]?.required = 0
                }

                setCheckedWithoutListener(switchNotesActionRequired, false)

                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {
                        switchNotesActionRequired.isEnabled = isChecked
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["notes"]?.value = if (!isChecked) 1 else 0
                        appOptionalFields["notes"]?.required = wasRequired ?: 0

                        setCheckedWithoutListener(switchNotesActionRequired, wasRequired == 1)
                    }

                })
            }
            R.id.cbEnableArrivedButton -> {
                appOptionalFields["arrived"]?.value = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {
                        // The auto-arrival distance rows are shown only while the arrived button
                        // is enabled, and only after the server accepts the change.
                        tvAutoArrivalDistance.visibility = if (isChecked) View.VISIBLE else View.GONE
                        clAutoArrivalDistance.visibility = if (!isChecked) View.GONE else View.VISIBLE
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["arrived"]?.value = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.cbHideCancelButton -> {
                appOptionalFields["cancel_btn"]?.value = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {
                        // The cancel-reasons section is hidden only when both the cancel and the
                        // failed buttons are hidden. Both checkboxes are read at success time, so
                        // this stays correct whichever one changed. The two expressions are
                        // equivalent by De Morgan.
                        tvTaskCancelReasons.visibility = if (cbHideCancelButton.isChecked && cbHideFailedButton.isChecked) View.GONE else View.VISIBLE
                        llTaskCancelReasonsParent.visibility = if (!cbHideCancelButton.isChecked || !cbHideFailedButton.isChecked) View.VISIBLE else View.GONE
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["cancel_btn"]?.value = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.cbHideFailedButton -> {
                appOptionalFields["failed_btn"]?.value = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {
                        // Same both-hidden rule as for cbHideCancelButton, so either toggle leaves
                        // the section in the same state.
                        tvTaskCancelReasons.visibility = if (cbHideCancelButton.isChecked && cbHideFailedButton.isChecked) View.GONE else View.VISIBLE
                        llTaskCancelReasonsParent.visibility = if (!cbHideCancelButton.isChecked || !cbHideFailedButton.isChecked) View.VISIBLE else View.GONE
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["failed_btn"]?.value = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.cbSuccessfulDistanceRestriction -> {
                // This is local only: it enables the distance input and sends no request.
                etSuccessfulDistanceRestriction.isEnabled = isChecked
            }

            R.id.cbEnableRestrictedDelivery -> {
                // The restricted-delivery flag is kept in appOptionalFields as
                // "is_delivery_disabled" and is saved through updateWorkflow2. Nothing else in the
                // UI changes on success.
                appOptionalFields["is_delivery_disabled"]?.value = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["is_delivery_disabled"]?.value = if (!isChecked) 1 else 0
                    }

                })
            }

            // This is written to driverAppSettingsMap, not to user details, so the cached Data
            // object is left unchanged.
            R.id.cbEnableAutoStartOnDemand -> {
                driverAppSettingsMap["on_demand_auto_start"] = if (isChecked) 1 else 0
                saveDriverAppSettings(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        driverAppSettingsMap["on_demand_auto_start"] = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.cbAutoArrivalDistance -> {
                // This is local only: it enables the distance input and sends no request.
                etAutoArrivalDistance.isEnabled = isChecked
            }

            // Only visibility changes here, and no request is sent. The alert input and the
            // all-managers option appear together.
            R.id.cbEnableGeoFenceAlert -> {
                etGeoFenceAlert.visibility = if (isChecked) View.VISIBLE else View.GONE
                cbSendGeoFenceAlertToAllManagers.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            R.id.cbEnableGeoFenceRestriction -> {
                // The duty-change geofence restriction is saved immediately through the driver app
                // settings map, unlike the geofence alert toggle.
                driverAppSettingsMap["change_duty_geofence"] = if (isChecked) 1 else 0
                saveDriverAppSettings(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        driverAppSettingsMap["change_duty_geofence"] = if (!isChecked) 1 else 0
                    }

                })
            }

            // This is local only: it shows or hides the message input.
            R.id.cbAgentNotification -> {
                etAgentNotificationMessage.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            // This is local only: it shows or hides the limit input.
            R.id.cbCancelTaskLimit -> {
                etCancelTaskLimit.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            R.id.cbFailedTaskLimit -> {
                etFailedTaskLimit.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            R.id.cbDailyCustomerLimit -> {
                etDailyCustomerLimit.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            // This only shows or hides the offline controls. No request is sent here.
            R.id.cbEnableDriverOfflineSetting -> {
                // If "auto_logout_config" holds anything other than AutoLogoutConfig, the cast
                // throws. When the entry is absent, a default is built from the checkbox state for
                // this call only and is not stored in the map.
                val autoLogoutConfig =
                    driverAppSettingsMap["auto_logout_config"] as AutoLogoutConfig?
                        ?: AutoLogoutConfig(if (isChecked) 1 else 0, false, 0, 0)

                if (isChecked) {
                    cbDisableDriverOfflineNotification.visibility = View.VISIBLE
                    tvDriverOfflineAfter.visibility = View.VISIBLE
                    spinnerDriverOfflineAfter.visibility = View.VISIBLE

                    // A fixed-time config shows the time spinner. Any other value shows the
                    // free-entry hours field, and the two are never visible together.
                    if (autoLogoutConfig.isFixedTime == 1) {
                        etDriverOfflineAfterHours.visibility = View.GONE
                        spinnerDriverOfflineAfterTime.visibility = View.VISIBLE
                    } else {
                        etDriverOfflineAfterHours.visibility = View.VISIBLE
                        spinnerDriverOfflineAfterTime.visibility = View.GONE
                    }

                } else {
                    // Unchecking hides all five offline controls, including whichever of the hours
                    // field or time spinner was showing.
                    cbDisableDriverOfflineNotification.visibility = View.GONE
                    tvDriverOfflineAfter.visibility = View.GONE
                    spinnerDriverOfflineAfter.visibility = View.GONE
                    etDriverOfflineAfterHours.visibility = View.GONE
                    spinnerDriverOfflineAfterTime.visibility = View.GONE
                }
            }

            R.id.cbEnableHeatMap -> {
                driverAppSettingsMap["is_heatMap_enabled"] = if (isChecked) 1 else 0
                saveDriverAppSettings(object : ResultCallback {
                    override fun onSuccess() {
                        // The heat-map config spinner is enabled only after the save succeeds. On
                        // failure it is set to match the reverted checkbox.
                        spinnerHeatMapConfig.isEnabled = isChecked
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        spinnerHeatMapConfig.isEnabled = !isChecked
                        driverAppSettingsMap["is_heatMap_enabled"] = if (!isChecked) 1 else 0
                    }
                })
            }

            // This only edits agentSignUpBody and sends no request. While the body is null the
            // change is dropped.
            R.id.switchAllowSelectTeam -> {
                agentSignUpBody?.isTeamEnabled = if (isChecked) 1 else 0
            }

            R.id.switchAllowEditTemplate -> {
                agentSignUpBody?.isEditable = if (isChecked) 1 else 0
            }

            R.id.switchAutoVerifySignUp -> {
                agentSignUpBody?.autoVerifySignup = if (isChecked) 1 else 0
            }

            R.id.switchEnableSignUpOTP -> {
                agentSignUpBody?.otpMandatory = if (isChecked) 1 else 0
            }

            R.id.switchEnableAgentReverification -> {
                agentSignUpBody?.reviewVerifiedAgents = if (isChecked) 1 else 0
            }

            // Only the required flag changes here, and the field's enabled value is left as it is.
            // On failure the flag is flipped back to the previous 0/1 value.
            R.id.switchImagesActionRequired -> {
                appOptionalFields["images"]?.required = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["images"]?.required = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.switchImageCaptionRequired -> {
                appOptionalFields["images_caption"]?.required = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["images_caption"]?.required = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.switchBarcodeActionRequired -> {
                appOptionalFields["barcode"]?.required = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["barcode"]?.required = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.switchNotesActionRequired -> {
                appOptionalFields["notes"]?.required = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["notes"]?.required = if (!isChecked) 1 else 0
                    }

                })
            }

            R.id.switchSignatureActionRequired -> {
                appOptionalFields["signature"]?.required = if (isChecked) 1 else 0
                updateWorkflow2(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["signature"]?.required = if (!isChecked) 1 else 0
                    }

                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
