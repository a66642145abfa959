package com.lordato.settings

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.models.UserLayoutFields.AutoAssign
import com.lordato.models.userdata.GeofenceAlertSettings
import com.lordato.models.userdata.RuleDefination
import com.lordato.models.userdata.RuleDefinationLocal
import com.lordato.models.userdata.UserData
import com.lordato.retrofit2.ApiCallback
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.ApiError
import com.lordato.retrofit2.BaseResponse
import com.lordato.retrofit2.RequestParams
import com.lordato.prefs.AppSettings
import com.lordato.helpers.AppUtils
import com.lordato.helpers.dialog.LoadingDialog
import com.wewe.manager.R

class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener {

    private lateinit var activity: Activity
     private var autoAssignSettings: AutoAssign? = null
    // Number of pending requests; the loader is dismissed when it drops to zero
    private var loadingCount: Int = 0


    /**
     * Reports the result of an add-on request to the caller; callers may pass null for no
     * callback.
     */
    interface ResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    private var isDispatcher = true

    private lateinit var mUserData: UserData


    private lateinit var tvAwaitingVerificationLimit: AppCompatTextView
    private lateinit var tvTaskCancelReasons: AppCompatTextView

    private lateinit var geofenceAlertSettings: GeofenceAlertSettings


     private fun loadUserData() {
        loadingCount++
        val params = RequestParams.Builder()
        params.add("access_token", AppSettings.getAccessToken(activity))
        params.add("device_token", AppSettings.getDeviceToken(activity))
        params.add("app_version", AppSettings.getAppVersionCode(activity))
        params.add("device_type", 6)

        val commonParams = params.build()
        val apiInterface = ApiClient.getApiInterface(activity)
        val call = apiInterface.accessTokenLogin(commonParams.map)
        call.enqueue(object : ApiCallback<UserData>(activity, true, true) {

            override fun onError(error: ApiError) {
                // A failed load still releases its count; otherwise the loader would never be
                // dismissed while this counter stays above zero.
                loadingCount--
                if (loadingCount == 0)
                    LoadingDialog.dismiss()
            }

            override fun onSuccess(userData: UserData) {
                this@AgentAppSettingsFragment.mUserData = userData
                val ruleDefinationLocal = RuleDefinationLocal()
                val ruleDefinationMap = HashMap<Int?, RuleDefination>()
                if (userData.data.ruleDefinition != null) {
                    for (i in userData.data.ruleDefinition.indices) {
                        // Rules are keyed by action type, so when two rules share one action type
                        // the later one in the list replaces the earlier.
                        ruleDefinationMap[userData.data.ruleDefinition[i].actionType] =
                            userData.data.ruleDefinition[i]
                    }
                    ruleDefinationLocal.mapActionType = ruleDefinationMap
                }
                // Action types are saved only when at least one rule came back; a null or empty
                // rule list leaves the stored values unchanged.
                if (ruleDefinationLocal.mapActionType != null && ruleDefinationLocal.mapActionType.size > 0) {
                    AppSettings.setActionType(activity, ruleDefinationLocal)
                }

                // Any value other than 1, including 0 or a missing flag, is treated as not a
                // dispatcher.
                isDispatcher = userData.data.isDispatcher == 1
                refreshDispatcherViews()

                // When the response has no geofence settings, the stored object and the geofence
                // views keep their previous state.
                userData.data.userExtras.geofenceAlertSettings?.let {
                    geofenceAlertSettings.apply {
                        fleetGeofenceAlert = it.fleetGeofenceAlert
                        timeSpan = it.timeSpan
                        sendToAllManager = it.sendToAllManager
                    }

                    val isChecked = it.fleetGeofenceAlert == 1
                    cbEnableGeoFenceAlert.isChecked = isChecked
                    // The time-span field and the send-to-all checkbox are shown only while the
                    // geofence alert is enabled.
                    etGeoFenceAlert.visibility = if (isChecked) View.VISIBLE else View.GONE
                    // A null time span is shown as "0".
                    etGeoFenceAlert.setText("${it.timeSpan ?: 0}")
                    cbSendGeoFenceAlertToAllManagers.isChecked =
                        it.sendToAllManager == 1
                    cbSendGeoFenceAlertToAllManagers.visibility =
                        if (isChecked) View.VISIBLE else View.GONE
                }

                applyDriverAppSettings(userData.data.userExtras.driverAppSettings)
                AppSettings.setUserDetails(activity, userData)
                // The login response carries a new access token, and later requests read it back
                // through AppSettings.getAccessToken.
                AppSettings.setAccessToken(activity, this@AgentAppSettingsFragment.mUserData.data.appAccessToken)
                refreshDispatcherMode()
                refreshAfterLoad()

                // Team id is "0" only when the flag is exactly 0; any other value takes the first
                // team of the user.
                if (this@AgentAppSettingsFragment.mUserData.data.isDispatcher == 0)
                    AppSettings.setTeamId(activity, "0")
                else
                    AppSettings.setTeamId(
                        activity,
                        AppUtils.getFirstTeamId(this@AgentAppSettingsFragment.mUserData)
                    )
                AppSettings.setDispatcherKey(
                    activity,
                    this@AgentAppSettingsFragment.mUserData.data.isDispatcher
                )
                AppSettings.setDispatcherPermissions(
                    activity,
                    this@AgentAppSettingsFragment.mUserData.data.dispatcherPermissions
                )

                // The counter is decremented only after every setting has been applied and saved,
                // so the shared loader stays up until the last pending request finishes.
                loadingCount--
                if (loadingCount == 0)
                    LoadingDialog.dismiss()
            }
        })
    }

    /**
     * Unlike loadUserData, this dismisses the loader directly without checking loadingCount.
     */
    private fun activateAddOn(activateTag: Int, callback: ResultCallback?) {
        activity.currentFocus?.clearFocus()
        val requestBuilder = RequestParams.Builder()
        requestBuilder.add("access_token", AppSettings.getAccessToken(activity))
        requestBuilder.add("user_id", mUserData.data.userId)
        requestBuilder.add("activate_tag", activateTag)

        val apiInterface = ApiClient.getApiInterface(activity)
        val params = requestBuilder.build()
        val call = apiInterface.activateOnDemandAddOn(params.map)
        call.enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {
            override fun onError(error: ApiError) {
                callback?.onFailure()
                LoadingDialog.dismiss()
            }

            override fun onSuccess(dashboardResponse: BaseResponse) {
                callback?.onSuccess()
                LoadingDialog.dismiss()
                AppUtils.showMessage(
                    activity,
                    getString(R.string.successful_text),
                    1
                )
            }
        })

    }

    private fun changeAddOn(
        addOnId: Int,
        activateTag: Int,
        callback: ResultCallback?,
        token: String?
    ) {
        activity.currentFocus?.clearFocus()
        val requestBuilder = RequestParams.Builder()
        requestBuilder.add("access_token", AppSettings.getAccessToken(activity))
        requestBuilder.add("user_id", mUserData.data.userId)
        // The token parameter is sent only when a token is given; a null token leaves it out of
        // the request.
        token?.let {
            requestBuilder.add("token", it)
        }
        requestBuilder.add("add_on_id", addOnId)
        requestBuilder.add("activate_tag", activateTag)

        val apiInterface = ApiClient.getApiInterface(activity)
        val params = requestBuilder.build()
        val call = apiInterface.changeUserAddon(params.map)
        call.enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {
            override fun onError(error: ApiError) {
                callback?.onFailure()
                LoadingDialog.dismiss()
            }

            override fun onSuccess(dashboardResponse: BaseResponse) {
                LoadingDialog.dismiss()
                callback?.onSuccess()
                AppUtils.showMessage(
                    activity,
                    getString(R.string.successful_text),
                    1
                )
            }
        })

    }

}
