package com.lordato.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lordato.helpers.AppUtils
import com.lordato.helpers.dialogs.LoadingDialog
import com.lordato.models.SetAgentSignUpBody
import com.lordato.models.TemplateData.Template
import com.lordato.models.TemplateData.TemplateDataResponse
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem
import com.lordato.models.UserLayoutFields.UserLayoutFieldResponse
import com.lordato.models.taskLimits.TaskLimits
import com.lordato.models.userdata.UserData
import com.lordato.prefs.AppSettings
import com.lordato.retrofit2.ApiCallback
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.ApiError
import com.lordato.retrofit2.RequestParams
import com.wewe.manager.R

import java.util.ArrayList
import java.util.HashMap

/**
 * Settings screen for the agent app. It loads task limits, sign-up templates and layout fields in
 * parallel and shares a single loading dialog between them.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var activity: Activity
    // Number of requests still running; the loader is hidden when it reaches zero
    private var loadingCount = 0
    /**
     * Keyed by team_id. A later entry with the same team id replaces the earlier one.
     */
    private val taskLimits = HashMap<Int, TaskLimits.Limits>()
    /**
     * Keyed by template name, so two templates with the same name keep only the last one.
     */
    private val templates = HashMap<String, Template?>()
    /**
     * Keyed by field label. onCheckedChanged looks up the "accept" entry here.
     */
    private val appOptionalFields = HashMap<String, AppOptionalFieldsItem?>()
    private var agentSignUpBody: SetAgentSignUpBody? = null
    private lateinit var mUserData: UserData
    private lateinit var srlAgentApp: SwipeRefreshLayout
    private lateinit var cbDailyCustomerLimit: AppCompatCheckBox
    private lateinit var etDailyCustomerLimit: AppCompatEditText
    /**
     * Every load increments loadingCount before it enqueues, and every callback path decrements it
     * once. This keeps the dialog up until the last request has finished.
     */
    private fun loadTaskLimits() {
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

            override fun onSuccess(taskLimits: TaskLimits?) {
                --loadingCount
                if (loadingCount == 0) {
                    LoadingDialog.hide()
                }
                // The counter was already decremented above, so a null body still releases the
                // loader.
                if (taskLimits == null) {
                    return
                }
                for (limit in taskLimits.limits) {
                    // The qualifier picks the field, because the parameter named taskLimits hides
                    // it.
                    this@AgentAppSettingsFragment.taskLimits[limit.team_id] = limit
                }
                refreshAccountViews()
            }
        })
    }

    private fun loadTemplates() {
        loadingCount++
        val requestParamsBuilder = RequestParams.Builder()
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
                templates.clear()
                // The "select template" placeholder goes in after clear(), so it survives a
                // reload. A server template with the same name would replace it.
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
                refreshDriverState()
                tvAgentSignUpSetup.visibility = View.VISIBLE
                clAgentSignUpSetup.visibility = View.VISIBLE
                // The decrement comes after the spinner and views are filled. The dialog therefore
                // stays visible until the templates are shown.
                --loadingCount
                if (loadingCount == 0) {
                    LoadingDialog.hide()
                }
            }
        })
    }

    private fun loadUserLayoutFields() {
        loadingCount++
        val requestParamsBuilder = RequestParams.Builder()
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(activity))
        requestParamsBuilder.add("layout_type", mUserData.data.layoutType)
        val params = requestParamsBuilder.build()
        val service = ApiClient.getApiInterface(activity)
        val call = service.getUserLayoutFields(params.map)
        call.enqueue(object : ApiCallback<UserLayoutFieldResponse>(activity, false, true) {
            override fun onError(error: ApiError) {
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
                // With no data, the current settings are left as they are. Only the first entry is
                // ever applied.
                if (userLayoutFieldResponse.data.isEmpty()) {
                    return
                }
                val workFlowData = userLayoutFieldResponse.data[0]
                setAutoAssignSettings(workFlowData.autoAssign)
                workFlowData.fields.appOptionalFields.forEach {
                    appOptionalFields[it.label] = it
                }
                reloadSettings()
                val data = userLayoutFieldResponse.data[0]
                val dailyCustomerLimit: Int? = data.customerLimit
                // A null limit leaves the checkbox and field unchanged. For example, 5 checks the
                // box, shows the field and fills it with "5". 0 unchecks the box, hides the field
                // and still fills it with "0".
                if (dailyCustomerLimit != null) {
                    cbDailyCustomerLimit.isChecked = dailyCustomerLimit > 0
                    etDailyCustomerLimit.setText(dailyCustomerLimit.toString())
                    etDailyCustomerLimit.visibility = if (dailyCustomerLimit > 0) View.VISIBLE else View.GONE
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so activity is set before onCreate reads it.
        activity = context as Activity
    }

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

    /**
     * The "accept" value maps as follows: accept/decline is 1, acknowledge is 0 and none is 2. If
     * the field was never loaded, the value stays unchanged but the save still runs.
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
        }
    }

    interface ResultCallback {
        fun onSuccess()
        fun onFailure()
    }
}
