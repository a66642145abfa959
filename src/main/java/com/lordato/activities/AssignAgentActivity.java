/*
 * Extras are read once, the team and related-job lists are built from local data, merchants are
 * fetched only for an account with the merchant add-on that is neither dispatcher nor merchant,
 * and then the agents of the current team are fetched. The picks live in fields: teamId is changed
 * by the team list and reloads agents, selectedMerchantPosition is changed by the merchant list,
 * and selectedJobPosition is changed by the job list. The chosen agent is found by its
 * isFleetSelected flag. assign chains the requests: the merchant first, then the agent in its
 * callback, and finishAssigned runs only after the last one succeeds.
 */
package com.lordato.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordato.adapters.JobSelectionAdapter;
import com.lordato.adapters.MerchantFilterAdapter;
import com.lordato.adapters.SelectionAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.listeners.ItemSelectionListener;
import com.lordato.listeners.OnJobItemClickListener;
import com.lordato.models.FleetSearch.SearchFleetResponse;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.MerchantList.MerchantDataList;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.models.fleetdetailmanager.Fleet;
import com.lordato.models.fleetdetailmanager.Team;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;

/**
 * Assigns an agent, and with the merchant add-on a merchant, to a task. In: "selectedData" (an
 * AssignAgentModel as JSON: lati, longi, merchant), "job_id", "pickup_delivery_relationship",
 * "is_single_task", "job_team_id" and "logistics_type". A task that is not single is assigned with
 * its related tasks unless one of them is picked. Success returns RESULT_OK (request code 312).
 */
public class AssignAgentActivity extends BaseActivity implements View.OnClickListener, ItemSelectionListener,
        MerchantFilterAdapter.MerchantFilterListener, OnJobItemClickListener {

    /**
     * Read once in onCreate; the user id, the add-on flags and the team list all come from it.
     */
    private UserData mUserData;
    private String jobId, relationship, latitude, longitude;
    private boolean isSingleTask;
    /**
     * teamId is 0 when no team is picked and is sent as team_id in both the agent search and the
     * assignment. logisticsType is only sent on the single-job assignment.
     */
    private int teamId, logisticsType;
    /**
     * Stays null when selectedData has no merchant object or its user_id is null; assign then
     * compares against 0, the admin entry.
     */
    private Integer taskMerchantId;

    /**
     * Not final because showTeams replaces it with a copy built by Gson.
     */
    private ArrayList<Team> teams = new ArrayList<>();
    /**
     * loadFleets clears and refills this same list instance, then notifies fleetAdapter.
     */
    private final ArrayList<Fleet> fleets = new ArrayList<>();
    private final ArrayList<Merchant> merchants = new ArrayList<>();
    private final ArrayList<Job> relatedJobs = new ArrayList<>();
    /**
     * An index into merchants, where 0 is the admin entry that loadMerchants adds first.
     */
    private int selectedMerchantPosition = 0;
    /**
     * -1 means no related job is picked.
     */
    private int selectedJobPosition = -1;

    private SelectionAdapter fleetAdapter;
    private JobSelectionAdapter jobAdapter;
    private RecyclerView rvMerchants;
    private LinearLayout llMerchants, llRelated;
    private CheckBox cbAllRelated;
    private TextView tvNoAgents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_agent);
        mUserData = AppSettings.getUserData(this);
        readExtras();
        initViews();
        showTeams();
        showRelatedJobs();
        // Only this account type gets the merchant list; for everyone else llMerchants stays
        // hidden, and assign then never sees a merchant change.
        if (mUserData.getData().getMerchantAddOn() == 1 && mUserData.getData().getIsDispatcher() == 0
                && mUserData.getData().getIsMerchant() == 0) {
            loadMerchants();
        }
        // The first agent search uses the task's team from job_team_id.
        loadFleets();
    }

    private void readExtras() {
        jobId = getIntent().getStringExtra("job_id");
        relationship = getIntent().getStringExtra("pickup_delivery_relationship");
        // A missing extra defaults to true, so the task is treated as single and related tasks are
        // ignored.
        isSingleTask = getIntent().getBooleanExtra("is_single_task", true);
        teamId = getIntent().getIntExtra("job_team_id", 0);
        logisticsType = getIntent().getIntExtra("logistics_type", 0);
        JsonObject selected = null;
        String selectedData = getIntent().getStringExtra("selectedData");
        if (!AppUtils.isNullOrEmpty(selectedData)) {
            selected = getGson().fromJson(selectedData, JsonObject.class);
        }
        // A missing lati or longi becomes an empty string, which is still sent as latitude or
        // longitude.
        latitude = selected != null && selected.has("lati") ? selected.get("lati").getAsString() : "";
        longitude = selected != null && selected.has("longi") ? selected.get("longi").getAsString() : "";
        if (selected != null && selected.has("merchant") && selected.get("merchant").isJsonObject()) {
            JsonElement merchantId = selected.getAsJsonObject("merchant").get("user_id");
            // For example, {"merchant":{"user_id":7}} gives 7 and {"merchant":{"user_id":null}}
            // gives null; a merchant that is not an object leaves the field null.
            taskMerchantId = merchantId == null || merchantId.isJsonNull() ? null : merchantId.getAsInt();
        }
    }

    private void initViews() {
        LinearLayout llBack = findViewById(R.id.header_common_ll_back);
        Button btnAssign = findViewById(R.id.assign_agent_btn_assign);
        llMerchants = findViewById(R.id.assign_agent_ll_merchants);
        llRelated = findViewById(R.id.assign_agent_ll_related);
        cbAllRelated = findViewById(R.id.assign_agent_cb_all_related);
        tvNoAgents = findViewById(R.id.assign_agent_tv_no_agents);
        AppUtils.setAllOnClickListeners(this, llBack, btnAssign);

        rvMerchants = findViewById(R.id.assign_agent_rv_merchants);
        rvMerchants.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView rvFleets = findViewById(R.id.assign_agent_rv_fleets);
        rvFleets.setLayoutManager(new LinearLayoutManager(this));
        fleetAdapter = new SelectionAdapter(this, 2, this, fleets, false);
        rvFleets.setAdapter(fleetAdapter);
    }

    /**
     * The user's teams, with the task's team picked.
     */
    private void showTeams() {
        // Going through JSON yields new Team objects, so setting isTeamSelected below does not
        // touch the objects held in the user data.
        teams = getGson().fromJson(getGson().toJson(mUserData.getData().getTeams()), new TypeToken<ArrayList<Team>>() {
        }.getType());
        // Gson returns null when the teams serialize to JSON null.
        if (teams == null) {
            teams = new ArrayList<>();
        }
        for (Team team : teams) {
            // For example, teamId 4 marks team 4 with 1 and every other team with 0; teamId 0
            // marks only a team whose id is 0.
            team.setIsTeamSelected(team.getTeamId() != null && team.getTeamId() == teamId ? 1 : 0);
        }
        RecyclerView rvTeams = findViewById(R.id.assign_agent_rv_teams);
        rvTeams.setLayoutManager(new LinearLayoutManager(this));
        // The adapter type 0 passed here is the one that onItemSelected reacts to.
        rvTeams.setAdapter(new SelectionAdapter(this, 0, teams, this));
    }

    /**
     * The other jobs of the task, from the cached dashboard. Shown only for a task that is not
     * single and has more than one job there.
     */
    private void showRelatedJobs() {
        DashboardData dashboardData = DashboardCache.getDashboardData();
        if (!isSingleTask && dashboardData != null && dashboardData.getTasks() != null) {
            for (TasksItem task : dashboardData.getTasks()) {
                if (task.getJobs() == null) {
                    continue;
                }
                for (Job job : task.getJobs()) {
                    // jobId arrived as a string extra, so the numeric id is compared as text, for
                    // example 1023 against "1023".
                    if (String.valueOf(job.getJobId()).equals(jobId)) {
                        relatedJobs.addAll(task.getJobs());
                        // The position of this task's job is what JobSelectionAdapter shows as
                        // picked.
                        selectedJobPosition = task.getJobs().indexOf(job);
                        break;
                    }
                }
                // The search stops at the first task containing the job, so its jobs are the only
                // ones collected.
                if (!relatedJobs.isEmpty()) {
                    break;
                }
            }
        }
        // With zero or one job there is nothing to choose between. A lone job still sets
        // selectedJobPosition to 0, and assignFleet then sends that same job's id.
        if (relatedJobs.size() < 2) {
            llRelated.setVisibility(View.GONE);
            return;
        }
        RecyclerView rvJobs = findViewById(R.id.assign_agent_rv_jobs);
        rvJobs.setLayoutManager(new LinearLayoutManager(this));
        jobAdapter = new JobSelectionAdapter(this, this, relatedJobs, true, selectedJobPosition);
        rvJobs.setAdapter(jobAdapter);
    }

    private void loadFleets() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("job_id", jobId);
        builder.add("team_id", teamId);
        builder.add("latitude", latitude);
        builder.add("longitude", longitude);
        ApiClient.getApiService(this).getAvailableFleets(builder.build().getMap()).enqueue(new ApiCallback<SearchFleetResponse>(this, true) {
            @Override
            public void onSuccess(SearchFleetResponse response) {
                // The list is cleared first, so a reload after a team change replaces the agents
                // instead of adding to them.
                fleets.clear();
                if (response.getData() != null) {
                    fleets.addAll(response.getData());
                }
                fleetAdapter.notifyDataSetChanged();
                // The empty message shows when the search returns no data or an empty list.
                tvNoAgents.setVisibility(fleets.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Admin comes first (id 0), then the account's merchants; the task's merchant is picked.
     */
    private void loadMerchants() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", mUserData.getData().getUserId());
        ApiClient.getApiService(this).getMerchantDetails(builder.build().getMap()).enqueue(new ApiCallback<MerchantDataList>(this, false) {
            @Override
            public void onSuccess(MerchantDataList response) {
                merchants.clear();
                // The admin entry with id 0 comes first, so a task with no merchant matches
                // position 0.
                merchants.add(new Merchant(0, getString(R.string.admin)));
                if (response.getData() != null) {
                    merchants.addAll(response.getData());
                }
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < merchants.size(); i++) {
                    names.add(merchants.get(i).getUsername());
                    // For example, taskMerchantId 12 found at index 3 sets the position to 3; when
                    // there is no match the position keeps its earlier value, 0 at first.
                    if (taskMerchantId != null && taskMerchantId.equals(merchants.get(i).getUserId())) {
                        selectedMerchantPosition = i;
                    }
                }
                // This activity is the adapter's listener; the adapter reports picks through
                // onMerchantSelected and reads the current one through getSelectedPosition.
                rvMerchants.setAdapter(new MerchantFilterAdapter(names, AssignAgentActivity.this));
                llMerchants.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The merchant is assigned first when one other than the task's own is picked, then the
     * agent. At least one of the two must be picked.
     */
    private void assign() {
        Fleet fleet = null;
        // If several agents are flagged, the last one in the list wins.
        for (Fleet item : fleets) {
            if (item.getIsFleetSelected() == 1) {
                fleet = item;
            }
        }
        // A merchant counts only once the list has loaded and is shown, and the bounds check
        // guards the index.
        Merchant merchant = llMerchants.getVisibility() == View.VISIBLE && selectedMerchantPosition < merchants.size()
                ? merchants.get(selectedMerchantPosition) : null;
        // For example, no task merchant with admin picked compares 0 with 0, which is no change;
        // picking 12 for a task of merchant 5 is a change.
        boolean merchantChanged = merchant != null && !merchant.getUserId().equals(taskMerchantId == null ? 0 : taskMerchantId);
        if (fleet == null && !merchantChanged) {
            AppUtils.showSnackbar(this, "Please select an agent");
            return;
        }
        if (merchantChanged) {
            // The agent is assigned only from the merchant request's success, so a failed merchant
            // change assigns no agent.
            assignMerchant(merchant, fleet);
        } else {
            // Reaching here means the merchant did not change, so the check above guarantees fleet
            // is not null.
            assignFleet(fleet);
        }
    }

    private void assignMerchant(Merchant merchant, final Fleet fleet) {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("job_id", jobId);
        builder.add("merchant_id", merchant.getUserId());
        ApiClient.getApiService(this).assignMerchantToTask(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(this, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                // fleet is null when only the merchant was changed.
                if (fleet != null) {
                    assignFleet(fleet);
                } else {
                    finishAssigned();
                }
            }
        });
    }

    /**
     * A task that is not single goes with its related tasks (by pickup_delivery_relationship),
     * unless "all related tasks" is unticked; then the picked job alone is assigned.
     */
    private void assignFleet(Fleet fleet) {
        // The related path is used when the job list is hidden, so there is no choice to make, or
        // when "all related" is ticked; a single task or an empty relationship always takes the
        // single-job path.
        boolean related = !isSingleTask && !AppUtils.isNullOrEmpty(relationship)
                && (llRelated.getVisibility() != View.VISIBLE || cbAllRelated.isChecked());
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("fleet_id", fleet.getFleetId());
        builder.add("team_id", teamId);
        // Both endpoints share one callback, so either success closes the screen the same way.
        ApiCallback<BaseResponse> callback = new ApiCallback<BaseResponse>(this, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                finishAssigned();
            }
        };
        if (related) {
            builder.add("pickup_delivery_relationship", relationship);
            ApiClient.getApiService(this).assignAgentToRelatedTask(builder.build().getMap()).enqueue(callback);
        } else {
            // If no related job is picked, or the position is out of range, the task's own jobId
            // is sent.
            boolean jobPicked = selectedJobPosition >= 0 && selectedJobPosition < relatedJobs.size();
            builder.add("job_id", jobPicked ? String.valueOf(relatedJobs.get(selectedJobPosition).getJobId()) : jobId);
            builder.add("logistics_type", logisticsType);
            ApiClient.getApiService(this).assignFleetToTask(builder.build().getMap()).enqueue(callback);
        }
    }

    private void finishAssigned() {
        // RESULT_OK is what the caller checks, under request code 312.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onItemSelected(int adapterType, int position, boolean isSelected) {
        // Only the team list reports here; another team lists its agents.
        if (adapterType == 0) {
            // Unpicking a team sets teamId to 0, and the agents are then searched with no team.
            Integer id = teams.get(position).getTeamId();
            teamId = isSelected && id != null ? id : 0;
            loadFleets();
        }
    }

    @Override
    public void onSelectionChanged(ArrayList<Fleet> fleets) {
        // The parameter shadows the field; only the list is redrawn.
        fleetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMerchantSelected(int selectedMerchantId) {
        // The value is stored as the merchants index that assign reads.
        selectedMerchantPosition = selectedMerchantId;
    }

    @Override
    public int getSelectedPosition() {
        return selectedMerchantPosition;
    }

    @Override
    public void onItemClick(int position, Job job) {
        selectedJobPosition = position;
        jobAdapter.setSelectedPos(position);
        jobAdapter.notifyDataSetChanged();
        // Picking a single job unticks "all related", so assignFleet sends only that job.
        cbAllRelated.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_common_ll_back:
                onBackPressed();
                break;
            case R.id.assign_agent_btn_assign:
                // One tap can start two chained requests, so assign is gated by
                // AppUtils.isMultiClickAllowed.
                if (AppUtils.isMultiClickAllowed()) {
                    assign();
                }
                break;
        }
    }
}
