/*
 * onCreate fills the header from the intent extras and starts a single details request, and only a
 * non-empty answer goes on to build the pager. The tasks tab can report its count before or after
 * the pager exists, so the count is held in taskCount and reapplied whenever the tabs are titled.
 * Resend and delete each send the same three parameters (access token, user id and fleet id), and
 * delete runs only from the confirm dialog. isAgentUpdated is only ever set, never cleared, and
 * onBackPressed reads it.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordato.adapters.TabPagerAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.helpers.dialogs.ConfirmDialogHelper;
import com.lordato.listeners.AgentStatusListener;
import com.lordato.models.agentdetails.AgentDetails;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.PermissionChecker;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

/**
 * One agent in three tabs: info, the agent's tasks and the map. The details are fetched first and
 * put in DashboardCache, where the tabs read them, so the pager is set only once they arrive.
 * The header resends the agent's login credentials and, with the delete right, deletes the agent.
 * Closing returns is_agent_updated, true after a duty change, a changed task or a delete.
 */
public class AgentDetailsActivity extends BaseActivity implements View.OnClickListener, AgentStatusListener {

    /**
     * Taken from the intent once, then used as the key of every request and handed to the pager
     * adapter.
     */
    private String fleetId;
    /**
     * Set by a status change, by a task result with code 311 and by a successful delete, and never
     * reset while the screen lives.
     */
    private boolean isAgentUpdated;
    /**
     * -1 means no count has been reported yet, so showTabs titles the tab "Tasks" with no number.
     */
    private int taskCount = -1;
    private TabLayout tabLayout;
    private ViewPager vpAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_detail_tabs);
        fleetId = getIntent().getStringExtra("fleet_id");
        TextView tvName = findViewById(R.id.agent_detail_tabs_tv_name);
        TextView tvLastUpdate = findViewById(R.id.agent_detail_tabs_tv_last_update);
        tvName.setText(getIntent().getStringExtra("agent_name"));
        tvLastUpdate.setText(getIntent().getStringExtra("agent_last_update"));
        tabLayout = findViewById(R.id.agent_detail_tabs_tl);
        vpAgent = findViewById(R.id.agent_detail_tabs_vp);
        View llDelete = findViewById(R.id.agent_detail_tabs_ll_delete);
        // With the row gone, the delete dialog cannot be reached, because onClick only receives
        // clicks from views registered here.
        llDelete.setVisibility(PermissionChecker.canDeleteRule2(this) ? View.VISIBLE : View.GONE);
        // This activity becomes the click listener of all three header rows, and onClick tells
        // them apart by view id.
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.agent_detail_tabs_ll_back),
                findViewById(R.id.agent_detail_tabs_ll_resend), llDelete);
        // The request is sent on every onCreate, including when the activity is recreated.
        fetchAgentDetails();
    }

    private void fetchAgentDetails() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("fleet_id", fleetId);
        // The caller's selected date goes through addOptional, unlike the required fields above
        // it.
        builder.addOptional("date", getIntent().getStringExtra("selected_date"), false);
        ApiClient.getApiService(this).getAgentDetails(builder.build().getMap()).enqueue(new ApiCallback<AgentDetails>(this, true, true) {
            @Override
            public void onSuccess(AgentDetails agentDetails) {
                // The tabs read entry 0 of the fleet details, so an empty answer shows no tabs.
                if (agentDetails.getData() == null || AppUtils.isListEmpty(agentDetails.getData().getFleetDetails())) {
                    AppUtils.showMessage(AgentDetailsActivity.this, getString(R.string.some_error_occurred), 0);
                    return;
                }
                // The cache must be filled before showTabs, because the fragments created by the
                // adapter read the details from it.
                DashboardCache.setAgentDetails(agentDetails);
                showTabs();
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    private void showTabs() {
        // The tasks tab filters the cached dashboard tasks by this fleet id.
        vpAgent.setOffscreenPageLimit(2);
        vpAgent.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fleetId));
        // setupWithViewPager creates one tab per adapter page, and the loop below then replaces
        // their titles.
        tabLayout.setupWithViewPager(vpAgent);
        // The tasks tab may have reported its count while the pager was being filled.
        String[] titles = {"Info", taskCount < 0 ? "Tasks" : "Tasks (" + taskCount + ")", "Map"};
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt returns null for an index past the last tab.
            if (tab != null) {
                tab.setText(titles[i]);
            }
        }
    }

    /**
     * Called by the tasks tab with the number of the agent's jobs.
     */
    public void setTaskCount(int taskCount) {
        // The count is stored even when the tabs are not built yet, so that showTabs can put it in
        // the title later.
        this.taskCount = taskCount;
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.setText("Tasks (" + taskCount + ")");
        }
    }

    private void resendCredentials() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("fleet_id", fleetId);
        ApiClient.getApiService(this).resendAgentCredentials(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(this, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                AlertDialogHelper.AlertDialogBuilder alertBuilder = new AlertDialogHelper.AlertDialogBuilder(AgentDetailsActivity.this);
                alertBuilder.setMessage(getString(R.string.credentials_were_sent_via_sms_and_email));
                alertBuilder.build().show();
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    private void showDeleteConfirmDialog() {
        ConfirmDialogHelper.ConfirmDialogBuilder confirmBuilder = new ConfirmDialogHelper.ConfirmDialogBuilder(this);
        confirmBuilder.setMessage(R.string.delete_agent_confirm_message);
        confirmBuilder.setPositiveText(R.string.confirm);
        confirmBuilder.setNegativeText(R.string.cancel_text);
        confirmBuilder.setCallback(new ConfirmDialogHelper.ConfirmDialogCallback() {
            @Override
            public void onConfirm() {
                deleteAgent();
            }
        });
        confirmBuilder.build().show();
    }

    private void deleteAgent() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("fleet_id", fleetId);
        ApiClient.getApiService(this).deleteAgent(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(this, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                // This must be set before onBackPressed, which copies it into the result.
                isAgentUpdated = true;
                // onBackPressed is used instead of finish so that the result intent is set on the
                // way out.
                onBackPressed();
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    @Override
    public void setStatusUpdating(boolean isUpdating) {
        // Any status report counts as a change, whatever the value of isUpdating.
        isAgentUpdated = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 311 is the task details screen opened from the tasks tab.
        if (requestCode == 311 && resultCode == RESULT_OK) {
            isAgentUpdated = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is RESULT_OK even when nothing changed, so the caller must read the extra to
        // know whether anything did.
        Intent data = new Intent();
        data.putExtra("is_agent_updated", isAgentUpdated);
        setResult(RESULT_OK, data);
        // setResult comes before super, which closes the screen, so the caller receives the flag.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_detail_tabs_ll_back:
                onBackPressed();
                break;
            case R.id.agent_detail_tabs_ll_resend:
                resendCredentials();
                break;
            case R.id.agent_detail_tabs_ll_delete:
                showDeleteConfirmDialog();
                break;
        }
    }
}
