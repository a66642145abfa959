package com.lordato.settings

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import com.lordato.helpers.AppUtils
import com.lordato.models.SetTaskLimitsBody
import com.lordato.models.taskLimits.CancelTaskLimit
import com.lordato.models.userdata.GeofenceAlertSettings
import com.lordato.models.userdata.Team
import com.lordato.prefs.AppSettings
import com.wewe.manager.R

class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var activity: Activity
    private var geofenceAlertSettings: GeofenceAlertSettings? = null
    private lateinit var etCancelTaskLimit: AppCompatEditText
    private lateinit var cbCancelTaskLimit: AppCompatCheckBox
    private lateinit var etTaskDelayAlertTime: AppCompatEditText
    private lateinit var etTaskDelayAlertText: AppCompatEditText
    private lateinit var teams: ArrayList<Team>

    // A teamId of 0 applies the cancel limit to every team.
    private fun submitTaskLimits(teamId: Int) {
        activity.currentFocus?.clearFocus()
        val setTaskLimitsBody = SetTaskLimitsBody()
        if (cbCancelTaskLimit.isChecked) {
            // A checked box needs a non-empty limit; otherwise a message is shown, focus moves to
            // the field and no request is sent.
            if (etCancelTaskLimit.text.toString().isEmpty()) {
                AppUtils.showMessage(activity, activity.resources.getString(R.string.enter_cancel_limit), 0)
                etCancelTaskLimit.requestFocus()
                return
            }
        }
        setTaskLimitsBody.apply {
            access_token = AppSettings.getAccessToken(activity)
            val list = ArrayList<Any>()
            if (teamId == 0) {
                // Sends one entry per team in teams, all with the same limit. An empty teams list
                // sends an empty limits list.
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

    private fun setCheckedListeners(
        checkedListener: CompoundButton.OnCheckedChangeListener,
        vararg checkedViews: CompoundButton
    ) {
        // All views share one listener, which must tell them apart by the view it receives. No
        // views means nothing is set.
        checkedViews.forEach { it.setOnCheckedChangeListener(checkedListener) }
    }
}
