package com.lordato.settings

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lordato.models.SetAgentSignUpBody
import com.lordato.models.TemplateData.Template
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem
import com.lordato.models.UserLayoutFields.AutoAssign
import com.lordato.models.taskLimits.TaskLimits
import com.lordato.models.userdata.GeofenceAlertSettings
import com.lordato.models.userdata.Team
import com.lordato.models.userdata.UserData
import com.lordato.retrofit2.ApiCallback
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.ApiError
import com.lordato.retrofit2.BaseResponse
import com.lordato.retrofit2.RequestParams
import com.lordato.prefs.AppSettings
import com.lordato.helpers.AppUtils
import com.lordato.helpers.dialogs.LoadingDialog
import com.wewe.manager.R

import java.util.ArrayList
import java.util.HashMap

/**
 * One fragment instance handles clicks, radio group changes and checkbox/switch toggles. Each
 * handler has to tell apart which view fired it.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var tvOnDemandWorkflowDesc: AppCompatTextView
    private lateinit var tvAllowEditTemplate:  AppCompatTextView
    private lateinit var tvSuccessfulDistanceRestriction:  AppCompatTextView
    private lateinit var tvGeoFenceRestriction:  AppCompatTextView
    private lateinit var tvGeoFenceRestrictionDesc: AppCompatTextView
    private lateinit var cbEnableHeatMap: AppCompatCheckBox
    private lateinit var clEnableHeatMap: ConstraintLayout
    private lateinit var tvEnableHeatMap: AppCompatTextView
    private lateinit var tvEnableHeatMapDesc: AppCompatTextView
    private lateinit var clGeoFenceRestriction: ConstraintLayout
    private lateinit var cbEnableGeoFenceRestriction:  AppCompatCheckBox
    private lateinit var clSuccessfulDistanceRestriction: ConstraintLayout
    private lateinit var cbSuccessfulDistanceRestriction: AppCompatCheckBox
    private lateinit var etSuccessfulDistanceRestriction:  AppCompatEditText
    private lateinit var tvSuccessfulDistanceRestrictionDesc: AppCompatTextView
    private lateinit var tvSuccessfulDistanceRestrictionUpdate: AppCompatTextView

    private lateinit var clCancelTaskLimit: ConstraintLayout
    private lateinit var tvCancelTaskLimit: AppCompatTextView
    private lateinit var cbCancelTaskLimit: AppCompatCheckBox
    private lateinit var tvCancelTaskLimitsUpdate: AppCompatTextView
    private lateinit var tvCancelTaskLimitDesc: AppCompatTextView
    private lateinit var spinnerCancelTaskLimitTeams: AppCompatSpinner
    private lateinit var tvUpdateCancelTaskLimitsForAll: AppCompatTextView
    private lateinit var etCancelTaskLimit: AppCompatEditText

    private lateinit var clFailedTaskLimit: ConstraintLayout
    private lateinit var tvFailedTaskLimit: AppCompatTextView
    private lateinit var cbFailedTaskLimit: AppCompatCheckBox
    private lateinit var tvFailedTaskLimitsUpdate: AppCompatTextView
    private lateinit var tvFailedTaskLimitDesc: AppCompatTextView
    private lateinit var spinnerFailedTaskLimitTeams: AppCompatSpinner
    private lateinit var tvUpdateFailedTaskLimitsForAll: AppCompatTextView
    private lateinit var etFailedTaskLimit: AppCompatEditText

    private lateinit var clDailyCustomerLimit: ConstraintLayout
    private lateinit var tvDailyCustomerLimit: AppCompatTextView
    private lateinit var cbDailyCustomerLimit: AppCompatCheckBox
    private lateinit var tvDailyCustomerLimitUpdate: AppCompatTextView
    private lateinit var tvDailyCustomerLimitDesc: AppCompatTextView
    private lateinit var etDailyCustomerLimit: AppCompatEditText

    private lateinit var cbHideFailedButton: AppCompatCheckBox

    private lateinit var cbHideCancelButton: AppCompatCheckBox

    private lateinit var switchEnableAgentReverification: SwitchCompat
    private lateinit var tvEnableAgentReverification: AppCompatTextView
    private lateinit var tvAwaitingVerificationLimit: AppCompatTextView
    private lateinit var etAwaitingVerification: AppCompatEditText

    private lateinit var tvAcknowledgementType: AppCompatTextView
    private lateinit var llAcknowledgementType: LinearLayoutCompat
    private lateinit var tvAcknowledgementTypeDesc: AppCompatTextView
    private lateinit var radioGroupAgentWorkflow: RadioGroup
    private lateinit var radioAgentWorkflowNone: AppCompatRadioButton
    private lateinit var radioAgentWorkflowAcknowledge: AppCompatRadioButton
    private lateinit var radioAgentWorkflowAcceptDecline: AppCompatRadioButton

    private lateinit var tvDisableAutoAssignmentWarning: AppCompatTextView
    private lateinit var switchBarcodeActionRequired: SwitchCompat
    private lateinit var switchImagesActionRequired: SwitchCompat
    private lateinit var switchNotesActionRequired: SwitchCompat
    private lateinit var switchSignatureActionRequired: SwitchCompat
    private lateinit var cbEnableAddBarcodeAction: AppCompatCheckBox
    private lateinit var cbEnableAddImagesAction: AppCompatCheckBox
    private lateinit var cbEnableAddNotesAction: AppCompatCheckBox
    private lateinit var cbEnableAddSignatureAction: AppCompatCheckBox

    private lateinit var switchEnableSignUpOTP: SwitchCompat
    private lateinit var switchAutoVerifySignUp: SwitchCompat
    private lateinit var switchAllowSelectTeam: SwitchCompat
    private lateinit var tvAllowSelectTeam: AppCompatTextView
    private lateinit var spinnerSignUpTemplates: AppCompatSpinner
    private lateinit var tvEnableSignUpOTP: AppCompatTextView

    private lateinit var cbEnableArrivedButton: AppCompatCheckBox
    private lateinit var cbEnableAutoFailDelivery: AppCompatCheckBox
    private lateinit var cbEnableAutoCancelDelivery: AppCompatCheckBox
    private lateinit var tvAutoFailCancelDesc: AppCompatTextView

    private lateinit var switchImageCaptionRequired: SwitchCompat
    private lateinit var clAutoArrivalDistance: ConstraintLayout
    private lateinit var cbAutoArrivalDistance: AppCompatCheckBox
    private lateinit var etAutoArrivalDistance: AppCompatEditText
    private lateinit var tvAutoArrivalDistance: AppCompatTextView
    private lateinit var tvAutoArrivalDistanceDesc: AppCompatTextView
    private lateinit var tvAutoArrivalDistanceUpdate: AppCompatTextView


    private lateinit var cbEnableRestrictedDelivery: AppCompatCheckBox
    private lateinit var tvRestrictedTaskViewDesc: AppCompatTextView
    private lateinit var cbEnableRestrictedTaskView: AppCompatCheckBox
    private lateinit var clConnectedTaskView: ConstraintLayout
    private lateinit var tvConnectedTaskView: AppCompatTextView

    private lateinit var clAgentSignUpSetup: ConstraintLayout
    private lateinit var tvAgentSignUpSetup: AppCompatTextView
    private lateinit var tvAgentSignUpUpdate: AppCompatTextView
    private lateinit var agentSignUpBody: SetAgentSignUpBody

    private lateinit var tvDriverOfflineSetting: AppCompatTextView
    private lateinit var cbEnableDriverOfflineSetting: AppCompatCheckBox
    private lateinit var tvDriverOfflineSettingUpdate: AppCompatTextView
    private lateinit var tvDriverOfflineSettingDesc: AppCompatTextView
    private lateinit var spinnerDriverOfflineAfter: AppCompatSpinner
    private lateinit var tvDriverOfflineAfter: AppCompatTextView
    private lateinit var cbDisableDriverOfflineNotification: AppCompatCheckBox
    private lateinit var spinnerDriverOfflineAfterTime: AppCompatSpinner
    private lateinit var etDriverOfflineAfterHours: AppCompatEditText

    private lateinit var cbOnDemandWorkflow: AppCompatCheckBox
    private lateinit var cbEnableAutoStartOnDemand: AppCompatCheckBox

    private lateinit var cbEnableGeoFenceAlert: AppCompatCheckBox
    private lateinit var tvGeoFenceAlertDesc: AppCompatTextView
    private lateinit var tvGeoFenceAlertUpdate: AppCompatTextView
    private lateinit var etGeoFenceAlert: AppCompatEditText

    private lateinit var cbSendGeoFenceAlertToAllManagers: AppCompatCheckBox

    private lateinit var clAgentNotification: ConstraintLayout
    private lateinit var cbAgentNotification: AppCompatCheckBox
    private lateinit var tvAgentNotification: AppCompatTextView
    private lateinit var tvAgentNotificationDesc: AppCompatTextView
    private lateinit var tvAgentNotificationUpdate: AppCompatTextView
    private lateinit var etAgentNotificationMessage: AppCompatEditText

    // task cancel reason
    private lateinit var tvTaskCancelReasons: AppCompatTextView
    private lateinit var llTaskCancelReasonsParent: LinearLayoutCompat
    private lateinit var llTaskCancelReasons: LinearLayoutCompat
    private lateinit var tvAddTaskCancelReason: AppCompatTextView
    private lateinit var tvTaskCancelReasonsDesc: AppCompatTextView
    private lateinit var tvTaskCancelReasonsUpdate: AppCompatTextView

    private lateinit var clTaskDelayAlert: ConstraintLayout
    private lateinit var cbEnableTaskDelayAlert: AppCompatCheckBox
    private lateinit var tvTaskDelayAlert: AppCompatTextView
    private lateinit var tvTaskDelayAlertDesc: AppCompatTextView
    private lateinit var tvTaskDelayAlertUpdate: AppCompatTextView
    private lateinit var tvTaskDelayAlertText: AppCompatTextView
    private lateinit var etTaskDelayAlertText: AppCompatEditText
    private lateinit var tvTaskDelayAlertTime: AppCompatTextView
    private lateinit var etTaskDelayAlertTime: AppCompatEditText

    private lateinit var tvActionBlockDesc: AppCompatTextView
    private lateinit var switchAllowEditTemplate: SwitchCompat

    private lateinit var tvDisableDriverToCustomerChat : AppCompatTextView
    private lateinit var tvDisableDriverToCustomerChatDesc: AppCompatTextView
    private lateinit var cbDisableDriverToCustomerChat: AppCompatCheckBox
    private lateinit var spinnerHeatMapConfig: AppCompatSpinner
    private lateinit var tvHeatMapConfigDesc: AppCompatTextView
    private lateinit var cbEnableAddImageCaption: AppCompatCheckBox

    private lateinit var srlAgentApp: SwipeRefreshLayout
    /**
     * This private field shadows the Fragment's own `activity` property, so every bare `activity`
     * in this class means this field. Reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    private lateinit var mUserData: UserData
    private lateinit var teams: ArrayList<Team>
    /**
     * Cached limits are keyed by an Int. The map starts empty rather than null, so lookups before
     * any data arrives return null instead of throwing.
     */
    private var taskLimits: HashMap<Int, TaskLimits.Limits> = HashMap()
    /**
     * The three access flags start true and stay that way until something assigns them.
     */
    private var isReadable = true
    private var isWritable = true
    private var isDispatcher = true
    private var loadingCount = 0
    private lateinit var autoAssignSettings: AutoAssign
    /**
     * Templates are keyed by String in a map that is created once. Its contents can change, but
     * the reference never does.
     */
    private val templates: HashMap<String, Template> = HashMap()

    /**
     * Every optional field starts with both flags at 0. Entries are keyed by the same name they
     * carry, so a lookup by key returns the item whose name matches that key.
     */
    private val appOptionalFields: HashMap<String?, AppOptionalFieldsItem?> = HashMap<String?, AppOptionalFieldsItem?>().apply {
        put("accept", AppOptionalFieldsItem("accept", 0, 0))
        put("notes", AppOptionalFieldsItem("notes", 0, 0))
        put("images", AppOptionalFieldsItem("images", 0, 0))
        put("signature", AppOptionalFieldsItem("signature", 0, 0))
        put("arrived", AppOptionalFieldsItem("arrived", 0, 0))
        put("barcode", AppOptionalFieldsItem("barcode", 0, 0))
        put("failed_btn", AppOptionalFieldsItem("failed_btn", 0, 0))
        put("cancel_btn", AppOptionalFieldsItem("cancel_btn", 0, 0))
        put("images_caption", AppOptionalFieldsItem("images_caption", 0, 0))
        put("auto_arrival_distance", AppOptionalFieldsItem("auto_arrival_distance", 0, 0))
        put("is_delivery_disabled", AppOptionalFieldsItem("is_delivery_disabled", 0, 0))
        put("successful_radius", AppOptionalFieldsItem("successful_radius", 0, 0))
        put("is_delivery_disabled", AppOptionalFieldsItem("is_delivery_disabled", 0, 0))
    }
    /**
     * This map starts empty and is a var, so it can be replaced as a whole, not only filled.
     */
    private var driverAppSettingsMap: HashMap<String, Any> = HashMap()
    /**
     * A default GeofenceAlertSettings exists from construction, so it is never null even before
     * settings load.
     */
    private var geofenceAlertSettings: GeofenceAlertSettings = GeofenceAlertSettings()


    private fun saveDailyCustomerLimit(dailyCustomerLimit: Int) {
        // Focus is cleared before the request is built. If nothing has focus, `currentFocus` is
        // null and this step is skipped.
        activity.currentFocus?.clearFocus()
        val params = RequestParams.RequestParamsBuilder()
        // The token is read fresh on every save, so the request always carries whatever token is
        // stored when it is made.
        params.add("access_token", AppSettings.getAccessToken(activity))
        // The value goes out exactly as passed. Zero, negative or very large limits are not
        // checked here, so the caller owns any range rule.
        params.add("customer_limit", dailyCustomerLimit)
        // The request is queued with enqueue, so it runs off the main thread. Its result reaches
        // only the callback below, which never returns a value to the caller.
        ApiClient.getApiInterface(activity).setCustomerLimit(params.build().map).enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {
            override fun onSuccess(dashboardResponse: BaseResponse) {
                // The loading dialog is dismissed on both the success path and the error path.
                // Without both, a finished request would leave it on screen.
                LoadingDialog.dismiss()
                AppUtils.showMessage(
                        this@AgentAppSettingsFragment.activity, getString(R.string.successful_text),
                        1)
            }

            override fun onError(error: ApiError) {
                // Only the dialog is closed here. The entered limit stays in the field as typed,
                // and nothing retries the request.
                LoadingDialog.dismiss()
            }
        })
    }
}
