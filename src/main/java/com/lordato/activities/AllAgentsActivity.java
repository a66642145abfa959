package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lordato.helpers.AppUtils;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.prefs.DashboardCache;
import com.lordato.settings.AgentsListFragment;
import com.wewe.manager.R;

/**
 * All agents by status (online, busy, offline) in AgentsListFragment, optionally of one merchant.
 * Opened from the home counter (with selected_date) it lists the agents of the home dashboard.
 * Opened for a merchant without a date (merchant details), it loads that merchant's agents; the
 * home dashboard is kept aside meanwhile and put back when the screen closes. Closing returns
 * is_agent_updated.
 */
public class AllAgentsActivity extends BaseActivity implements View.OnClickListener {

    private AgentsListFragment agentsListFragment;
    private Merchant merchant;
    private String selectedDate;
    private DashboardData homeDashboard;
    private boolean keepsHomeDashboard;
    private boolean isAgentUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_agents_host);
        merchant = getIntent().getParcelableExtra("merchant_id");
        selectedDate = getIntent().getStringExtra("selected_date");
        if (selectedDate == null && merchant != null) {
            homeDashboard = DashboardCache.getDashboardData();
            keepsHomeDashboard = true;
            // With nothing cached, the list fetches the merchant's own agents.
            DashboardCache.setDashboardData(null);
        }
        EditText etSearch = findViewById(R.id.all_agents_host_et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list can only be searched once its agents are loaded.
                if (DashboardCache.getDashboardData() != null) {
                    agentsListFragment.onSearch(s.toString(), false);
                }
            }
        });
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.all_agents_host_ll_back));
        showAgents();
    }

    private void showAgents() {
        agentsListFragment = AgentsListFragment.newInstance(selectedDate);
        agentsListFragment.getArguments().putParcelable("merchant_id", merchant);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.all_agents_host_fl_list, agentsListFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 315 is the agent details screen. A changed agent reloads the list from the server.
        if (requestCode == 315 && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("is_agent_updated", false)) {
            isAgentUpdated = true;
            DashboardCache.setDashboardData(null);
            showAgents();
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
    protected void onDestroy() {
        if (keepsHomeDashboard) {
            DashboardCache.setDashboardData(homeDashboard);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_agents_host_ll_back) {
            onBackPressed();
        }
    }
}
