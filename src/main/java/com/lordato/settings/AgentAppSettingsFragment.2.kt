package com.lordato.settings

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordato.helpers.AppUtils
import com.lordato.helpers.progress.LoadingDialog
import com.lordato.models.SetAgentSignUpBody
import com.lordato.models.SetTaskLimitsBody
import com.lordato.models.UpdateWorkFlow
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem
import com.lordato.models.driverAppSettings.DriverAppSetting
import com.lordato.models.driverAppSettings.DriverAppSettingsBody
import com.lordato.models.userdata.GeofenceAlertSettings
import com.lordato.models.userdata.UserData
import com.lordato.prefs.AppSettings
import com.lordato.retrofit2.ApiCallback
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.ApiError
import com.lordato.retrofit2.BaseResponse
import com.wewe.manager.R

/**
 * Agent app settings screen that sends each group of changes to the server and hides the loading
 * dialog when a request ends, whether it succeeded or failed.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var activity: Activity
    private var agentSignUpBody: SetAgentSignUpBody? = null
    private lateinit var cbEnableTaskDelayAlert: AppCompatCheckBox
    private lateinit var cbHideCancelButton: AppCompatCheckBox
    private lateinit var cbHideFailedButton: AppCompatCheckBox
    private lateinit var cbSendGeoFenceAlertToAllManagers: AppCompatCheckBox
    private lateinit var clAgentSignUpSetup: ConstraintLayout
    private lateinit var clAutoArrivalDistance: ConstraintLayout
    private lateinit var etAwaitingVerification: AppCompatEditText
    private lateinit var mUserData: UserData
    private lateinit var spinnerSignUpTemplates: AppCompatSpinner
    /**
     * Keyed by string, so adding a field under an existing key replaces the earlier item.
     */
    private val appOptionalFields = HashMap<String, AppOptionalFieldsItem>()
    private lateinit var driverAppSettingsMap: HashMap<String, Any>
    private lateinit var geofenceAlertSettings: GeofenceAlertSettings

    private fun updateTaskLimits(body: SetTaskLimitsBody) {
        ApiClient.getClient(activity).setTaskLimits(body).enqueue(object :
            ApiCallback<BaseResponse>(activity, true, true) {
            override fun onResponse(baseModel: BaseResponse?) {
                LoadingDialog.hide()
                // Refreshes dispatcher mode only after the limits were saved. On error nothing is
                // refreshed.
                refreshDispatcherMode()
                AppUtils.showSnackbar(activity, activity.resources.getString(R.string.successful_text))
            }

            override fun onError(error: ApiError) {
                LoadingDialog.hide()
            }
        })
    }

    private fun saveAgentSignUp() {
        // When agentSignUpBody is null, both assignments are skipped and null is passed to
        // setAgentSignUp.
        agentSignUpBody?.fleetSignupInfo = etAwaitingVerification.text.toString()
        agentSignUpBody?.signupTemplateName = spinnerSignUpTemplates.selectedItem.toString()
        ApiClient.getClient(activity).setAgentSignUp(agentSignUpBody)
            .enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {
                override fun onError(error: ApiError) {
                    LoadingDialog.hide()
                }

                override fun onResponse(baseModel: BaseResponse) {
                    LoadingDialog.hide()
                    AppUtils.showSnackbar(activity, activity.resources.getString(R.string.successful_text))
                }
            })
    }

    /**
     * Lets a caller react to the outcome of updateDriverAppSettings or updateWorkflow2. Both take
     * it as optional and skip it when null.
     */
    interface ResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * With settingsType left null, the whole driverAppSettingsMap is sent.
     */
    private fun updateDriverAppSettings(
        callback: ResultCallback? = null,
        settingsType: String? = null
    ) {
        val body = DriverAppSettingsBody()
        body.settingsType = settingsType
        body.accessToken = AppSettings.getAccessToken(activity)

        // Geofence alert settings send their own three values; any other type sends the whole settings map
        val settings = ArrayList<DriverAppSetting>()
        // Any of the three geofence fields being null throws here, before any request is sent.
        if (settingsType == "geofence_alert_settings") {
            settings.add(
                DriverAppSetting(
                    "fleet_geofence_alert",
                    geofenceAlertSettings.fleetGeofenceAlert!!
                )
            )
            settings.add(
                DriverAppSetting(
                    "time_span",
                    geofenceAlertSettings.timeSpan!!
                )
            )
            settings.add(
                DriverAppSetting(
                    "send_to_all_manager",
                    geofenceAlertSettings.sendToAllManager!!
                )
            )
        } else {
            for (key in driverAppSettingsMap.keys) {
                // A key mapped to null throws here. An empty map sends an empty settings list.
                // Order follows HashMap iteration, not the order keys were added.
                settings.add(DriverAppSetting(key, driverAppSettingsMap[key]!!))
            }
        }
        body.settings = settings
        ApiClient.getClient(activity).setDriverAppSettings(body)
            .enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {
                override fun onResponse(baseModel: BaseResponse) {
                    LoadingDialog.hide()
                    // Runs the caller's success step before the snackbar is shown.
                    callback?.onSuccess()

                    AppUtils.showSnackbar(
                        activity,
                        activity.resources.getString(R.string.successful_text)
                    )
                }

                override fun onError(error: ApiError) {
                    // Here the caller's failure step runs before the dialog is hidden, the reverse
                    // of the success path.
                    callback?.onFailure()
                    LoadingDialog.hide()
                }
            })
    }

    private fun updateWorkflow2(callback: ResultCallback? = null) {
        val update = UpdateWorkFlow()
        update.access_token = AppSettings.getAccessToken(activity)
        update.actionType = 1
        // Copies the map's values at this moment, so later edits to appOptionalFields do not
        // change this request. Field order follows HashMap iteration.
        update.setFields(ArrayList(appOptionalFields.values))
        update.layout_type = mUserData.data.layoutType
        ApiClient.getClient(activity)
            .updateWorkflow(update)
            .enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {
                override fun onResponse(baseModel: BaseResponse) {
                    LoadingDialog.hide()
                    callback?.onSuccess()

                    AppUtils.showSnackbar(
                        activity,
                        activity.resources.getString(R.string.successful_text)
                    )
                }

                override fun onError(error: ApiError) {
                    callback?.onFailure()
                    LoadingDialog.hide()
                }
            })
    }
}
