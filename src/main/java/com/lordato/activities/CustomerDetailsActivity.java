package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordato.adapters.JobPagerAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomerDetails;
import com.lordato.models.CustomersDetailsResponse.CustomerDetailsResponse;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.customertags.CustomerTags;
import com.lordato.models.dashboard.DashboardResponse;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One customer in three tabs: details, the customer's tasks and the map. The profile is fetched
 * first and put in DashboardCache, where the details and map tabs read it; the tasks come from the
 * task view asked for this customer_id. Edit opens EditCustomerActivity (323) with the profile and
 * the account's customer tags. Closing returns is_customer_updated and the list position.
 */
public class CustomerDetailsActivity extends BaseActivity implements View.OnClickListener {

    private int customerId;
    private boolean isCustomerUpdated;
    private CustomerDetailsResponse customerDetailsResponse;
    private TextView tvName;
    private View llEdit;
    private TabLayout tabLayout;
    private ViewPager vpCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail_tabs);
        customerId = getIntent().getIntExtra("customer_id", 0);
        tvName = findViewById(R.id.customer_detail_tabs_tv_name);
        llEdit = findViewById(R.id.customer_detail_tabs_ll_edit);
        tabLayout = findViewById(R.id.customer_detail_tabs_tl);
        vpCustomer = findViewById(R.id.customer_detail_tabs_vp);
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.customer_detail_tabs_ll_back), llEdit);
        loadProfile();
    }

    private void loadProfile() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("customer_id", customerId);
        ApiClient.getApiService(this).viewCustomerProfile(builder.build().getMap()).enqueue(new ApiCallback<CustomerDetailsResponse>(this, true, true) {
            @Override
            public void onSuccess(CustomerDetailsResponse response) {
                // The tabs read entry 0 of the customer details, so an empty answer shows no tabs.
                if (response.getData() == null || AppUtils.isListEmpty(response.getData().getCustDetails())) {
                    AppUtils.showMessage(CustomerDetailsActivity.this, getString(R.string.some_error_occurred), 0);
                    return;
                }
                customerDetailsResponse = response;
                DashboardCache.setCustomerDetailsResponse(response);
                tvName.setText(response.getData().getCustDetails().get(0).getName());
                llEdit.setVisibility(View.VISIBLE);
                loadTasks();
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    /**
     * The customer's task groups, flattened to their jobs for the tasks tab. Without an answer the
     * tab shows no tasks.
     */
    private void loadTasks() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("customer_id", customerId);
        builder.add("get_completed_tasks", 1);
        ApiClient.getApiService(this).getTaskViewWithFleetDetails(builder.build().getMap()).enqueue(new ApiCallback<DashboardResponse>(this, true, true) {
            @Override
            public void onSuccess(DashboardResponse response) {
                ArrayList<Job> jobs = new ArrayList<>();
                if (response.getDashboardData() != null && response.getDashboardData().getTasks() != null) {
                    for (TasksItem tasksItem : response.getDashboardData().getTasks()) {
                        if (tasksItem.getJobs() != null) {
                            jobs.addAll(tasksItem.getJobs());
                        }
                    }
                }
                showTabs(jobs);
            }

            @Override
            public void onFailure(ApiError error) {
                showTabs(new ArrayList<Job>());
            }
        });
    }

    private void showTabs(ArrayList<Job> jobs) {
        vpCustomer.setOffscreenPageLimit(2);
        vpCustomer.setAdapter(new JobPagerAdapter(getSupportFragmentManager(), jobs));
        tabLayout.setupWithViewPager(vpCustomer);
        String[] titles = {"Details", "Tasks", "Map"};
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(titles[i]);
            }
        }
    }

    /**
     * Called by the tasks tab with the number of the customer's jobs.
     */
    public void setTasksCount(int tasksCount) {
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.setText("Tasks (" + tasksCount + ")");
        }
    }

    private void openEditCustomer() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        ApiClient.getApiService(this).getCustomerTags(builder.build().getMap()).enqueue(new ApiCallback<CustomerTags>(this, true, true) {
            @Override
            public void onSuccess(CustomerTags customerTags) {
                CustomerDetails customer = customerDetailsResponse.getData().getCustDetails().get(0);
                Intent intent = new Intent(CustomerDetailsActivity.this, EditCustomerActivity.class);
                intent.putExtra("selected_customer_details", getGson().toJson(customerDetailsResponse));
                intent.putExtra("customer_tags", getGson().toJson(customerTags));
                // A customer who signed up through the sign-up form has a registration status;
                // only such a customer gets the verification tab.
                intent.putExtra("form_customer", Arrays.asList("1", "3", "4", "5", "6").contains(customer.getRegisterationStatus()));
                startActivityForResult(intent, 323);
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 323 && data != null && data.getBooleanExtra("is_customer_edited", false)) {
            isCustomerUpdated = true;
            loadProfile();
        } else if (requestCode == 311) {
            // A task changed on the task details screen.
            loadTasks();
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("is_customer_updated", isCustomerUpdated);
        data.putExtra("position", getIntent().getIntExtra("position", -1));
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_detail_tabs_ll_back:
                onBackPressed();
                break;
            case R.id.customer_detail_tabs_ll_edit:
                openEditCustomer();
                break;
        }
    }
}
