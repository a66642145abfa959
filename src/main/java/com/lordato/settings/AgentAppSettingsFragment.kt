/*
 * Shows the agent app settings, lets a user with write permission change them and sends each
 * change to the server. onCreate starts loadUserData, whose success refills the screen and chains
 * loadTaskLimits, loadUserLayoutFields and, when sign-up setup applies, loadTemplates, all counted
 * in loadingCount so one loading dialog covers them. Changes leave through updateDriverAppSettings
 * (driverAppSettingsMap or the geofence values), updateWorkflow (every appOptionalFields entry),
 * changeAddOn or activateAddOn, and separate task limit, customer limit and sign-up calls.
 * Programmatic updates detach the check listeners first so filling views sends nothing, and most
 * toggle handlers store the new value first and undo it in onFailure.
 */
package com.lordato.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lordato.models.SetAgentSignUpBody
import com.lordato.models.SetTaskLimitsBody
import com.lordato.models.TemplateData.Template
import com.lordato.models.TemplateData.TemplateDataResponse
import com.lordato.models.UpdateWorkFlow
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem
import com.lordato.models.UserLayoutFields.AutoAssign
import com.lordato.models.UserLayoutFields.UserLayoutFieldResponse
import com.lordato.models.driverAppSettings.DriverAppSetting
import com.lordato.models.driverAppSettings.DriverAppSettingsBody
import com.lordato.models.taskLimits.CancelTaskLimit
import com.lordato.models.taskLimits.FailedTaskLimit
import com.lordato.models.taskLimits.TaskLimits
import com.lordato.models.userdata.Data
import com.lordato.models.userdata.GeofenceAlertSettings
import com.lordato.models.userdata.RuleDefination
import com.lordato.models.userdata.RuleDefinationLocal
import com.lordato.models.userdata.Team
import com.lordato.models.userdata.UserData
import com.lordato.models.userdata.UserExtrasResponse.AutoLogoutConfig
import com.lordato.models.userdata.UserExtrasResponse.DriverAppSettings
import com.lordato.models.userdata.UserExtrasResponse.PopUpMessage
import com.lordato.retrofit2.ApiCallback
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.ApiError
import com.lordato.retrofit2.BaseResponse
import com.lordato.retrofit2.RequestParams
import com.lordato.prefs.AppSettings
import com.lordato.prefs.PermissionChecker
import com.lordato.helpers.AppUtils
import com.lordato.helpers.DateUtils
import com.lordato.helpers.dialogs.LoadingDialog
import com.wewe.manager.R
import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * One fragment instance handles clicks, radio group changes and checkbox/switch toggles. Each
 * handler has to tell apart which view fired it.
 *
 * The fragment implements the click, radio-group and checked-change interfaces itself, so it can
 * pass itself as the listener, as setCheckedWithoutListener does when it reattaches `this`.
 *
 * Agent app settings screen that sends each group of changes to the server and hides the loading
 * dialog when a request ends, whether it succeeded or failed.
 *
 * Settings screen for the agent app. It loads task limits, sign-up templates and layout fields in
 * parallel and shares a single loading dialog between them.
 *
 * Settings screen for the agent app. It reacts to clicks on the update actions, changes in the
 * workflow radio group, and checkbox and switch toggles.
 *
 * Agent app settings screen. Each user change is sent at once through sendUpdateFormRequest, and
 * refreshViews redraws the screen from appOptionalFields and autoAssignSettings.
 *
 * A single onClick handles every update button on this screen. Each branch validates its own
 * inputs and returns early, with a message and focus on the field, before anything is saved.
 *
 * Agent app settings screen. Checkbox and switch changes are saved through updateSetting,
 * activateAddOn, updateWorkflow or saveDriverAppSettings, depending on where the setting is
 * stored.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each view field declared from here down to srlAgentApp is lateinit and is assigned in
     * bindViews, so any code that touches one must run after onCreateView has inflated the layout;
     * reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var tvOnDemandWorkflowDesc: AppCompatTextView
    private lateinit var tvAllowEditTemplate: AppCompatTextView
    private lateinit var tvSuccessfulDistanceRestriction: AppCompatTextView
    private lateinit var tvGeoFenceRestriction: AppCompatTextView
    private lateinit var tvGeoFenceRestrictionDesc: AppCompatTextView
    private lateinit var cbEnableHeatMap: AppCompatCheckBox
    private lateinit var clEnableHeatMap: ConstraintLayout
    private lateinit var tvEnableHeatMap: AppCompatTextView
    private lateinit var tvEnableHeatMapDesc: AppCompatTextView
    private lateinit var clGeoFenceRestriction: ConstraintLayout
    private lateinit var cbEnableGeoFenceRestriction: AppCompatCheckBox
    private lateinit var clSuccessfulDistanceRestriction: ConstraintLayout
    private lateinit var cbSuccessfulDistanceRestriction: AppCompatCheckBox
    private lateinit var etSuccessfulDistanceRestriction: AppCompatEditText
    private lateinit var tvSuccessfulDistanceRestrictionDesc: AppCompatTextView
    private lateinit var tvSuccessfulDistanceRestrictionUpdate: AppCompatTextView

    /**
     * The cancel and failed limit groups have the same shape: a checkbox that only shows or hides
     * its number field, a team spinner, a button that saves for the selected team and a button
     * that saves for every team. updateTaskLimitViews fills both groups from taskLimits.
     */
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

    /**
     * Filled by loadUserLayoutFields from the first entry's customerLimit.
     * tvDailyCustomerLimitUpdate sends the typed number through saveDailyCustomerLimit, or 0 when
     * the checkbox is off.
     */
    private lateinit var clDailyCustomerLimit: ConstraintLayout
    private lateinit var tvDailyCustomerLimit: AppCompatTextView
    private lateinit var cbDailyCustomerLimit: AppCompatCheckBox
    private lateinit var tvDailyCustomerLimitUpdate: AppCompatTextView
    private lateinit var tvDailyCustomerLimitDesc: AppCompatTextView
    private lateinit var etDailyCustomerLimit: AppCompatEditText

    /**
     * Mirrors appOptionalFields["failed_btn"]. Together with cbHideCancelButton it decides whether
     * the cancel reasons section is shown, which happens unless both are checked.
     */
    private lateinit var cbHideFailedButton: AppCompatCheckBox

    private lateinit var cbHideCancelButton: AppCompatCheckBox

    /**
     * The sign-up switches in this block and the next one write only into agentSignUpBody; nothing
     * reaches the server until tvAgentSignUpUpdate calls saveAgentSignUp.
     */
    private lateinit var switchEnableAgentReverification: SwitchCompat
    private lateinit var tvEnableAgentReverification: AppCompatTextView
    private lateinit var tvAwaitingVerificationLimit: AppCompatTextView
    private lateinit var etAwaitingVerification: AppCompatEditText

    /**
     * The three radio buttons stand for the values of appOptionalFields["accept"]: acknowledge is
     * 0, accept/decline is 1 and none is 2, in both refreshViews and the radio group handler.
     */
    private lateinit var tvAcknowledgementType: AppCompatTextView
    private lateinit var llAcknowledgementType: LinearLayoutCompat
    private lateinit var tvAcknowledgementTypeDesc: AppCompatTextView
    private lateinit var radioGroupAgentWorkflow: RadioGroup
    private lateinit var radioAgentWorkflowNone: AppCompatRadioButton
    private lateinit var radioAgentWorkflowAcknowledge: AppCompatRadioButton
    private lateinit var radioAgentWorkflowAcceptDecline: AppCompatRadioButton

    /**
     * Shown, with the none option disabled, while the layout's auto-assign setting has isEnabled
     * == 1.
     */
    private lateinit var tvDisableAutoAssignmentWarning: AppCompatTextView
    /**
     * Each required switch applies to the add-action checkbox of the same kind; refreshViews
     * enables a switch only for a writer and only when that action's value is 1.
     */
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

    /**
     * While checked, the auto-arrival distance label and block are visible; refreshViews and the
     * cbEnableArrivedButton success callback both set this.
     */
    private lateinit var cbEnableArrivedButton: AppCompatCheckBox
    private lateinit var cbEnableAutoFailDelivery: AppCompatCheckBox
    private lateinit var cbEnableAutoCancelDelivery: AppCompatCheckBox
    private lateinit var tvAutoFailCancelDesc: AppCompatTextView

    /**
     * The auto-arrival distance block keeps its number in
     * appOptionalFields["auto_arrival_distance"]; a value of 0 or below shows the checkbox off
     * with an empty field.
     */
    private lateinit var switchImageCaptionRequired: SwitchCompat
    private lateinit var clAutoArrivalDistance: ConstraintLayout
    private lateinit var cbAutoArrivalDistance: AppCompatCheckBox
    private lateinit var etAutoArrivalDistance: AppCompatEditText
    private lateinit var tvAutoArrivalDistance: AppCompatTextView
    private lateinit var tvAutoArrivalDistanceDesc: AppCompatTextView
    private lateinit var tvAutoArrivalDistanceUpdate: AppCompatTextView


    /**
     * Stored as appOptionalFields["is_delivery_disabled"] and saved through updateWorkflow.
     */
    private lateinit var cbEnableRestrictedDelivery: AppCompatCheckBox
    private lateinit var tvRestrictedTaskViewDesc: AppCompatTextView
    private lateinit var cbEnableRestrictedTaskView: AppCompatCheckBox
    private lateinit var clConnectedTaskView: ConstraintLayout
    private lateinit var tvConnectedTaskView: AppCompatTextView

    /**
     * Hidden by applyDriverAppSettings unless fleetSignup is 1 and the user is not a dispatcher;
     * loadTemplates shows it again once templates arrive.
     */
    private lateinit var clAgentSignUpSetup: ConstraintLayout
    private lateinit var tvAgentSignUpSetup: AppCompatTextView
    private lateinit var tvAgentSignUpUpdate: AppCompatTextView
    /**
     * Stays null until applyDriverAppSettings builds it for a non-dispatcher with sign-up enabled.
     * The sign-up switch handlers use safe calls, so while it is null they change nothing.
     */
    private var agentSignUpBody: SetAgentSignUpBody? = null

    /**
     * Offline setting inputs: spinnerDriverOfflineAfter position 0 shows the hours field and any
     * other position shows the fixed time spinner. The update button builds an AutoLogoutConfig
     * from them.
     */
    private lateinit var tvDriverOfflineSetting: AppCompatTextView
    private lateinit var cbEnableDriverOfflineSetting: AppCompatCheckBox
    private lateinit var tvDriverOfflineSettingUpdate: AppCompatTextView
    private lateinit var tvDriverOfflineSettingDesc: AppCompatTextView
    private lateinit var spinnerDriverOfflineAfter: AppCompatSpinner
    private lateinit var tvDriverOfflineAfter: AppCompatTextView
    private lateinit var cbDisableDriverOfflineNotification: AppCompatCheckBox
    private lateinit var spinnerDriverOfflineAfterTime: AppCompatSpinner
    private lateinit var etDriverOfflineAfterHours: AppCompatEditText

    /**
     * cbOnDemandWorkflow toggles the add-on through activateAddOn and shows
     * cbEnableAutoStartOnDemand only while on; the auto-start flag itself is saved in
     * driverAppSettingsMap["on_demand_auto_start"].
     */
    private lateinit var cbOnDemandWorkflow: AppCompatCheckBox
    private lateinit var cbEnableAutoStartOnDemand: AppCompatCheckBox

    /**
     * The geofence alert inputs are read into geofenceAlertSettings by tvGeoFenceAlertUpdate and
     * sent on their own with the "geofence_alert_settings" type; the checkbox itself only shows or
     * hides the time field and the all-managers checkbox.
     */
    private lateinit var cbEnableGeoFenceAlert: AppCompatCheckBox
    private lateinit var tvGeoFenceAlertDesc: AppCompatTextView
    private lateinit var tvGeoFenceAlertUpdate: AppCompatTextView
    private lateinit var etGeoFenceAlert: AppCompatEditText

    private lateinit var cbSendGeoFenceAlertToAllManagers: AppCompatCheckBox

    /**
     * The notification checkbox only shows or hides the message field; tvAgentNotificationUpdate
     * stores both as a PopUpMessage under "pop_up_message".
     */
    private lateinit var clAgentNotification: ConstraintLayout
    private lateinit var cbAgentNotification: AppCompatCheckBox
    private lateinit var tvAgentNotification: AppCompatTextView
    private lateinit var tvAgentNotificationDesc: AppCompatTextView
    private lateinit var tvAgentNotificationUpdate: AppCompatTextView
    private lateinit var etAgentNotificationMessage: AppCompatEditText

    // task cancel reason
    private lateinit var tvTaskCancelReasons: AppCompatTextView
    /**
     * Holds one inflated layout_task_cancel_reason row per reason. The add button is hidden once
     * it holds 10 rows and shown again when a delete brings it below 10.
     */
    private lateinit var llTaskCancelReasonsParent: LinearLayoutCompat
    private lateinit var llTaskCancelReasons: LinearLayoutCompat
    private lateinit var tvAddTaskCancelReason: AppCompatTextView
    private lateinit var tvTaskCancelReasonsDesc: AppCompatTextView
    private lateinit var tvTaskCancelReasonsUpdate: AppCompatTextView

    /**
     * Hidden by populateSettings while isDispatcher is true. Its checkbox has no branch in
     * onCheckedChanged, so toggling it sends nothing until tvTaskDelayAlertUpdate is pressed.
     */
    private lateinit var clTaskDelayAlert: ConstraintLayout
    private lateinit var cbEnableTaskDelayAlert: AppCompatCheckBox
    private lateinit var tvTaskDelayAlert: AppCompatTextView
    private lateinit var tvTaskDelayAlertDesc: AppCompatTextView
    private lateinit var tvTaskDelayAlertUpdate: AppCompatTextView
    private lateinit var tvTaskDelayAlertText: AppCompatTextView
    private lateinit var etTaskDelayAlertText: AppCompatEditText
    private lateinit var tvTaskDelayAlertTime: AppCompatTextView
    private lateinit var etTaskDelayAlertTime: AppCompatEditText

    /**
     * The switch below writes agentSignUpBody.isEditable.
     */
    private lateinit var tvActionBlockDesc: AppCompatTextView
    private lateinit var switchAllowEditTemplate: SwitchCompat

    private lateinit var tvDisableDriverToCustomerChat : AppCompatTextView
    private lateinit var tvDisableDriverToCustomerChatDesc: AppCompatTextView
    private lateinit var cbDisableDriverToCustomerChat: AppCompatCheckBox
    /**
     * The heat map type spinner is enabled only while the heat map checkbox is on and the user can
     * write; its selection index is sent as "heatMap_type".
     */
    private lateinit var spinnerHeatMapConfig: AppCompatSpinner
    private lateinit var tvHeatMapConfigDesc: AppCompatTextView
    private lateinit var cbEnableAddImageCaption: AppCompatCheckBox

    /**
     * Set in onAttach by casting the context; every request and string lookup here goes through
     * it.
     */
    private lateinit var srlAgentApp: SwipeRefreshLayout
    private lateinit var activity: Activity
    /**
     * Read from AppSettings in onCreate and replaced by the response in loadUserData's onSuccess,
     * so bindViews uses the cached copy for callFleetAs.
     */
    private lateinit var mUserData: UserData
    /**
     * Built in populateSettings from the user's teams without id 0, in the same order as the two
     * team spinners, so a spinner position is also an index into this list.
     */
    private lateinit var teams: ArrayList<Team>
    /**
     * Cached limits are keyed by an Int. The map starts empty rather than null, so lookups before
     * any data arrives return null instead of throwing.
     * This map is keyed by team id and is read by updateTaskLimitViews for the team chosen in each
     * spinner.
     * Keyed by team_id. A later entry with the same team id replaces the earlier one.
     */
    private var taskLimits: HashMap<Int, TaskLimits.Limits> = HashMap()
    /**
     * The three access flags start true and stay that way until something assigns them.
     * These flags start as true and keep that value until populateSettings reads the permissions.
     * isDispatcher is not reassigned in this function.
     * When false, refreshViews leaves the check listeners unattached and keeps the edit fields and
     * required switches disabled.
     */
    private var isReadable = true
    private var isWritable = true
    /**
     * Reassigned in loadUserData's onSuccess from data.isDispatcher == 1 just before
     * populateSettings runs again, so the first populateSettings from bindViews sees the initial
     * true and hides the task delay alert until the server answers.
     */
    private var isDispatcher = true
    // Number of pending requests; the loader is dismissed when it drops to zero
    // Number of requests still running; the loader is hidden when it reaches zero
    private var loadingCount = 0
    /**
     * Taken from the first layout fields entry by setAutoAssignSettings. When isEnabled is 1,
     * refreshViews disables the none radio button and the radio_agent_workflow_none branch sends
     * nothing.
     */
    private var autoAssignSettings: AutoAssign? = null
    /**
     * Templates are keyed by String in a map that is created once. Its contents can change, but
     * the reference never does.
     * Keyed by template name, so two templates with the same name keep only the last one.
     */
    private val templates: HashMap<String, Template> = LinkedHashMap()

    /**
     * Every optional field starts with both flags at 0. Entries are keyed by the same name they
     * carry, so a lookup by key returns the item whose name matches that key.
     * Keyed by string, so adding a field under an existing key replaces the earlier item.
     * Server field settings keyed by names such as "notes" or "arrived". A missing key reads as
     * off or 0 in refreshViews.
     * Keyed by field label. onCheckedChanged looks up the "accept" entry here.
     * Keyed by field name. The distance handlers only change entries that already exist here.
     * Optional workflow fields are keyed by field name, for example "barcode", "signature" or
     * "notes". The value and required flags are 0/1.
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
     * Update handlers write their section here under a fixed key before calling saveAgentSettings.
     * A later write to the same key replaces the earlier one.
     * Driver app settings that are sent through saveDriverAppSettings. Flags are stored as 0/1
     * Ints, and "auto_logout_config" holds an AutoLogoutConfig.
     */
    private var driverAppSettingsMap: HashMap<String, Any> = HashMap()
    /**
     * Its three fields are copied from the server in loadUserData and edited by
     * tvGeoFenceAlertUpdate; updateDriverAppSettings reads them with !!, so each must be non-null
     * before a geofence save.
     */
    private var geofenceAlertSettings: GeofenceAlertSettings = GeofenceAlertSettings()
    /**
     * Passed as the add-on id to updateSetting, and from there to changeAddOn, when
     * cbDisableDriverToCustomerChat is toggled.
     */
    private val SETTING_DISABLE_DRIVER_TO_CUSTOMER_CHAT = 277
    /**
     * Watchers of the two distance fields, null while none is attached; the distance checkbox
     * clicks remove them before clearing the field.
     */
    private var textWatcherAutoArrivalDistance: TextWatcher? = null
    private var textWatcherSuccessfulDistanceRestriction: TextWatcher? = null

    // Outcome of a settings request; onFailure reverts the change made in the UI.
    /**
     * Lets a caller react to the outcome of updateDriverAppSettings or updateWorkflow. Both take
     * it as optional and skip it when null.
     *
     * Reports the result of an add-on request to the caller; callers may pass null for no
     * callback.
     *
     * Lets the caller of changeAddOn react to the result. It is used to reset the fields after
     * success and to undo the checkbox change after failure.
     */
    interface ResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * The cast throws ClassCastException if the fragment is attached to a context that is not an
     * Activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Activity
    }

    /**
     * mUserData must be set here, before onCreateView, because bindViews reads callFleetAs from
     * it. loadUserData then enqueues the refresh; its callbacks use the views, which bindViews
     * assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUserData = AppSettings.getUserData(activity)
        loadUserData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_agent_app_settings, container, false)
        bindViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Looks up every view, fills the texts that embed callFleetAs, runs populateSettings and only
     * then attaches the text, spinner and refresh listeners. populateSettings has to come after
     * the lookups because it touches most of these views.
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
        tvAutoFailCancelDesc = view.findViewById(R.id.tvAutoFailCancelDesc2)
        tvGeoFenceAlertDesc = view.findViewById(R.id.tvGeoFenceAlertDesc)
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

        // callFleetAs is substituted into each format string; some take it twice and the sign-up
        // labels take it in upper case for the default locale.
        val res = resources
        val callFleetAs = mUserData.data.callFleetAs
        val tvTitle = view.findViewById<TextView>(R.id.header_common_tv_heading)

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
        tvAgentNotificationDesc.text = res.getString(R.string.agent_notification_desc, callFleetAs, callFleetAs)
        tvOnDemandWorkflowDesc.text = res.getString(R.string.on_demand_workflow_desc, callFleetAs)
        tvAutoFailCancelDesc.text = res.getString(R.string.auto_fail_cancel_desc, callFleetAs)
        tvDisableDriverToCustomerChat.text = res.getString(R.string.driver_to_customer_chat, callFleetAs)
        tvDriverOfflineSetting.text = res.getString(R.string.driver_offline_setting, callFleetAs)
        tvDisableDriverToCustomerChatDesc.text = res.getString(R.string.disable_driver_to_customer_chat_desc, callFleetAs, callFleetAs)
        tvDriverOfflineSettingDesc.text = res.getString(R.string.driver_offline_setting_desc, callFleetAs, callFleetAs)
        tvRestrictedTaskViewDesc.text = res.getString(R.string.restricted_task_view_desc, callFleetAs)
        tvGeoFenceRestriction.text = res.getString(R.string.geo_fence_restriction_for_agent_on_duty, callFleetAs)
        tvGeoFenceRestrictionDesc.text = res.getString(R.string.enable_geo_fence_restriction_desc, callFleetAs)
        tvTaskDelayAlertDesc.text = res.getString(R.string.task_delay_alert_desc, callFleetAs)
        tvActionBlockDesc.text = res.getString(R.string.action_block_desc, callFleetAs)
        tvAgentSignUpSetup.text = res.getString(R.string.agent_signup_setup, callFleetAs)
        tvGeoFenceAlertDesc.text = res.getString(R.string.geo_fence_alert_desc, callFleetAs)
        etAwaitingVerification.hint = res.getString(R.string.awaiting_verification_hint, callFleetAs)
        tvAllowSelectTeam.text = res.getString(R.string.allow_agent_to_select_team_option, callFleetAs.uppercase(Locale.getDefault()))
        tvAllowEditTemplate.text = res.getString(R.string.allow_agent_to_edit_signup_template_after_verification, callFleetAs.uppercase(Locale.getDefault()))
        tvEnableSignUpOTP.text = res.getString(R.string.otp_verification_at_signup_for_agent, callFleetAs.uppercase(Locale.getDefault()))
        tvEnableAgentReverification.text = res.getString(R.string.agent_reverification, callFleetAs.uppercase(Locale.getDefault()))
        cbDisableDriverToCustomerChat.text = res.getString(R.string.disable_driver_to_customer_chat, callFleetAs)

        // The header back button uses this fragment as its click listener; onClick maps it to
        // onBackPressed.
        view.findViewById<LinearLayout>(R.id.header_common_ll_back).setOnClickListener(this)

        // Runs with the cached user data. loadUserData's onSuccess runs it again through
        // refreshDispatcherViews with the fresh data and the real dispatcher flag.
        populateSettings()

        // The length filter caps the field at 140 characters and the watcher shows what is left,
        // for example 25 typed characters display 115.
        etAwaitingVerification.filters = arrayOf(InputFilter.LengthFilter(140))
        etAwaitingVerification.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Shows how many of the 140 allowed characters are left
                tvAwaitingVerificationLimit.text = res.getString(R.string.characters_remaining_template, 140 - editable.toString().length)
            }
        })
        // Both team spinners share one adapter and both re-run updateTaskLimitViews on any
        // selection, so picking a team shows that team's stored cancel and failed limits.
        spinnerCancelTaskLimitTeams.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                refreshAccountViews()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinnerFailedTaskLimitTeams.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                refreshAccountViews()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Position 0 means a number of hours and any other position means a fixed time of day.
        // applyDriverAppSettings selects 1 for fixed-time configs, and
        // tvDriverOfflineSettingUpdate compares the selected text with entry 1 of the same array.
        spinnerDriverOfflineAfter.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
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
        // The spinner items are the templateName of each templates value and the map keys are
        // those same names, so templates[selectedTemplate] finds the chosen entry; its name and
        // layout type go into agentSignUpBody. Nothing happens while agentSignUpBody is null.
        spinnerSignUpTemplates.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (agentSignUpBody != null) {
                    val selectedTemplate: String = spinnerSignUpTemplates.selectedItem.toString()
                    agentSignUpBody!!.signupTemplateName = templates[selectedTemplate]!!.templateName
                    agentSignUpBody!!.signupTemplateLayoutType = templates[selectedTemplate]!!.layoutType
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // A pull reloads the user data and with it the whole chain of follow-up requests;
        // isRefreshing is cleared in loadUserData's onError or in either callback of
        // loadUserLayoutFields.
        srlAgentApp.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requestUserData()
            }
        })
    }

    /**
     * Detaching before setting isChecked keeps onCheckedChanged, and with it any server request,
     * from running for this change. Afterwards the button has this fragment as its listener,
     * whether or not it had one before.
     */
    private fun setCheckedWithoutListener(button:CompoundButton, checked: Boolean) {
        button.setOnCheckedChangeListener(null)
        button.isChecked = checked
        button.setOnCheckedChangeListener(this)
    }

    /**
     * Passing null detaches every given button's listener; passing this attaches the fragment to
     * each.
     */
    private fun setCheckedListeners(
        listener: CompoundButton.OnCheckedChangeListener?,
        vararg checkboxes: CompoundButton
    ) {
        for (checkbox in checkboxes) {
            checkbox.setOnCheckedChangeListener(listener)
        }
    }

    // Fills the agent settings views from the user data and sets their
    // listeners, visibility and enabled state according to the permissions.
    private fun populateSettings() {

        // Both permission flags are read again every time populateSettings runs, so a reload picks
        // up changed permissions.
        isReadable = PermissionChecker.canReadRule13(activity)
        isWritable = PermissionChecker.canUpdateRule13(activity)

        // Teams with id 0 are dropped, so no spinner position yields 0, the value submitTaskLimits
        // and saveTaskLimits take to mean every team.
        teams = ArrayList(mUserData.data.teams.filter { it.teamId != 0 })


        // The names are mapped from teams in the same order, which keeps spinner positions aligned
        // with teams indexes.
        val teamAdapter =
            ArrayAdapter(
                activity,
                R.layout.custom_spinner_dropdown_item,
                teams!!.map { it.teamName })
        teamAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
        spinnerCancelTaskLimitTeams.adapter = teamAdapter
        spinnerFailedTaskLimitTeams.adapter = teamAdapter

        // The checkbox is set without its listener so that showing the stored state does not call
        // activateAddOn; the auto-start checkbox is visible only while the workflow is on.
        if (mUserData.data.onDemandWorkflowEnabled == 1) {
            setCheckedWithoutListener(cbOnDemandWorkflow, true)
            cbEnableAutoStartOnDemand.visibility = View.VISIBLE
        } else {
            setCheckedWithoutListener(cbOnDemandWorkflow, false)
            cbEnableAutoStartOnDemand.visibility = View.GONE
        }


        // Both flags come in as 1 or 0; any other value shows the box unchecked.
        setCheckedWithoutListener(cbEnableRestrictedTaskView, mUserData.data.taskSorting == 1)
        setCheckedWithoutListener(cbDisableDriverToCustomerChat, mUserData.data.driverToCustomerChat == 1)


        // Set directly rather than through setCheckedWithoutListener; onCheckedChanged has no
        // branch for this checkbox, so a listener firing here sends nothing.
        val markTaskSuccessReminder = mUserData.data.markTaskSuccessReminder
        cbEnableTaskDelayAlert.isChecked = markTaskSuccessReminder.isEnabled == 1
        // Each field keeps its current text when the server sends no minutes or no text.
        if (null != markTaskSuccessReminder.getNotificationMinutes()) etTaskDelayAlertTime.setText(
            markTaskSuccessReminder.getNotificationMinutes().toString()
        )
        if (null != markTaskSuccessReminder.getNotificationText()) etTaskDelayAlertText.setText(
            markTaskSuccessReminder.getNotificationText()
        )

        // Dispatchers do not see the task delay alert block at all.
        if (isDispatcher) {
            tvTaskDelayAlert.visibility = View.GONE
            clTaskDelayAlert.visibility = View.GONE
        } else {
            tvTaskDelayAlert.visibility = View.VISIBLE
            clTaskDelayAlert.visibility = View.VISIBLE
        }

        // Listeners go on only for users who can write; for others the update buttons are hidden
        // and the controls disabled just below.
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

        // The update buttons are hidden for read-only users, so no save can start from them.
        AppUtils.setAllVisibility(
            if (isWritable) View.VISIBLE else View.GONE, tvAddTaskCancelReason,
            tvTaskCancelReasonsUpdate, tvSuccessfulDistanceRestrictionUpdate, tvUpdateCancelTaskLimitsForAll,
            tvUpdateFailedTaskLimitsForAll, tvCancelTaskLimitsUpdate,
            tvFailedTaskLimitsUpdate, tvDailyCustomerLimitUpdate,
            tvDriverOfflineSettingUpdate, tvGeoFenceAlertUpdate, tvTaskDelayAlertUpdate, tvAgentSignUpUpdate, tvAgentNotificationUpdate,
            tvAutoArrivalDistanceUpdate
        )

        // Every input on the screen follows isWritable; refreshViews and the heat map code later
        // narrow some of them further.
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

        /**
         * Copies agentSignUpBody into the sign-up controls. With listeners attached, each
         * isChecked change runs the matching onCheckedChanged branch, which writes the same value
         * back into agentSignUpBody.
         */
        private fun populateViews() {
            switchAutoVerifySignUp.isChecked = agentSignUpBody?.autoVerifySignup == 1
            switchAllowSelectTeam.isChecked = agentSignUpBody?.isTeamEnabled == 1
            switchAllowEditTemplate.isChecked = agentSignUpBody?.isEditable == 1
            switchEnableSignUpOTP.isChecked = agentSignUpBody?.isOtpMandatory == 1
            switchEnableAgentReverification.isChecked = agentSignUpBody?.reviewVerifiedAgents == 1
            // A null fleetSignupInfo shows an empty field.
            etAwaitingVerification.setText(agentSignUpBody?.fleetSignupInfo)

            // With keys in order placeholder, "A", "B" and a saved name "b", the loop stops at
            // position 2 because the match ignores case. With no match position ends at the key
            // count and the placeholder at 0 is selected; a null agentSignUpBody also lands on 0.
            if (templates.isNotEmpty()) {
                // Select the template whose name matches the saved one, or the first if none does
                var position = 0
                // The index counts keys in insertion order, the order the spinner's entries were
                // added in.
                for (key in templates.keys) {
                    if (key.equals(agentSignUpBody?.signupTemplateName, true)) {
                        break
                    }
                    position++
                }
                if (position < templates.keys.size) {
                    // setSelection also triggers the template spinner listener, which copies the
                    // chosen template's name and layout type back into agentSignUpBody.
                    spinnerSignUpTemplates.setSelection(position)
                } else {
                    spinnerSignUpTemplates.setSelection(0)
                }
            }
        }

    /**
     * A null settings object returns before any view changes, so the sign-up block, the geofence
     * restriction block and the heat map spinner keep their current state.
     */
    private fun applyDriverAppSettings(settings: DriverAppSettings?) {
        if (settings == null) return
        val driverSignUpSetup = mUserData.data.fleetSignup

        // Only a non-dispatcher whose account has fleetSignup == 1 gets a sign-up body and a
        // template request; everyone else has the sign-up block hidden.
        if (driverSignUpSetup == 1 && !isDispatcher) {
            agentSignUpBody = SetAgentSignUpBody(
                0,
                mUserData.data.userId,
                AppSettings.getAccessToken(activity)
            )
            agentSignUpBody!!.accessToken = AppSettings.getAccessToken(activity)
            agentSignUpBody!!.autoVerifySignup = settings.autoVerifySignup
            agentSignUpBody!!.isTeamEnabled = settings.isTeamEnabled
            agentSignUpBody!!.isTagsEnabled = settings.isTagsEnabled
            agentSignUpBody!!.fleetSignupInfo = settings.fleetSignupInfo
            agentSignUpBody!!.isOtpMandatory = settings.isOtpMandatory
            agentSignUpBody!!.isEditable = settings.isEditable
            agentSignUpBody!!.signupTemplateLayoutType = settings.signupTemplateLayoutType
            agentSignUpBody!!.signupTemplateName = settings.signupTemplateName
            agentSignUpBody!!.reviewVerifiedAgents = settings.reviewVerifiedAgents
            agentSignUpBody!!.fleetSignupInfo = settings.fleetSignupInfo
            // The template request increments loadingCount; when it succeeds it fills the spinner,
            // runs populateViews and shows the sign-up block.
            loadTemplates()

        } else {            // Agent Sign Up Setup
            tvAgentSignUpSetup.visibility = View.GONE
            clAgentSignUpSetup.visibility = View.GONE
        }

        // The value is stored as an Int so that the restore code in onCheckedChanged and later
        // saves send the same type.
        settings.failedRelatedTasks?.toInt()?.let {
            driverAppSettingsMap["failed_related_tasks"] = it
            cbEnableAutoFailDelivery.setCheckedWithoutListener(it == 1)
        }
        settings.cancelRelatedTasks?.toInt()?.let {
            driverAppSettingsMap["cancel_related_tasks"] = it
            cbEnableAutoCancelDelivery.setCheckedWithoutListener(it == 1)
        }
        // The whole config object is stored; cbEnableDriverOfflineSetting uses its isFixedTime to
        // decide which input to show.
        settings.autoLogoutConfig?.let {
            driverAppSettingsMap["auto_logout_config"] = it

            val isActive = it.isActive == 1
            cbEnableDriverOfflineSetting.isChecked = isActive
            // The flag may arrive as a Boolean, a String compared with "true", or a number where
            // 1.0 means true. A null or any other type makes the Double cast throw.
            val notificationProhibited = when (val notificationProhibited = it.notificationProhibited) {
                is Boolean -> { notificationProhibited }
                is String -> { notificationProhibited == "true" }
                else -> { (notificationProhibited as Double) == 1.0 }
            }
            cbDisableDriverOfflineNotification.isChecked = notificationProhibited
            // Fixed-time mode selects spinner position 1 and looks up the slot by matching
            // DateUtils.formatTime of runAt against the time slot array.
            if (it.isFixedTime == 1) {
                spinnerDriverOfflineAfter.setSelection(1)
                etDriverOfflineAfterHours.visibility = View.GONE
                spinnerDriverOfflineAfterTime.visibility = View.VISIBLE
                val driverOfflineTimeSlot =
                    resources.getStringArray(R.array.driver_offline_setting_time_slots)
                        .indexOf(DateUtils.formatTime(it.runAt))
                spinnerDriverOfflineAfterTime.setSelection(driverOfflineTimeSlot)
            } else {
                spinnerDriverOfflineAfter.setSelection(0)
                etDriverOfflineAfterHours.visibility = View.VISIBLE
                spinnerDriverOfflineAfterTime.visibility = View.GONE
                val logoutTime = it.logoutTime
                // A null logout time leaves the hours field empty.
                etDriverOfflineAfterHours.setText(if (logoutTime != null) logoutTime.toString() else "")
            }
            // An inactive config hides every offline sub-control, overriding the visibility chosen
            // just above.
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
            // Read-only users get a disabled spinner even when the heat map is on.
            spinnerHeatMapConfig.isEnabled = isWritable && this == 1
        }
        // The old listener is removed so the selection below does not save. The listener attached
        // afterwards may still be called for the current selection; its first line then returns
        // because the position equals the stored type.
        spinnerHeatMapConfig.onItemSelectedListener = null
        settings.heatMapType?.toInt()?.let {
            driverAppSettingsMap["heatMap_type"] = it
            spinnerHeatMapConfig.setSelection(it)
        } ?: run {
            // A missing type is stored and shown as 0, so the equality check in the listener
            // always finds an Int.
            driverAppSettingsMap["heatMap_type"] = 0
            spinnerHeatMapConfig.setSelection(0)
        }
        spinnerHeatMapConfig.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // For example, stored type 1 and a user picking position 2 stores 2 and sends the
                // whole settings map.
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
            etAgentNotificationMessage.visibility = if (isActive) View.VISIBLE else View.GONE
            etAgentNotificationMessage.setText(this.message)
        }

        // Cancel Reasons
        settings.cancelReasons?.apply {
            driverAppSettingsMap["cancel_reasons"] = this
            // Clearing first keeps a reload from appending a second copy of every reason.
            llTaskCancelReasons.removeAllViews()
            this.forEach { cancelReason ->
                val taskReasonView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_task_cancel_reason, null)
                val etCancelReason: AppCompatEditText = taskReasonView.findViewById(R.id.etCancelReason)
                val ivDeleteCancelReason: AppCompatImageView = taskReasonView.findViewById(R.id.ivDeleteCancelReason)
                etCancelReason.setText(cancelReason)
                ivDeleteCancelReason.setOnClickListener {
                    llTaskCancelReasons.removeView(taskReasonView)
                    if (llTaskCancelReasons.childCount < 10) {
                        tvAddTaskCancelReason.visibility = View.VISIBLE
                    }
                }
                etCancelReason.isEnabled = isWritable
                ivDeleteCancelReason.visibility = if (isWritable) View.VISIBLE else View.GONE
                llTaskCancelReasons.addView(taskReasonView)
            }
            // With 10 or more reasons the add button is hidden.
            if (llTaskCancelReasons.childCount >= 10) tvAddTaskCancelReason.visibility = View.GONE
        }

    }

    private fun refreshViews() {

        // Listeners are detached while the views are updated, so the programmatic
        // changes below do not trigger update requests.
        if (isWritable) {
            setCheckedListeners(
                null,
                cbEnableRestrictedDelivery,
                cbEnableAddNotesAction,
                cbEnableAddImagesAction,
                cbEnableAddSignatureAction,
                cbEnableAddBarcodeAction,
                cbEnableAddImageCaption,
                switchNotesActionRequired,
                switchImagesActionRequired,
                switchSignatureActionRequired,
                switchBarcodeActionRequired,
                switchImageCaptionRequired,
                cbEnableArrivedButton,
                cbHideCancelButton,
                cbHideFailedButton
            )
        }

        // The radio listener is detached too, so checking a radio button below does not call
        // saveAppOptionalFields.
        radioGroupAgentWorkflow.setOnCheckedChangeListener(null)

        // Any other value, or a missing "accept" entry, leaves the radio selection as it was.
        when (appOptionalFields["accept"]?.value) {
            0 -> radioAgentWorkflowAcknowledge.isChecked =
                true

            1 -> radioAgentWorkflowAcceptDecline.isChecked =
                true
            2 -> radioAgentWorkflowNone.isChecked =
                true
        }
        // While auto-assign is on, the none option cannot be picked and the warning explains why.
        if (autoAssignSettings?.isEnabled == 1) {
            radioAgentWorkflowNone.isEnabled = false
            tvDisableAutoAssignmentWarning.visibility = View.VISIBLE

        } else {
            radioAgentWorkflowNone.isEnabled = true
            tvDisableAutoAssignmentWarning.visibility = View.GONE
        }

        (appOptionalFields["auto_arrival_distance"]?.value ?: 0).run {
            val enable = this > 0
            cbAutoArrivalDistance.isChecked = enable
            etAutoArrivalDistance.apply {
                isEnabled = enable && isWritable
                setText(if (enable) "${this@run}" else "")
            }
        }

        (appOptionalFields["successful_radius"]?.value ?: 0).run {
            val enable = this > 0
            cbSuccessfulDistanceRestriction.isChecked = enable
            etSuccessfulDistanceRestriction.apply {
                isEnabled = enable && isWritable
                setText(if (enable) "${this@run}" else "")
            }
        }

        (appOptionalFields["arrived"]?.value == 1).run {
            cbEnableArrivedButton.isChecked = this
            tvAutoArrivalDistance.isVisible = this
            clAutoArrivalDistance.isVisible = this
        }

        // The cancel reasons are hidden only when both hide flags are 1; with cancel 1 and failed
        // 0 they stay visible.
        val hideCancelButton = appOptionalFields["cancel_btn"]?.value == 1
        cbHideCancelButton.isChecked = hideCancelButton
        val hideFailedButton = appOptionalFields["failed_btn"]?.value == 1
        cbHideFailedButton.isChecked = hideFailedButton
        val visibilityCancelReason = !(hideCancelButton && hideFailedButton)
        tvTaskCancelReasons.isVisible = visibilityCancelReason
        llTaskCancelReasonsParent.isVisible = visibilityCancelReason
        cbEnableRestrictedDelivery.isChecked =
            appOptionalFields["is_delivery_disabled"]?.value == 1

        cbEnableAddNotesAction.isChecked = appOptionalFields["notes"]?.value == 1
        cbEnableAddImagesAction.isChecked = appOptionalFields["images"]?.value == 1
        cbEnableAddSignatureAction.isChecked =
            appOptionalFields["signature"]?.value == 1
        cbEnableAddBarcodeAction.isChecked = appOptionalFields["barcode"]?.value == 1
        cbEnableAddImageCaption.isChecked =
            appOptionalFields["images_caption"]?.value == 1

        // A required switch shows the required flag, and the block after it enables the switch
        // only when that action is turned on.
        switchNotesActionRequired.isChecked =
            appOptionalFields["notes"]?.required == 1
        switchImagesActionRequired.isChecked =
            appOptionalFields["images"]?.required == 1
        switchSignatureActionRequired.isChecked =
            appOptionalFields["signature"]?.required == 1
        switchBarcodeActionRequired.isChecked =
            appOptionalFields["barcode"]?.required == 1
        switchImageCaptionRequired.isChecked =
            appOptionalFields["images_caption"]?.required == 1

        switchNotesActionRequired.isEnabled =
            isWritable && appOptionalFields["notes"]?.value == 1
        switchImagesActionRequired.isEnabled =
            isWritable && appOptionalFields["images"]?.value == 1
        switchSignatureActionRequired.isEnabled =
            isWritable && appOptionalFields["signature"]?.value == 1
        switchBarcodeActionRequired.isEnabled =
            isWritable && appOptionalFields["barcode"]?.value == 1
        switchImageCaptionRequired.isEnabled =
            isWritable && appOptionalFields["images_caption"]?.value == 1


        // The radio listener is reattached whatever isWritable is, while the check listeners below
        // go back only for writers, matching what populateSettings attached.
        radioGroupAgentWorkflow.setOnCheckedChangeListener(this)

        if (isWritable) {
            setCheckedListeners(
                this,
                cbEnableRestrictedDelivery,
                cbEnableAddNotesAction,
                cbEnableAddImagesAction,
                cbEnableAddSignatureAction,
                cbEnableAddBarcodeAction,
                cbEnableAddImageCaption,
                switchNotesActionRequired,
                switchImagesActionRequired,
                switchSignatureActionRequired,
                switchBarcodeActionRequired,
                switchImageCaptionRequired,
                cbEnableArrivedButton,
                cbHideCancelButton,
                cbHideFailedButton,
            )
        }
    }

    // Shows the stored limits of the teams selected in the two spinners.
    private fun updateTaskLimitViews() {
        // Both spinner positions index straight into teams, so their items must be in the same
        // order as teams. An empty teams list shows no limits.
        val cancelLimit = teams.getOrNull(spinnerCancelTaskLimitTeams.selectedItemPosition)
            ?.let { taskLimits.get(it.teamId) }?.cancel_task_limit
        val failedLimit = teams.getOrNull(spinnerFailedTaskLimitTeams.selectedItemPosition)
            ?.let { taskLimits.get(it.teamId) }?.fail_task_limit
        // A limit counts as on only when above 0. For a team whose entry has cancel_task_limit 3
        // and fail_task_limit 0, the cancel box is checked with "3" shown, and the failed box is
        // unchecked with "0" in its hidden field; a team with no entry shows both off and empty.
        val isFailed: Boolean = failedLimit != null && failedLimit > 0
        val isCancel: Boolean = cancelLimit != null && cancelLimit > 0
        // These checkboxes have listeners attached for writers; their branches set the same field
        // visibility as the last two lines.
        cbFailedTaskLimit.isChecked = isFailed
        cbCancelTaskLimit.isChecked = isCancel
        etCancelTaskLimit.setText(cancelLimit?.toString() ?: "")
        etFailedTaskLimit.setText(failedLimit?.toString() ?: "")
        etCancelTaskLimit.visibility = if (isCancel) View.VISIBLE else View.GONE
        etFailedTaskLimit.visibility = if (isFailed) View.VISIBLE else View.GONE
    }

     private fun loadUserData() {
        // Counted before the request is enqueued, so a follow-up request cannot bring the counter
        // to 0 while this one is still pending.
        loadingCount++
        val params = RequestParams.RequestParamsBuilder()
        params.add("access_token", AppSettings.getAccessToken(activity))
        params.add("device_token", AppSettings.getDeviceToken(activity))
        params.add("app_version", AppSettings.getAppVersionCode(activity))
        params.add("device_type", 6)

        val commonParams = params.build()
        val apiInterface = ApiClient.getApiInterface(activity)
        val call = apiInterface.accessTokenLogin(commonParams.map)
        call.enqueue(object : ApiCallback<UserData>(activity, true, true) {

            // On error the swipe indicator stops and the loading dialog is dismissed if no other
            // request is pending.
            override fun onError(error: ApiError) {
                srlAgentApp.isRefreshing = false
                loadingCount--
                if (loadingCount == 0)
                    LoadingDialog.dismiss()
            }

            // The response replaces mUserData first, so everything called below reads the fresh
            // data.
            override fun onSuccess(userData: UserData) {
                this@AgentAppSettingsFragment.mUserData = userData
                val ruleDefinationLocal = RuleDefinationLocal()
                val ruleDefinationMap = HashMap<Int?, RuleDefination>()
                // Rule definitions are mapped by actionType, a later one with the same type
                // replacing the earlier, and the map is stored only when it has at least one
                // entry.
                if (userData.data.ruleDefinition != null) {
                    for (i in userData.data.ruleDefinition.indices) {
                        ruleDefinationMap[userData.data.ruleDefinition[i].actionType] =
                            userData.data.ruleDefinition[i]
                    }
                    ruleDefinationLocal.mapActionType = ruleDefinationMap
                }
                if (ruleDefinationLocal.mapActionType != null && ruleDefinationLocal.mapActionType.size > 0) {
                    AppSettings.setActionType(activity, ruleDefinationLocal)
                }

                // Set before populateSettings and applyDriverAppSettings, which both read it to
                // decide what a dispatcher sees.
                isDispatcher = userData.data.isDispatcher == 1
                refreshDispatcherViews()

                // The values are copied into the existing geofenceAlertSettings object; a null
                // timeSpan is shown as "0".
                userData.data.userExtras.geofenceAlertSettings?.let {
                    geofenceAlertSettings.apply {
                        fleetGeofenceAlert = it.fleetGeofenceAlert
                        timeSpan = it.timeSpan
                        sendToAllManager = it.sendToAllManager
                    }

                    val isChecked = it.fleetGeofenceAlert == 1
                    cbEnableGeoFenceAlert.isChecked = isChecked
                    etGeoFenceAlert.visibility = if (isChecked) View.VISIBLE else View.GONE
                    etGeoFenceAlert.setText("${it.timeSpan ?: 0}")
                    cbSendGeoFenceAlertToAllManagers.isChecked =
                        it.sendToAllManager == 1
                    cbSendGeoFenceAlertToAllManagers.visibility =
                        if (isChecked) View.VISIBLE else View.GONE
                }

                // Order matters for the counter: starting at 1 for this request, loadTemplates
                // (when sign-up applies) raises it to 2, loadTaskLimits to 3 and
                // loadUserLayoutFields to 4, and the decrement at the end leaves 3, so the dialog
                // stays up until the last follow-up finishes.
                applyDriverAppSettings(userData.data.userExtras.driverAppSettings)
                AppSettings.setUserDetails(activity, userData)
                // Requests started after this line, loadTaskLimits and loadUserLayoutFields, read
                // the token from the response; loadTemplates, started inside
                // applyDriverAppSettings above, was built with the token stored before.
                AppSettings.setAccessToken(activity, this@AgentAppSettingsFragment.mUserData.data.appAccessToken)
                refreshDispatcherMode()
                refreshAfterLoad()

                // Non-dispatchers get team id "0"; dispatchers get the first team of the response.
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

                loadingCount--
                if (loadingCount == 0)
                    LoadingDialog.dismiss()
            }
        })
    }

    private fun loadTaskLimits() {
        // Each load pairs this increment with exactly one decrement in whichever callback runs.
        loadingCount++
        val service = ApiClient.getApiInterface(activity)
        val call = service.getTaskLimits(AppSettings.getAccessToken(activity))
        call.enqueue(object : ApiCallback<TaskLimits>(activity, true, true) {
            override fun onError(error: ApiError) {
                --loadingCount
                if (loadingCount == 0) {
                    LoadingDialog.hide()
                }
            }

            // The parameter shadows the taskLimits field, so the loop writes through
            // this@AgentAppSettingsFragment. The map is not cleared first, so a team missing from
            // this response keeps its earlier entry.
            override fun onSuccess(taskLimits: TaskLimits?) {
                --loadingCount
                if (loadingCount == 0) {
                    LoadingDialog.hide()
                }
                if (taskLimits == null) {
                    return
                }
                for (limit in taskLimits.limits) {
                    this@AgentAppSettingsFragment.taskLimits[limit.team_id] = limit
                }
                // Shows the limits of the teams already selected in the two spinners.
                refreshAccountViews()
            }
        })
    }

    private fun loadTemplates() {
        loadingCount++
        val requestParamsBuilder = RequestParams.RequestParamsBuilder()
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity))
        requestParamsBuilder.add("layout_type", mUserData.data.layoutType)
        val params = requestParamsBuilder.build()
        val service = ApiClient.getApiInterface(activity)
        val call = service.getTemplatesName(params.map)
        call.enqueue(object : ApiCallback<TemplateDataResponse>(activity, true, true) {
            override fun onError(error: ApiError) {
                --loadingCount

                if (loadingCount == 0) {
                    LoadingDialog.hide()
                }
            }

            override fun onSuccess(templateDataResponse: TemplateDataResponse) {
                // The map is rebuilt with the placeholder inserted first; LinkedHashMap keeps
                // insertion order, so the placeholder is spinner item 0. A server template with
                // the same name as the placeholder replaces its value but keeps position 0.
                templates.clear()
                templates[activity.resources.getString(R.string.select_template)] =
                    Template().apply { templateName = activity.resources.getString(R.string.select_template) }
                for (template in templateDataResponse.data) {
                    templates[template.templateName] = template
                }
                val templateNames = ArrayList<String?>()
                for ((_, tempTemplates) in templates) {
                    templateNames.add(tempTemplates!!.templateName)
                }
                AppUtils.setSpinnerItems(activity, templateNames, spinnerSignUpTemplates)
                // Selects the saved template once the spinner has its items; the sign-up block is
                // revealed only after this succeeds.
                refreshDriverState()
                tvAgentSignUpSetup.visibility = View.VISIBLE
                clAgentSignUpSetup.visibility = View.VISIBLE
                // Unlike the other loads, this one decrements after updating the views.
                --loadingCount
                if (loadingCount == 0) {
                    LoadingDialog.hide()
                }
            }
        })
    }

    private fun loadUserLayoutFields() {
        loadingCount++
        val requestParamsBuilder = RequestParams.RequestParamsBuilder()
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity))
        requestParamsBuilder.add("layout_type", mUserData.data.layoutType)
        val params = requestParamsBuilder.build()
        val service = ApiClient.getApiInterface(activity)
        val call = service.getUserLayoutFields(params.map)
        // This callback passes false as its second argument where the other loads pass true.
        call.enqueue(object : ApiCallback<UserLayoutFieldResponse>(activity, false, true) {
            override fun onError(error: ApiError) {
                srlAgentApp.isRefreshing = false
                --loadingCount
                if (loadingCount == 0) {
                    LoadingDialog.hide()
                }
            }

            override fun onSuccess(userLayoutFieldResponse: UserLayoutFieldResponse) {
                srlAgentApp.isRefreshing = false
                --loadingCount
                if (loadingCount == 0) {
                    LoadingDialog.hide()
                }
                // An empty response returns after the counter is updated, leaving
                // appOptionalFields and the views as they were.
                if (userLayoutFieldResponse.data.isEmpty()) {
                    return
                }
                // Only the first layout entry is used, for auto-assign, optional fields and the
                // customer limit alike.
                val workFlowData = userLayoutFieldResponse.data[0]
                setAutoAssignSettings(workFlowData.autoAssign)
                // Server items replace the defaults under their label; a default the server does
                // not return keeps its old value, and a new label adds a key that updateWorkflow
                // will send too.
                workFlowData.fields.appOptionalFields.forEach {
                    appOptionalFields[it.label] = it
                }
                reloadSettings()
                val data = userLayoutFieldResponse.data[0]
                val dailyCustomerLimit: Int? = data.customerLimit
                if (dailyCustomerLimit != null) {
                    // A limit of 5 checks the box and shows "5"; 0 unchecks it and hides a field
                    // holding "0"; a missing limit leaves these views untouched.
                    cbDailyCustomerLimit.isChecked = dailyCustomerLimit > 0
                    etDailyCustomerLimit.setText(dailyCustomerLimit.toString())
                    etDailyCustomerLimit.visibility = if (dailyCustomerLimit > 0) View.VISIBLE else View.GONE
                }
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.header_common_ll_back -> activity.onBackPressed()

            // Agent Notification
            R.id.tvAgentNotificationUpdate -> {
                // The message is trimmed before the emptiness check, so a message of only spaces
                // is refused while the notification is on; when it is off any text, even empty, is
                // saved with isActive 0.
                if (cbAgentNotification.isChecked && etAgentNotificationMessage.text.toString()
                        .trim().length == 0
                ) {
                    AppUtils.showMessage(
                        activity, activity.resources.getString(R.string.enter_notification_message), 0
                    )
                    etAgentNotificationMessage.requestFocus()
                    return
                }
                // saveAgentSettings with no key sends the whole driverAppSettingsMap, so every
                // other stored setting goes with the new message.
                driverAppSettingsMap.let {
                    it["pop_up_message"] = PopUpMessage(
                        if (cbAgentNotification.isChecked) 1 else 0,
                        etAgentNotificationMessage.text.toString().trim()
                    )
                }
                saveAgentSettings()
            }
            // Agent SignUp
            R.id.tvAgentSignUpUpdate -> saveAgentSignUp()

            // Successful Distance Restrictions
            R.id.tvSuccessfulDistanceRestrictionUpdate -> {
                // The check does not trim; text that is not a plain integer makes toInt below
                // throw NumberFormatException.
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
                        // Checked with "200" stores 200; unchecked stores -1, which refreshViews
                        // shows as off. A missing key makes the safe call skip the write.
                        it["successful_radius"]?.value =
                            etSuccessfulDistanceRestriction.text.toString().toInt()
                    } else {
                        it["successful_radius"]?.value = -1
                    }
                }
                // The save passes no callback, so a failed request leaves the new distance in
                // appOptionalFields.
                saveDistanceSettings()
            }

            R.id.tvAutoArrivalDistanceUpdate -> {
                // Same rules as the successful radius branch above, for the auto-arrival distance
                // entry.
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
                        it["auto_arrival_distance"]?.value =
                            etAutoArrivalDistance.text.toString().toInt()
                    } else {
                        it["auto_arrival_distance"]?.value = -1
                    }
                }
                saveDistanceSettings()
            }

            // GeoFence Alert
            R.id.tvGeoFenceAlertUpdate -> {
                // The enabled flag is written into geofenceAlertSettings before validation, so an
                // early return below keeps the new flag there while sending nothing.
                val isGeofenceAlertEnabled = cbEnableGeoFenceAlert.isChecked
                geofenceAlertSettings.fleetGeofenceAlert = if (isGeofenceAlertEnabled) 1 else 0
                // Text that is not a whole number becomes null and gets the empty-field message;
                // "3" passes that check but fails the 5 to 360 range, while "30" passes both.
                val timeSpan: Int? = etGeoFenceAlert.text?.toString()?.toIntOrNull()
                if (isGeofenceAlertEnabled && AppUtils.isNullOrEmpty(timeSpan?.toString())) {
                    etGeoFenceAlert.requestFocus()
                    AppUtils.showMessage(
                        activity,
                        activity.resources.getString(R.string.enter_geofence_alert_time),
                        0
                    )
                    return
                } else if (isGeofenceAlertEnabled && (timeSpan!! < 5 || timeSpan > 360)) {
                    AppUtils.showMessage(
                        activity,
                        activity.resources.getString(R.string.geofance_alert_invalid_time),
                        0
                    )
                    etGeoFenceAlert.requestFocus()
                    return
                }
                // While the alert is on, the time span has been checked to lie between 5 and 360.
                // A blank field keeps the stored span, or 0 when none is stored.
                geofenceAlertSettings.timeSpan = timeSpan ?: geofenceAlertSettings.timeSpan ?: 0
                geofenceAlertSettings.sendToAllManager = if (cbSendGeoFenceAlertToAllManagers.isChecked) 1 else 0
                // The key makes updateDriverAppSettings send only the three geofence values
                // instead of the whole map.
                saveAgentSettings(key = "geofence_alert_settings")

            }

            // Driver Offline Settings
            R.id.tvDriverOfflineSettingUpdate -> {
                // Enabled is sent as 1 or 0 and the notification flag as the checkbox Boolean.
                val enable = if (cbEnableDriverOfflineSetting.isChecked) 1 else 0
                val driverOfflineAfter = spinnerDriverOfflineAfter.selectedItem.toString()
                // Entry 1 of the array is the fixed-time choice: the config gets isFixedTime 1 and
                // the slot text converted by DateUtils.convert24Hours.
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
                    // Blank hours are refused only when the setting is on; when it is off the
                    // config is saved with 0 hours.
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
                        // Text that is not a plain integer makes toInt throw
                        // NumberFormatException.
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

            // Failed Task Limits
            R.id.tvUpdateFailedTaskLimitsForAll -> saveTaskLimits(0) // For All Teams

            // The team comes from teams at the spinner position, which works because both lists
            // are in the same order.
            R.id.tvFailedTaskLimitsUpdate -> {
                val team = teams[spinnerFailedTaskLimitTeams.selectedItemPosition]
                saveTaskLimits(team.teamId) // For Selected Team
            }
            // Cancelled Task Limits
            R.id.tvUpdateCancelTaskLimitsForAll -> submitTaskLimits(0) // For All Teams

            R.id.tvCancelTaskLimitsUpdate -> {
                val team = teams[spinnerCancelTaskLimitTeams.selectedItemPosition]
                submitTaskLimits(team.teamId) // For Selected Team
            }
            // Task Cancellation Reasons
            R.id.tvTaskCancelReasonsUpdate -> {
                // Rows are read in screen order; the first blank one gets the message and focus
                // and nothing is saved. With no rows an empty list replaces the stored reasons.
                val cancelReasonList = ArrayList<String>()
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
                // The new list replaces "cancel_reasons" and the whole map is sent.
                driverAppSettingsMap.put("cancel_reasons", cancelReasonList)
                saveAgentSettings()
            }
            R.id.tvAddTaskCancelReason -> {
                // A new row starts empty and gets the same delete behaviour as rows built from
                // stored reasons.
                val viewItem = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_task_cancel_reason, null)
                viewItem.findViewById<AppCompatImageView>(R.id.ivDeleteCancelReason)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            llTaskCancelReasons.removeView(viewItem)
                            if (llTaskCancelReasons.childCount < 10)
                                tvAddTaskCancelReason.visibility = View.VISIBLE
                        }
                    })
                llTaskCancelReasons.addView(viewItem)
                if (llTaskCancelReasons.childCount >= 10) tvAddTaskCancelReason.visibility =
                    View.GONE
            }
            // Task Alert
            R.id.tvTaskDelayAlertUpdate -> {
                // Enabling validates both fields; disabling sends fixed default values without
                // checking the fields.
                val enableTaskDelayAlert = cbEnableTaskDelayAlert.isChecked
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
                    // Blank time or a value below 1 is refused; text that is not a plain integer
                    // makes toInt throw. For text "Late" and time 45 the token sent below is
                    // {"notification_text":"Late","minutes_after_job_time":45}, and the enable
                    // call passes no callback.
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
                    // Turning the alert off sends the default text and 30 minutes; on success the
                    // fields are reset to those same defaults.
                    changeAddOn(
                        291,
                        0,
                        object : ResultCallback {
                            override fun onSuccess() {
                                etTaskDelayAlertText.setText("Task #[JobID] Delay Reminder: [TIME] minutes late")
                                etTaskDelayAlertTime.setText("30")
                            }

                            override fun onFailure() {
                                // This branch runs only when the box is unchecked, so onFailure
                                // checks it again; the box has no onCheckedChanged branch, so this
                                // sends nothing else.
                                cbEnableTaskDelayAlert.isChecked = !enableTaskDelayAlert
                            }
                        },
                        "{\"notification_text\":\"Task #[JobID] Delay Reminder: [TIME] minutes late\"," + "\"minutes_after_job_time\":30}"
                    )
                }

            }
            // Daily Customer Task Limit
            R.id.tvDailyCustomerLimitUpdate -> {
                // An unchecked box sends 0; a checked box needs a number, and text that is not a
                // plain integer makes toInt throw.
                if (cbDailyCustomerLimit.isChecked && etDailyCustomerLimit.text.toString()
                        .trim().length == 0
                ) {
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
                saveDailyCustomerLimit(
                    if (cbDailyCustomerLimit.isChecked) etDailyCustomerLimit.text.toString()
                        .toInt() else 0
                )
            }
            R.id.cb_auto_arrival_distance -> {
                // The watcher is removed before the field is cleared so clearing it does not reach
                // the watcher; the flag goes out as 1 or 0 through sendUpdateFormRequest.
                etAutoArrivalDistance.removeTextChangedListener(textWatcherAutoArrivalDistance)
                etAutoArrivalDistance.setText("")
                val newValue = if (cbAutoArrivalDistance.isChecked) 1 else 0
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        autoArrivalDistance = newValue,
                    )
                )
            }
            R.id.cb_successful_distance_restriction -> {
                etSuccessfulDistanceRestriction.removeTextChangedListener(
                    textWatcherSuccessfulDistanceRestriction
                )
                etSuccessfulDistanceRestriction.setText("")
                val newValue = if (cbSuccessfulDistanceRestriction.isChecked) 1 else 0
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        successfulRadius = newValue,
                    )
                )
            }
            R.id.cb_enable_arrived_button -> {
                cbEnableArrivedButton.isChecked.apply {
                    sendUpdateFormRequest(
                        keyValueList = UpdateFormRequestParams(
                            enableArrivedButton = this,
                        )
                    )
                }
            }
            R.id.cb_hide_cancel_button -> {
                cbHideCancelButton.isChecked.apply {
                    // Hidden maps to 1 and shown maps to 2 before being sent.
                    val reasonForCancellationValue = if (this) 1 else 2
                    sendUpdateFormRequest(
                        keyValueList = UpdateFormRequestParams(
                            reasonForCancellationValue = reasonForCancellationValue,
                        )
                    )
                }
            }
            R.id.cb_hide_failed_button -> {
                cbHideFailedButton.isChecked.apply {
                    val reasonForFailedTaskValue = if (this) 1 else 2
                    sendUpdateFormRequest(
                        keyValueList = UpdateFormRequestParams(
                            reasonForFailedTaskValue = reasonForFailedTaskValue,
                        )
                    )
                }
            }
            // Any of these five ids sends all five values together, each read from its own
            // checkbox, so one click saves the current state of the whole group.
            R.id.cb_enable_add_images_action,
            R.id.cb_enable_add_image_caption,
            R.id.cb_enable_add_notes_action,
            R.id.cb_enable_add_signature_action,
            R.id.cb_enable_add_barcode_action, -> {

                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        enableNotesAction = if (cbEnableAddNotesAction.isChecked) {
                            NotesAction.ENABLED.value
                        } else NotesAction.DISABLED.value,
                        enableImagesAction = if (cbEnableAddImagesAction.isChecked) {
                            ImagesAction.ENABLED.value
                        } else ImagesAction.DISABLED.value,
                        enableSignatureAction = if (cbEnableAddSignatureAction.isChecked) {
                            SignatureAction.ENABLED.value
                        } else SignatureAction.DISABLED.value,
                        enableBarcodeAction = if (cbEnableAddBarcodeAction.isChecked) {
                            BarcodeAction.ENABLED.value
                        } else BarcodeAction.DISABLED.value,
                        requireImageCaption = if (cbEnableAddImageCaption.isChecked) {
                            ImageCaption.REQUIRED.value
                        } else ImageCaption.NOT_REQUIRED.value
                    )
                )
            }
            // As with the action checkboxes, any one switch sends the state of all five.
            R.id.switch_notes_action_required,
            R.id.switch_images_action_required,
            R.id.switch_signature_action_required,
            R.id.switch_barcode_action_required,
            R.id.switch_image_caption_required -> {
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        isNotesActionRequired = if (switchNotesActionRequired.isChecked) {
                            NotesActionRequired.ENABLED.value
                        } else NotesActionRequired.DISABLED.value,
                        isImagesActionRequired = if (switchImagesActionRequired.isChecked) {
                            ImagesActionRequired.ENABLED.value
                        } else ImagesActionRequired.DISABLED.value,
                        isSignatureActionRequired = if (switchSignatureActionRequired.isChecked) {
                            SignatureActionRequired.ENABLED.value
                        } else SignatureActionRequired.DISABLED.value,
                        isBarcodeActionRequired = if (switchBarcodeActionRequired.isChecked) {
                            BarcodeActionRequired.ENABLED.value
                        } else BarcodeActionRequired.DISABLED.value,
                        captionActionRequired = if (switchImageCaptionRequired.isChecked) {
                            ImageCaptionRequired.ENABLED.value
                        } else ImageCaptionRequired.DISABLED.value
                    )
                )
            }
            R.id.cb_enable_restricted_delivery -> {
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        enableRestrictedDelivery = if (cbEnableRestrictedDelivery.isChecked) {
                            RestrictedDelivery.ENABLED.value
                        } else RestrictedDelivery.DISABLED.value
                    )
                )
            }
        }
    }

    /**
     * Each toggle is applied optimistically. The backing map or field is changed first, and
     * onFailure restores both the control and that value. Toggles that only change visibility or
     * agentSignUpBody send nothing.
     *
     * Forwards toggle events to onClick so a tap and a programmatic or keyboard toggle share one
     * handler. Only the ids listed here are forwarded. The two distance checkboxes reach onClick
     * only through click events.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            // On success the new flag is copied into the user data and persisted; on failure the
            // box is flipped back without running this handler again.
            R.id.cbDisableDriverToCustomerChat -> {
                updateSetting(SETTING_DISABLE_DRIVER_TO_CUSTOMER_CHAT, if (isChecked) 1 else 0, object : ResultCallback {
                    override fun onSuccess() {
                        val tempData: Data = userData.data
                        tempData.driverToCustomerChat = if (isChecked) 1 else 0
                        userData.data = tempData
                        AppSettings.setUserDetails(activityField, userData)
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                    }

                })
            }

            // On success the flag is saved in the user data and the auto-start box shown or
            // hidden; on failure both the box and that visibility return to their previous state.
            R.id.cbOnDemandWorkflow -> {
                activateAddOn(if (isChecked) 1 else 0, object : ResultCallback {
                    override fun onSuccess() {
                        val tempData: Data = userData.data
                        tempData.isOnDemandWorkflowEnabled = if (isChecked) 1 else 0
                        userData.data = tempData
                        AppSettings.setUserDetails(activityField, userData)
                        cbEnableAutoStartOnDemand.visibility = if (isChecked) View.VISIBLE else View.GONE
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        cbEnableAutoStartOnDemand.visibility = if (!isChecked) View.VISIBLE else View.GONE
                    }

                })
            }

            // 185 is passed as the add-on id; success stores the task sorting flag in the cached
            // user data.
            R.id.cbEnableRestrictedTaskView -> {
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

            // The map changes before the request because updateDriverAppSettings sends the whole
            // map; onFailure puts the old value back along with the box.
            R.id.cbEnableAutoFailDelivery -> {
                driverAppSettingsMap["failed_related_tasks"] = if (isChecked) 1 else 0
                saveDriverAppSettings(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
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

            // Unchecking also clears the required flag, and the required switch is turned off in
            // either case. For value 1, required 1 and an uncheck, value 0 and required 0 are
            // sent; on failure value 1, required 1 and the switch state come back. Success enables
            // the switch only when the action is on.
            R.id.cbEnableAddBarcodeAction -> {
                appOptionalFields["barcode"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["barcode"]?.required
                if (!isChecked) {
                    appOptionalFields["barcode"]?.required = 0
                }

                setCheckedWithoutListener(switchBarcodeActionRequired, false)

                updateWorkflow(object : ResultCallback {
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

            // Same pattern as the barcode branch, for the signature entry and its required switch.
            R.id.cbEnableAddSignatureAction -> {
                appOptionalFields["signature"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["signature"]?.required
                if (!isChecked) {
                    appOptionalFields["signature"]?.required = 0
                }

                setCheckedWithoutListener(switchSignatureActionRequired, false)

                updateWorkflow(object : ResultCallback {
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

            // Same pattern as the barcode branch, for the image caption entry and its required
            // switch.
            R.id.cbEnableAddImageCaption -> {
                appOptionalFields["images_caption"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["images_caption"]?.required
                if (!isChecked) {
                    appOptionalFields["images_caption"]?.required = 0
                }

                setCheckedWithoutListener(switchImageCaptionRequired, false)

                updateWorkflow(object : ResultCallback {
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

            // Same pattern as the barcode branch, for the images entry and its required switch.
            R.id.cbEnableAddImagesAction -> {
                appOptionalFields["images"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["images"]?.required
                if (!isChecked) {
                    appOptionalFields["images"]?.required = 0
                }

                setCheckedWithoutListener(switchImagesActionRequired, false)

                updateWorkflow(object : ResultCallback {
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

            // Same pattern as the barcode branch, for the notes entry and its required switch.
            R.id.cbEnableAddNotesAction -> {
                appOptionalFields["notes"]?.value = if (isChecked) 1 else 0
                val wasRequired = appOptionalFields["notes"]?.required
                if (!isChecked) {
                    appOptionalFields["notes"]?.required = 0
                }

                setCheckedWithoutListener(switchNotesActionRequired, false)

                updateWorkflow(object : ResultCallback {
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
            // The auto-arrival section's visibility changes only after the server accepts the new
            // flag.
            R.id.cbEnableArrivedButton -> {
                appOptionalFields["arrived"]?.value = if (isChecked) 1 else 0
                updateWorkflow(object : ResultCallback {
                    override fun onSuccess() {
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
                updateWorkflow(object : ResultCallback {
                    override fun onSuccess() {
                        // Visibility is recomputed from both checkboxes: with cancel and failed
                        // both hidden the reasons disappear, otherwise they show.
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
                updateWorkflow(object : ResultCallback {
                    override fun onSuccess() {
                        tvTaskCancelReasons.visibility = if (cbHideCancelButton.isChecked && cbHideFailedButton.isChecked) View.GONE else View.VISIBLE
                        llTaskCancelReasonsParent.visibility = if (!cbHideCancelButton.isChecked || !cbHideFailedButton.isChecked) View.VISIBLE else View.GONE
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["failed_btn"]?.value = if (!isChecked) 1 else 0
                    }

                })
            }

            // Only enables the field; nothing is sent until the distance update button is pressed.
            R.id.cbSuccessfulDistanceRestriction -> {
                etSuccessfulDistanceRestriction.isEnabled = isChecked
            }

            R.id.cbEnableRestrictedDelivery -> {
                // The restricted-delivery flag is kept in appOptionalFields as
                // "is_delivery_disabled" and is saved through updateWorkflow. Nothing else in the
                // UI changes on success.
                appOptionalFields["is_delivery_disabled"]?.value = if (isChecked) 1 else 0
                updateWorkflow(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["is_delivery_disabled"]?.value = if (!isChecked) 1 else 0
                    }

                })
            }

            // Saves the whole driver settings map; failure restores the box and the stored flag.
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
                etAutoArrivalDistance.isEnabled = isChecked
            }

            // Visibility only; the alert is saved by tvGeoFenceAlertUpdate.
            R.id.cbEnableGeoFenceAlert -> {
                etGeoFenceAlert.visibility = if (isChecked) View.VISIBLE else View.GONE
                cbSendGeoFenceAlertToAllManagers.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            R.id.cbEnableGeoFenceRestriction -> {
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

            // The four branches from here change visibility only and send nothing.
            R.id.cbAgentNotification -> {
                etAgentNotificationMessage.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            R.id.cbCancelTaskLimit -> {
                etCancelTaskLimit.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            R.id.cbFailedTaskLimit -> {
                etFailedTaskLimit.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            R.id.cbDailyCustomerLimit -> {
                etDailyCustomerLimit.visibility = if (isChecked) View.VISIBLE else View.GONE
            }

            // Nothing is sent here. The stored config, or a fallback whose isFixedTime is 0,
            // decides whether the hours field or the time spinner shows when the setting is turned
            // on.
            R.id.cbEnableDriverOfflineSetting -> {
                val autoLogoutConfig =
                    driverAppSettingsMap["auto_logout_config"] as AutoLogoutConfig?
                        ?: AutoLogoutConfig(if (isChecked) 1 else 0, false, 0, 0)

                if (isChecked) {
                    cbDisableDriverOfflineNotification.visibility = View.VISIBLE
                    tvDriverOfflineAfter.visibility = View.VISIBLE
                    spinnerDriverOfflineAfter.visibility = View.VISIBLE

                    if (autoLogoutConfig.isFixedTime == 1) {
                        etDriverOfflineAfterHours.visibility = View.GONE
                        spinnerDriverOfflineAfterTime.visibility = View.VISIBLE
                    } else {
                        etDriverOfflineAfterHours.visibility = View.VISIBLE
                        spinnerDriverOfflineAfterTime.visibility = View.GONE
                    }

                } else {
                    cbDisableDriverOfflineNotification.visibility = View.GONE
                    tvDriverOfflineAfter.visibility = View.GONE
                    spinnerDriverOfflineAfter.visibility = View.GONE
                    etDriverOfflineAfterHours.visibility = View.GONE
                    spinnerDriverOfflineAfterTime.visibility = View.GONE
                }
            }

            // The spinner's enabled state follows the box only after success; on failure it goes
            // back to match the old state.
            R.id.cbEnableHeatMap -> {
                driverAppSettingsMap["is_heatMap_enabled"] = if (isChecked) 1 else 0
                saveDriverAppSettings(object : ResultCallback {
                    override fun onSuccess() {
                        spinnerHeatMapConfig.isEnabled = isChecked
                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        spinnerHeatMapConfig.isEnabled = !isChecked
                        driverAppSettingsMap["is_heatMap_enabled"] = if (!isChecked) 1 else 0
                    }
                })
            }

            // The sign-up switches only edit agentSignUpBody, which saveAgentSignUp sends later;
            // with a null body they do nothing.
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
                agentSignUpBody?.isOtpMandatory = if (isChecked) 1 else 0
            }

            R.id.switchEnableAgentReverification -> {
                agentSignUpBody?.reviewVerifiedAgents = if (isChecked) 1 else 0
            }

            // The required switches change only the required flag and send all fields; failure
            // restores both the switch and the flag.
            R.id.switchImagesActionRequired -> {
                appOptionalFields["images"]?.required = if (isChecked) 1 else 0
                updateWorkflow(object : ResultCallback {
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
                updateWorkflow(object : ResultCallback {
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
                updateWorkflow(object : ResultCallback {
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
                updateWorkflow(object : ResultCallback {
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
                updateWorkflow(object : ResultCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailure() {
                        setCheckedWithoutListener(buttonView, !isChecked)
                        appOptionalFields["signature"]?.required = if (!isChecked) 1 else 0
                    }

                })
            }
            // onClick picks its branch from the id of the view passed here.
            R.id.cb_enable_restricted_delivery -> {
                onClick(cbEnableRestrictedDelivery)
            }
            R.id.switch_notes_action_required -> {
                onClick(switchNotesActionRequired)
            }
            R.id.switch_images_action_required -> {
                onClick(switchImagesActionRequired)
            }
            R.id.switch_signature_action_required -> {
                onClick(switchSignatureActionRequired)
            }
            R.id.switch_barcode_action_required -> {
                onClick(switchBarcodeActionRequired)
            }
            R.id.switch_image_caption_required -> {
                onClick(switchImageCaptionRequired)
            }
            R.id.cb_enable_arrived_button -> {
                onClick(cbEnableArrivedButton)
            }
            R.id.cb_hide_cancel_button -> {
                onClick(cbHideCancelButton)
            }
            R.id.cb_hide_failed_button -> {
                onClick(cbHideFailedButton)
            }
            R.id.cb_enable_add_images_action -> {
                onClick(cbEnableAddImagesAction)
            }
            R.id.cb_enable_add_image_caption -> {
                onClick(cbEnableAddImageCaption)
            }
            R.id.cb_enable_add_notes_action -> {
                onClick(cbEnableAddNotesAction)
            }
            R.id.cb_enable_add_signature_action -> {
                onClick(cbEnableAddSignatureAction)
            }
            R.id.cb_enable_add_barcode_action -> {
                onClick(cbEnableAddBarcodeAction)
            }

        }
    }

    /**
     * The first three branches write the "accept" value (1, 0 or 2, the same mapping refreshViews
     * reads) and send all fields. refreshViews checks radio buttons with this listener detached,
     * so only user choices reach it.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup?, i: Int) {
        when (i) {
            R.id.radioAgentWorkflowAcceptDecline -> {
                appOptionalFields["accept"]?.let { it.value = 1 }
                saveAppOptionalFields()
            }
            R.id.radioAgentWorkflowAcknowledge -> {
                appOptionalFields["accept"]?.let { it.value = 0 }
                saveAppOptionalFields()
            }
            R.id.radioAgentWorkflowNone -> {
                appOptionalFields["accept"]?.let { it.value = 2 }
                saveAppOptionalFields()
            }
            R.id.radio_agent_workflow_none -> {

                // While auto-assign is on, choosing none sends nothing.
                if (autoAssignSettings?.isEnabled != 1) {
                    sendUpdateFormRequest(
                        keyValueList = UpdateFormRequestParams(
                            acceptOption = Constants.AgentAppOptions.NO_ACCEPTANCE_REQUIRED
                        )
                    )
                }

            }
            R.id.radio_agent_workflow_acknowledge -> {
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        acceptOption = Constants.AgentAppOptions.ACKNOWLEDGE_AND_CONFIRM
                    )
                )
            }
            R.id.radio_agent_workflow_accept_decline -> {
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        acceptOption = Constants.AgentAppOptions.SEND_ACCEPT_AND_DECLINE
                    )
                )
            }
        }
    }

    private fun saveDailyCustomerLimit(dailyCustomerLimit: Int) {
        // Clearing focus first ends any pending edit. Both outcomes dismiss the loading dialog,
        // and success shows a message; this call is not counted in loadingCount.
        activity.currentFocus?.clearFocus()
        val params = RequestParams.RequestParamsBuilder()
        params.add("access_token", AppSettings.getAccessToken(activity))
        params.add("customer_limit", dailyCustomerLimit)
        ApiClient.getApiInterface(activity).setCustomerLimit(params.build().map).enqueue(object : ApiCallback<BaseResponse>(activity, true, true) {
            override fun onSuccess(dashboardResponse: BaseResponse) {
                LoadingDialog.dismiss()
                AppUtils.showMessage(
                        this@AgentAppSettingsFragment.activity, getString(R.string.successful_text),
                        1)
            }

            override fun onError(error: ApiError) {
                LoadingDialog.dismiss()
            }
        })
    }

    /**
     * The body goes out as built; on a response the limits are fetched again through
     * refreshDispatcherMode, which updates taskLimits and the limit views.
     */
    private fun updateTaskLimits(body: SetTaskLimitsBody) {
        ApiClient.getClient(activity).setTaskLimits(body).enqueue(object :
            ApiCallback<BaseResponse>(activity, true, true) {
            override fun onResponse(baseModel: BaseResponse?) {
                LoadingDialog.hide()
                refreshDispatcherMode()
                AppUtils.showSnackbar(activity, activity.resources.getString(R.string.successful_text))
            }

            override fun onError(error: ApiError) {
                LoadingDialog.hide()
            }
        })
    }

    // A teamId of 0 applies the cancel limit to every team.
    private fun submitTaskLimits(teamId: Int) {
        activity.currentFocus?.clearFocus()
        val setTaskLimitsBody = SetTaskLimitsBody()
        // Only an empty field is refused; text that is not a plain integer makes toInt throw.
        if (cbCancelTaskLimit.isChecked) {
            if (etCancelTaskLimit.text.toString().isEmpty()) {
                AppUtils.showMessage(activity, activity.resources.getString(R.string.enter_cancel_limit), 0)
                etCancelTaskLimit.requestFocus()
                return
            }
        }
        setTaskLimitsBody.apply {
            access_token = AppSettings.getAccessToken(activity)
            val list = ArrayList<Any>()
            // For teams with ids 3 and 5, a checked box with "4" and teamId 0 builds entries (4,
            // 3) and (4, 5); an unchecked box builds 0 for each team.
            if (teamId == 0) {
                teams.forEach {
                    list.add(
                        CancelTaskLimit(
                            if (cbCancelTaskLimit.isChecked) etCancelTaskLimit.text.toString().toInt() else 0,
                            it.teamId
                        )
                    )
                }
            } else {
                list.add(
                    CancelTaskLimit(
                        if (cbCancelTaskLimit.isChecked) etCancelTaskLimit.text.toString().toInt() else 0,
                        teamId
                    )
                )
            }
            limits = list
        }
        updateTaskLimits(setTaskLimitsBody)
    }

    /*
      builds the failed task limits for one team, or for every team when teamId is 0, and submits them
     */
    private fun saveTaskLimits(teamId: Int) {
        activity.currentFocus?.clearFocus()
        val body = SetTaskLimitsBody()
        // Validation sets a flag instead of returning; when it fails, the message and focus are
        // all that happen.
        var isValid: Boolean = true
        if (cbFailedTaskLimit.isChecked) {
            if (etFailedTaskLimit.text.toString().isEmpty()) {
                isValid = false
                AppUtils.showMessage(
                    activity,
                    activity.resources.getString(R.string.enter_failed_limit),
                    0
                )
                etFailedTaskLimit.requestFocus()
            }

        }
        if (isValid) {
            body.access_token = AppSettings.getAccessToken(activity)
            val failed: ArrayList<FailedTaskLimit> = arrayListOf()
            // For teamId 5 with the box unchecked the body holds one entry with limit 0 for team
            // 5; teamId 0 builds one entry per team with the same limit.
            if (teamId == 0) {
                teams.forEach {
                    val failedLimitCount =
                        if (cbFailedTaskLimit.isChecked) etFailedTaskLimit.text.toString()
                            .toInt() else 0
                    val temp = FailedTaskLimit(failedLimitCount, it.teamId!!.toInt())
                    failed.add(temp)
                }
            } else {
                val failedLimitCount =
                    if (cbFailedTaskLimit.isChecked) etFailedTaskLimit.text.toString()
                        .toInt() else 0
                val temp = FailedTaskLimit(failedLimitCount, teamId)
                failed.add(temp)
            }
            body.limits = failed
            updateTaskLimits(body)
        }
    }

    private fun saveAgentSignUp() {
        // The typed text and the spinner's current text go into the body just before sending; the
        // layout type is whatever the template spinner listener last stored.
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
     * A null callback is allowed; on a response the dialog hides, then onSuccess runs, then the
     * snackbar shows, while on error onFailure runs before the dialog hides.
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
        // The geofence type sends exactly three values, each read with !!; any other type sends
        // every entry of driverAppSettingsMap, whose values are never null.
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
                settings.add(DriverAppSetting(key, driverAppSettingsMap[key]!!))
            }
        }
        body.settings = settings
        ApiClient.getClient(activity).setDriverAppSettings(body)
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

    /**
     * Every entry of appOptionalFields goes out on each call, so one toggle also resends the
     * current state of every other field.
     */
    private fun updateWorkflow(callback: ResultCallback? = null) {
        val update = UpdateWorkFlow()
        update.access_token = AppSettings.getAccessToken(activity)
        update.actionType = 1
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

    /**
     * Unlike changeAddOn, this calls onSuccess before dismissing the dialog.
     */
    private fun activateAddOn(activateTag: Int, callback: ResultCallback?) {
        activity.currentFocus?.clearFocus()
        val requestBuilder = RequestParams.RequestParamsBuilder()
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

    /**
     * The token parameter is added only when non-null; updateSetting passes null and the task
     * delay alert passes its JSON text.
     */
    private fun changeAddOn(
        addOnId: Int,
        activateTag: Int,
        callback: ResultCallback?,
        token: String?
    ) {
        activity.currentFocus?.clearFocus()
        val requestBuilder = RequestParams.RequestParamsBuilder()
        requestBuilder.add("access_token", AppSettings.getAccessToken(activity))
        requestBuilder.add("user_id", mUserData.data.userId)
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

    // The names the handlers call, joined to the members that do that work.
    private val userData get() = mUserData
    private val activityField get() = activity
    /**
     * Without a different JVM name this extension would compile to the same signature as the
     * two-argument member above it and clash.
     */
    @JvmName("setCheckedWithoutListenerOn")
    private fun CompoundButton.setCheckedWithoutListener(checked: Boolean) = setCheckedWithoutListener(this, checked)
    private fun requestUserData() = loadUserData()
    private fun refreshDispatcherViews() = populateSettings()
    private fun refreshDispatcherMode() = loadTaskLimits()
    private fun refreshAfterLoad() = loadUserLayoutFields()
    private fun refreshAccountViews() = updateTaskLimitViews()
    private fun refreshDriverState() = populateViews()
    private fun reloadSettings() = refreshViews()
    private fun setAutoAssignSettings(autoAssign: AutoAssign?) { autoAssignSettings = autoAssign }
    private fun updateDriverSettings() = updateDriverAppSettings()
    /**
     * Unlike updateDriverSettings, these callers must pass a callback so that a failure can be
     * undone.
     */
    private fun saveDriverAppSettings(callback: ResultCallback) = updateDriverAppSettings(callback)
    /**
     * A null key sends the whole driver settings map; "geofence_alert_settings" sends only the
     * geofence values.
     */
    private fun saveAgentSettings(key: String? = null) = updateDriverAppSettings(settingsType = key)
    private fun saveAppOptionalFields() = updateWorkflow()
    private fun saveDistanceSettings() = updateWorkflow()
    private fun updateSetting(addOnId: Int, activateTag: Int, callback: ResultCallback) =
        changeAddOn(addOnId, activateTag, callback, null)

    // Writes the given workflow values into appOptionalFields and sends them with updateWorkflow.
    private fun sendUpdateFormRequest(keyValueList: UpdateFormRequestParams) {
        // Null values are skipped, and a key missing from appOptionalFields changes nothing. The
        // save passes no callback, so a failure leaves the new values in the map.
        keyValueList.values.forEach { (key, value) -> value?.let { appOptionalFields[key]?.value = it } }
        keyValueList.required.forEach { (key, value) -> value?.let { appOptionalFields[key]?.required = it } }
        updateWorkflow()
    }
}
