package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordato.adapters.TabPagerAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.listeners.AgentStatusListener;
import com.lordato.models.agentdetails.AgentDetails;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

/**
 * One agent in three tabs: info, the agent's tasks and the map. The details are fetched first and
 * put in DashboardCache, where the tabs read them, so the pager is set only once they arrive.
 * Closing returns is_agent_updated, true after a duty change or a changed task.
 */
public class AgentDetailsActivity extends BaseActivity implements View.OnClickListener, AgentStatusListener {

    private String fleetId;
    private boolean isAgentUpdated;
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
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.agent_detail_tabs_ll_back));
        fetchAgentDetails();
    }

    private void fetchAgentDetails() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("fleet_id", fleetId);
        builder.addOptional("date", getIntent().getStringExtra("selected_date"), false);
        ApiClient.getApiService(this).getAgentDetails(builder.build().getMap()).enqueue(new ApiCallback<AgentDetails>(this, true, true) {
            @Override
            public void onSuccess(AgentDetails agentDetails) {
                // The tabs read entry 0 of the fleet details, so an empty answer shows no tabs.
                if (agentDetails.getData() == null || AppUtils.isListEmpty(agentDetails.getData().getFleetDetails())) {
                    AppUtils.showMessage(AgentDetailsActivity.this, getString(R.string.some_error_occurred), 0);
                    return;
                }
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
        tabLayout.setupWithViewPager(vpAgent);
        String[] titles = {"Info", "Tasks", "Map"};
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(titles[i]);
            }
        }
    }

    /**
     * Called by the tasks tab with the number of the agent's jobs.
     */
    public void setTaskCount(int taskCount) {
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.setText("Tasks (" + taskCount + ")");
        }
    }

    @Override
    public void setStatusUpdating(boolean isUpdating) {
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
        Intent data = new Intent();
        data.putExtra("is_agent_updated", isAgentUpdated);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agent_detail_tabs_ll_back) {
            onBackPressed();
        }
    }
}
