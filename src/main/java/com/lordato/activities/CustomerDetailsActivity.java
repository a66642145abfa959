package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordato.adapters.JobPagerAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.ConfirmDialogHelper;
import com.lordato.helpers.dialogs.ListPickerDialog;
import com.lordato.models.CustomerDetails;
import com.lordato.models.CustomersDetailsResponse.CustomerDetailsResponse;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.customertags.CustomerTags;
import com.lordato.models.dashboard.DashboardResponse;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.PermissionChecker;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One customer in three tabs: details, the customer's tasks and the map. The profile is fetched
 * first and put in DashboardCache, where the details and map tabs read it; the tasks come from the
 * task view asked for this customer_id. Edit opens EditCustomerActivity (323) with the profile and
 * the account's customer tags. With the update right, Edit and (for a customer who signed up through
 * the form) Verify are offered; with the delete right, Delete. Closing returns is_customer_updated
 * and the list position.
 */
public class CustomerDetailsActivity extends BaseActivity implements View.OnClickListener {

    private int customerId;
    private boolean isCustomerUpdated;
    private int tasksCount = -1;
    private CustomerDetailsResponse customerDetailsResponse;
    private TextView tvName;
    private View llEdit;
    private View llVerify;
    private TabLayout tabLayout;
    private ViewPager vpCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail_tabs);
        customerId = getIntent().getIntExtra("customer_id", 0);
        tvName = findViewById(R.id.customer_detail_tabs_tv_name);
        llEdit = findViewById(R.id.customer_detail_tabs_ll_edit);
        llVerify = findViewById(R.id.customer_detail_tabs_ll_verify);
        View llDelete = findViewById(R.id.customer_detail_tabs_ll_delete);
        llDelete.setVisibility(PermissionChecker.canDeleteRule3(this) ? View.VISIBLE : View.GONE);
        tabLayout = findViewById(R.id.customer_detail_tabs_tl);
        vpCustomer = findViewById(R.id.customer_detail_tabs_vp);
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.customer_detail_tabs_ll_back), llEdit, llVerify, llDelete);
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
                boolean canUpdate = PermissionChecker.canUpdateRule3(CustomerDetailsActivity.this);
                llEdit.setVisibility(canUpdate ? View.VISIBLE : View.GONE);
                llVerify.setVisibility(canUpdate && isFormCustomer() ? View.VISIBLE : View.GONE);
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
        // The tasks tab may have reported its count while the pager was being filled.
        String[] titles = {"Details", tasksCount < 0 ? "Tasks" : "Tasks (" + tasksCount + ")", "Map"};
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
        this.tasksCount = tasksCount;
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
                Intent intent = new Intent(CustomerDetailsActivity.this, EditCustomerActivity.class);
                intent.putExtra("selected_customer_details", getGson().toJson(customerDetailsResponse));
                intent.putExtra("customer_tags", getGson().toJson(customerTags));
                // Only a customer who signed up through the sign-up form gets the verification tab.
                intent.putExtra("form_customer", isFormCustomer());
                startActivityForResult(intent, 323);
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    /**
     * A customer who signed up through the sign-up form has a registration status.
     */
    private boolean isFormCustomer() {
        CustomerDetails customer = customerDetailsResponse.getData().getCustDetails().get(0);
        return Arrays.asList("1", "3", "4", "5", "6").contains(customer.getRegisterationStatus());
    }

    /**
     * The sign-up's outcome: verified (1), rejected (5) or asked to resubmit (6).
     */
    private void showVerifyPicker() {
        final String[] statuses = {"1", "5", "6"};
        ArrayList<String> items = new ArrayList<>(Arrays.asList(getString(R.string.verified),
                getString(R.string.rejected), getString(R.string.need_resubmission)));
        ListPickerDialog.create(this).show(getString(R.string.verification_tab_title), items, new ListPickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String item) {
                updateSignupStatus(statuses[position]);
            }
        });
    }

    private void updateSignupStatus(String registrationStatus) {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("vendor_id", customerId);
        builder.add("registration_status", registrationStatus);
        ApiClient.getApiService(this).updateSignupVendorStatus(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(this, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                isCustomerUpdated = true;
                loadProfile();
            }

            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    private void showDeleteConfirmDialog() {
        ConfirmDialogHelper.ConfirmDialogBuilder confirmBuilder = new ConfirmDialogHelper.ConfirmDialogBuilder(this);
        confirmBuilder.setMessage(R.string.delete_customer_confirm_message);
        confirmBuilder.setPositiveText(R.string.confirm);
        confirmBuilder.setNegativeText(R.string.cancel_text);
        confirmBuilder.setCallback(new ConfirmDialogHelper.ConfirmDialogCallback() {
            @Override
            public void onConfirm() {
                deleteCustomer();
            }
        });
        confirmBuilder.build().show();
    }

    private void deleteCustomer() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("customer_id", customerId);
        ApiClient.getApiService(this).deleteCustomer(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(this, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                isCustomerUpdated = true;
                onBackPressed();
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
            case R.id.customer_detail_tabs_ll_verify:
                showVerifyPicker();
                break;
            case R.id.customer_detail_tabs_ll_delete:
                showDeleteConfirmDialog();
                break;
        }
    }
}
