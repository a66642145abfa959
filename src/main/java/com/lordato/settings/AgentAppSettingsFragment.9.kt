package com.lordato.settings

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lordato.helpers.AppUtils
import com.lordato.models.SetTaskLimitsBody
import com.lordato.models.TemplateData.Template
import com.lordato.models.taskLimits.FailedTaskLimit
import com.lordato.models.taskLimits.TaskLimits
import com.lordato.models.userdata.Team
import com.lordato.models.userdata.UserData
import com.lordato.prefs.AppSettings
import com.wewe.manager.R

class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private var loadingCount = 0
    private lateinit var activity: Activity
    private lateinit var mUserData: UserData
    private lateinit var cbFailedTaskLimit: AppCompatCheckBox
    private lateinit var cbCancelTaskLimit: AppCompatCheckBox
    private lateinit var tvAddTaskCancelReason: AppCompatTextView
    private lateinit var etFailedTaskLimit: AppCompatEditText
    private lateinit var etCancelTaskLimit: AppCompatEditText
    private lateinit var llTaskCancelReasons: LinearLayoutCompat
    private lateinit var llTaskCancelReasonsParent: LinearLayoutCompat
    private lateinit var srlAgentApp: SwipeRefreshLayout
    private lateinit var switchImageCaptionRequired: SwitchCompat
    private lateinit var switchBarcodeActionRequired: SwitchCompat
    private lateinit var tvAgentSignUpSetup: AppCompatTextView
    private lateinit var switchNotesActionRequired: SwitchCompat
    private lateinit var spinnerHeatMapConfig: AppCompatSpinner
    private lateinit var tvAutoArrivalDistance: AppCompatTextView
    private lateinit var switchImagesActionRequired: SwitchCompat
    private lateinit var spinnerSignUpTemplates: AppCompatSpinner
    private lateinit var spinnerDriverOfflineAfterTime: AppCompatSpinner
    private lateinit var switchSignatureActionRequired: SwitchCompat
    private lateinit var spinnerCancelTaskLimitTeams: AppCompatSpinner
    private lateinit var spinnerFailedTaskLimitTeams: AppCompatSpinner
    private lateinit var teams: ArrayList<Team>
    /**
     * This map is keyed by team id and is read by updateTaskLimitViews for the team chosen in each
     * spinner.
     */
    private var taskLimits: HashMap<Int, TaskLimits.Limits> = HashMap()
    private val templates = HashMap<String, Template>()

    /*
      builds the failed task limits for one team, or for every team when teamId is 0, and submits them
     */
    private fun saveTaskLimits(teamId: Int) {
        activity.currentFocus?.clearFocus()
        val body = SetTaskLimitsBody()
        var isValid: Boolean = true
        if (cbFailedTaskLimit.isChecked) {
            // Only an empty field is rejected here, and the request is not built or sent when this
            // check fails.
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
            // A teamId of 0 means every team in teams, and each one gets the same limit value.
            if (teamId == 0) {
                teams.forEach {
                    // When the box is unchecked the limit is sent as 0, which updateTaskLimitViews
                    // later reads back as "no limit" and shows unchecked.
                    val failedLimitCount =
                        if (cbFailedTaskLimit.isChecked) etFailedTaskLimit.text.toString()
                            .toInt() else 0
                    val temp = FailedTaskLimit(failedLimitCount, it.teamId!!.toInt())
                    failed.add(temp)
                }
            } else {
                // A single team gets one entry under its own id.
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


    // Shows the stored limits of the teams selected in the two spinners.
    private fun updateTaskLimitViews() {
        // Both spinner positions index straight into teams, so their items must be in the same
        // order as teams, and teams must not be empty.
        val cancelLimit = taskLimits.get(teams[spinnerCancelTaskLimitTeams.selectedItemPosition]
            .teamId)?.cancel_task_limit
        val failedLimit = taskLimits.get(teams[spinnerFailedTaskLimitTeams.selectedItemPosition]
            .teamId)?.fail_task_limit
        // A missing limit and a limit of 0 both count as disabled, so only a positive value ticks
        // the box.
        val isFailed: Boolean = failedLimit != null && failedLimit > 0
        val isCancel: Boolean = cancelLimit != null && cancelLimit > 0
        cbFailedTaskLimit.isChecked = isFailed
        cbCancelTaskLimit.isChecked = isCancel
        etCancelTaskLimit.setText(cancelLimit.toString())
        etFailedTaskLimit.setText(failedLimit.toString())
        // The input field is shown only while its limit is enabled, which matches the checkbox
        // state set above.
        etCancelTaskLimit.visibility = if (isCancel) View.VISIBLE else View.GONE
        etFailedTaskLimit.visibility = if (isFailed) View.VISIBLE else View.GONE
    }


}
