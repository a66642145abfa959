/*
 * Lets the user choose one team and returns that choice to the calling screen. The team list
 * arrives in the "FILTER" extra and the current choice in "TEAM". When no current choice is
 * passed, it falls back to Team(0, "All Teams"). The adapter gets this activity and the current
 * team, and setSelectedTeam records a new choice. Apply sends the recorded team back as "TEAM"
 * with RESULT_OK, but only when the device is online. Back closes the screen without setting a
 * result.
 */
package com.lordato.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordato.BaseApplication
import com.lordato.adapters.FilterByTeamAdapter
import com.lordato.helpers.AppUtils
import com.lordato.helpers.ViewUtils
import com.lordato.helpers.dialogs.CustomAlertDialog
import com.lordato.models.userdata.Team
import com.lordato.prefs.TextFormatter
import com.wewe.manager.R

class FilterByTeamActivity : BaseActivity(), View.OnClickListener {

    private lateinit var taskFilterAdapter: FilterByTeamAdapter
    private var selectedTeam: Team? = null
    private var filterArrayList = ArrayList<Team>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_filter)
        // A missing extra gives an empty list, so the screen opens with no rows rather than
        // failing.
        filterArrayList = intent.getParcelableArrayListExtra<Team>("FILTER") ?: arrayListOf()
        selectedTeam = intent.getParcelableExtra<Team>("TEAM") ?: Team(
            0,
            "All Teams"
        )
        applyStatusBarStyle(this)
        // Must run after both extras are read, because the adapter is built from filterArrayList
        // and selectedTeam.
        initViews()
    }

    private fun initViews() {

        val llToolbarBack = findViewById<LinearLayout>(R.id.llBack)
        val tvFilter = findViewById<TextView>(R.id.tvFilterText)
        val tvApply = findViewById<Button>(R.id.btnApplyTeamFilter)
        val rvFilterList = findViewById<RecyclerView>(R.id.rvTeamFilter)

        tvFilter.text = TextFormatter.format(
            this,
            getString(R.string.filter_tasks),
            contentAllCaps = false,
            showProgress = true
        )
        rvFilterList.layoutManager = LinearLayoutManager(this)
        AppUtils.setAllOnClickListeners(this, llToolbarBack, tvApply)
        ViewUtils.applyTextStyle(viewContext, 4, tvFilter)
        ViewUtils.applyButtonStyle(viewContext, 0, tvApply)
        // The !! holds because onCreate always assigns either the passed team or the fallback.
        taskFilterAdapter = FilterByTeamAdapter(this, filterArrayList, selectedTeam!!)
        rvFilterList.adapter = taskFilterAdapter
    }

    /**
     * Replaces the team that Apply will return; nothing is sent until Apply is pressed.
     */
    fun setSelectedTeam(teamId: Team) {
        selectedTeam = teamId
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBack -> {
                // Send Click Event to Analytics
                BaseApplication.getAnalytics().sendEvent("Filter DashboardCounts", "Back Click", "filterTask_back")
                // No setResult call, so the caller sees the default RESULT_CANCELED and keeps its
                // previous team.
                finish()
            }
            R.id.btnApplyTeamFilter -> {
                if (!AppUtils.isNetworkConnected(this)) {
                    CustomAlertDialog.Builder(this@FilterByTeamActivity).apply {
                        setMessage(getString(R.string.internet_connectivity_issue_text))
                    }.create().show()
                    // Offline, the dialog is shown and the screen stays open with no result set.
                    return
                }

                // Send Apply event to Analytics
                BaseApplication.getAnalytics().sendEvent("Filter DashboardCounts", "Apply", "filterTask_apply")
                val i = Intent()
                i.putExtra("TEAM", selectedTeam)
                setResult(RESULT_OK, i)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, so coming back to this screen counts as another view.
        BaseApplication.getAnalytics().sendScreen(FilterByTeamActivity::class.java.simpleName)
    }
}
