package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordato.adapters.DashboardPagerAdapter;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.models.taskProfile.TaskProfile;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.PermissionChecker;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

/**
 * Shows one task in four tabs (details, client, history, summary). The task profile is loaded by
 * its "job_id" extra, or comes whole as "barcode_task_details" from a scan, and is cached in
 * DashboardCache, where the tab fragments read it. An edit made here returns RESULT_OK, so the
 * caller reloads its list.
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] TAB_TITLES = {"Details", "Client", "History", "Summary"};
    private static final int REQUEST_EDIT_TASK = 313;

    private String jobId;
    private TextView tvHeading;
    private TabLayout tabLayout;
    private ViewPager vpTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_profile);
        LinearLayout llBack = findViewById(R.id.header_common_ll_back);
        tvHeading = findViewById(R.id.header_common_tv_heading);
        TextView tvEdit = findViewById(R.id.task_profile_tv_edit);
        tabLayout = findViewById(R.id.task_profile_tl_tabs);
        vpTabs = findViewById(R.id.task_profile_vp_tabs);
        vpTabs.setOffscreenPageLimit(TAB_TITLES.length);
        AppUtils.setAllOnClickListeners(this, llBack, tvEdit);

        boolean canEdit = PermissionChecker.canEditTask(this)
                && !getIntent().getBooleanExtra("disable_edit_task", false);
        tvEdit.setVisibility(canEdit ? View.VISIBLE : View.GONE);

        TaskProfile scanned = getIntent().getParcelableExtra("barcode_task_details");
        if (scanned != null && !AppUtils.isListEmpty(scanned.getData())) {
            jobId = String.valueOf(scanned.getData().get(0).getJobId());
            showProfile(scanned);
        } else {
            jobId = getIntent().getStringExtra("job_id");
            loadProfile();
        }
    }

    private void loadProfile() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("job_id", jobId);
        ApiClient.getApiService(this).viewTaskProfile(builder.build().getMap())
                .enqueue(new ApiCallback<TaskProfile>(this, true) {
                    @Override
                    public void onSuccess(TaskProfile response) {
                        if (AppUtils.isListEmpty(response.getData())) {
                            AppUtils.showSnackbar(TaskDetailsActivity.this, getString(R.string.no_data_found));
                        } else {
                            showProfile(response);
                        }
                    }
                });
    }

    /**
     * The profile is cached before the pager is built, because each tab reads it when its view
     * is created.
     */
    private void showProfile(TaskProfile profile) {
        DashboardCache.setTaskProfile(profile);
        tvHeading.setText("Task " + AppUtils.formatDisplayId(jobId));
        vpTabs.setAdapter(new DashboardPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(vpTabs);
        for (int i = 0; i < TAB_TITLES.length && i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(TAB_TITLES[i]);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_common_ll_back:
                onBackPressed();
                break;
            case R.id.task_profile_tv_edit:
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("job_id", jobId);
                ActivityNavigator.startForResult(this, EditTaskActivity.class, REQUEST_EDIT_TASK, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_TASK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadProfile();
        }
    }
}
