/*
 * Shows one task in a tabbed pager and offers edit, status change, duplicate and delete. The
 * profile arrives either whole from a scan extra or through loadProfile. showProfile stores it in
 * DashboardCache before building the pager, and duplicateTask later reads the same cache. Each
 * successful change calls setResult(RESULT_OK) first, so the caller sees it however the screen is
 * then closed. Status changes and edits reload the profile; a delete finishes the screen. Edit is
 * hidden by permission or by the disable_edit_task extra, and the More menu hides each action its
 * permission check refuses.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordato.adapters.DashboardPagerAdapter;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.enums.TeamType;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.ConfirmDialogHelper;
import com.lordato.helpers.dialogs.ListPickerDialog;
import com.lordato.models.taskProfile.Data;
import com.lordato.models.taskProfile.TaskProfile;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.PermissionChecker;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one task in four tabs (details, client, history, summary). The task profile is loaded by
 * its "job_id" extra, or comes whole as "barcode_task_details" from a scan, and is cached in
 * DashboardCache, where the tab fragments read it. "More" changes the status, duplicates or
 * deletes the task. A change made here returns RESULT_OK, so the caller reloads its list.
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels applied to the pager's tabs by position.
     */
    private static final String[] TAB_TITLES = {"Details", "Client", "History", "Summary"};
    /**
     * Request code for EditTaskActivity; onActivityResult reloads on an OK from it.
     */
    private static final int REQUEST_EDIT_TASK = 313;
    /**
     * Order matters: pickStatus lists the names in this order and maps the picked position back to
     * an entry here, e.g. position 2 sends SUCCESSFUL's code.
     */
    private static final TaskStatusDisplay[] STATUSES = {TaskStatusDisplay.STARTED, TaskStatusDisplay.ARRIVED,
            TaskStatusDisplay.SUCCESSFUL, TaskStatusDisplay.FAILED, TaskStatusDisplay.CANCELED};

    /**
     * Set in onCreate, from the scanned profile's first job or from the job_id extra; every
     * request and the heading use it.
     */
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
        TextView tvMore = findViewById(R.id.task_profile_tv_more);
        tabLayout = findViewById(R.id.task_profile_tl_tabs);
        vpTabs = findViewById(R.id.task_profile_vp_tabs);
        // A limit equal to the tab count keeps every tab alive once it has been created while the
        // user swipes.
        vpTabs.setOffscreenPageLimit(TAB_TITLES.length);
        AppUtils.setAllOnClickListeners(this, llBack, tvEdit, tvMore);

        // Edit needs both the permission and the absence of disable_edit_task; the extra can hide
        // the button but never grant it.
        boolean canEdit = PermissionChecker.canEditTask(this)
                && !getIntent().getBooleanExtra("disable_edit_task", false);
        tvEdit.setVisibility(canEdit ? View.VISIBLE : View.GONE);

        TaskProfile scanned = getIntent().getParcelableExtra("barcode_task_details");
        // A scanned profile with no jobs falls back to loading by job_id.
        if (scanned != null && !AppUtils.isListEmpty(scanned.getData())) {
            // The id comes from the first job, e.g. job id 4521 becomes "4521".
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
                        // An empty profile only shows a snackbar; the pager keeps what it showed
                        // before, or stays empty on the first load.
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
        // formatDisplayId only shapes the text in the header; requests still send the raw jobId.
        tvHeading.setText("Task " + AppUtils.formatDisplayId(jobId));
        // A new adapter is set on every call, including the reloads after a status change or an
        // edit.
        vpTabs.setAdapter(new DashboardPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(vpTabs);
        // Bounded by both counts, so a difference between the adapter's page count and TAB_TITLES
        // neither throws nor labels a missing tab.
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
                // When isMultiClickAllowed returns false, this tap is ignored and the edit screen
                // is not opened.
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("job_id", jobId);
                ActivityNavigator.startForResult(this, EditTaskActivity.class, REQUEST_EDIT_TASK, bundle);
                break;
            case R.id.task_profile_tv_more:
                showActions(view);
                break;
        }
    }

    private void showActions(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.menu_task_details, popup.getMenu());
        Menu menu = popup.getMenu();
        // Each entry is visible only with its permission, so a hidden action cannot be chosen and
        // the handlers below do not check again.
        menu.findItem(R.id.task_details_change_status).setVisible(PermissionChecker.canEditTask(this));
        menu.findItem(R.id.task_details_duplicate).setVisible(PermissionChecker.canCreateTask(this));
        menu.findItem(R.id.task_details_delete).setVisible(PermissionChecker.canDeleteRule1(this));
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.task_details_change_status:
                    pickStatus();
                    break;
                case R.id.task_details_duplicate:
                    duplicateTask();
                    break;
                case R.id.task_details_delete:
                    new ConfirmDialogHelper.ConfirmDialogBuilder(this)
                            .setMessage("Are you sure you want to delete this task?")
                            .setCallback(new ConfirmDialogHelper.ConfirmDialogCallback() {
                                @Override
                                public void onConfirm() {
                                    deleteTask();
                                }
                            }).build().show();
                    break;
            }
            // Returning true marks every click as handled, including ones not matched above.
            return true;
        });
        popup.show();
    }

    /**
     * Shared by the status change and delete; each call makes a new builder, so parameters never
     * carry over between requests.
     */
    private RequestParams.RequestParamsBuilder taskParams() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("job_id", jobId);
        return builder;
    }

    private void pickStatus() {
        ArrayList<String> names = new ArrayList<>();
        for (TaskStatusDisplay status : STATUSES) {
            names.add(getString(status.textResId));
        }
        ListPickerDialog.create(this).show("Change status", names, (position, item) -> {
            RequestParams.RequestParamsBuilder builder = taskParams();
            // position indexes STATUSES directly; this holds because the names were built from it
            // in the same order.
            builder.add("job_status", STATUSES[position].code);
            ApiClient.getApiService(this).updateTaskStatus(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(this, true) {
                @Override
                public void onSuccess(BaseResponse response) {
                    // The result is set before reloading, so the caller learns of the status
                    // change even if the reload fails.
                    setResult(RESULT_OK);
                    loadProfile();
                }
            });
        });
    }

    private void deleteTask() {
        ApiClient.getApiService(this).deleteTask(taskParams().build().getMap()).enqueue(new ApiCallback<BaseResponse>(this, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                // Finishing right after the delete keeps a removed task off the screen, and the OK
                // result tells the caller to reload.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Creates the task again from the cached profile's jobs, as the create screen sends a task:
     * pickups (job type 0) and deliveries as JSON arrays of points, with the layout type and team.
     */
    private void duplicateTask() {
        // Both arrays are sent even when empty, as "[]", with has_pickup or has_delivery then set
        // to 0.
        JsonArray pickups = new JsonArray(), deliveries = new JsonArray();
        // These defaults stay when no job has type 2 or 3; teamId 0 is sent if the profile has no
        // jobs.
        int layoutType = TeamType.PICKUP_AND_DELIVERY.code, teamId = 0;
        // Reads the profile that showProfile stored, so the cache must still hold this task.
        for (Data job : DashboardCache.getTaskProfile(this).getData()) {
            JsonObject point = new JsonObject();
            point.addProperty("name", job.getCustomerUsername());
            point.addProperty("phone", job.getCustomerPhone());
            point.addProperty("email", job.getCustomerEmail());
            point.addProperty("address", job.getJobAddress());
            point.addProperty("latitude", job.getLatitude());
            point.addProperty("longitude", job.getLongitude());
            // For a type 1 job, start_time and end_time are both the delivery time; other types
            // start at their pickup time.
            point.addProperty("start_time", job.getJobType() == 1 ? job.getJobDeliveryDatetime() : job.getJobPickupDatetime());
            point.addProperty("end_time", job.getJobDeliveryDatetime());
            point.addProperty("description", job.getJobDescription());
            point.addProperty("order_id", job.getOrderId());
            (job.getJobType() == 0 ? pickups : deliveries).add(point);
            // Type 0 went to pickups and every other type to deliveries; a later job of type 2 or
            // 3 overrides the layout an earlier one set, so the last such job decides it.
            if (job.getJobType() == 2) {
                layoutType = TeamType.FIELD_WORKFORCE.code;
            } else if (job.getJobType() == 3) {
                layoutType = TeamType.APPOINTMENT.code;
            }
            // Each job overwrites teamId, so the last job's team is sent.
            teamId = job.getTeamId();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppSettings.getAccessToken(this));
        params.put("user_id", AppSettings.getUserData(this).getData().getUserId());
        params.put("layout_type", layoutType);
        params.put("team_id", teamId);
        // Example: one pickup and two deliveries give has_pickup 1, has_delivery 1, and two points
        // in the deliveries string.
        params.put("has_pickup", pickups.size() == 0 ? 0 : 1);
        params.put("has_delivery", deliveries.size() == 0 ? 0 : 1);
        params.put("pickups", pickups.toString());
        params.put("deliveries", deliveries.toString());
        ApiClient.getApiService(this).createDuplicateTask(params).enqueue(new ApiCallback<UserData>(this, true) {
            @Override
            public void onSuccess(UserData response) {
                // The screen stays on the original task; only the result and a snackbar report the
                // copy.
                setResult(RESULT_OK);
                AppUtils.showSnackbar(TaskDetailsActivity.this, "Task duplicated");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the edit screen is passed on to the caller, and the profile is reloaded to
        // show the edits.
        if (requestCode == REQUEST_EDIT_TASK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadProfile();
        }
    }
}
