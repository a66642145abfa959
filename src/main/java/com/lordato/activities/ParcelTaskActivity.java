/*
 * Loads the tasks of one parcel for one day, completed ones included, and tracks the ticked rows
 * in selectedTaskIds. setTaskSelected maintains that list, and every reload empties it. The add
 * control shows only while at least one id is ticked. It asks for a consignment id, sends all
 * ticked ids in one request, reports any refused ids and reloads. isChanged records that something
 * changed, and onBackPressed turns it into RESULT_OK.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.adapters.TaskListAdapter2;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.helpers.dialogs.TextInputDialog;
import com.lordato.models.dashboard.DashboardResponse;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.models.parcel.addtasktocosingnment.ParcelTaskData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The tasks of one parcel on the given date. Ticked tasks can be added to a consignment whose id
 * the user types; tasks the server refuses are listed. After any change (tasks added, or a result
 * from task details or agent assignment) the list reloads and closing returns RESULT_OK.
 */
public class ParcelTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ids of ticked rows in tick order, without duplicates; whether it is empty decides if the add
     * control shows.
     */
    private final ArrayList<String> selectedTaskIds = new ArrayList<>();
    private String parcelId;
    private Date selectedDate;
    /**
     * Set by any successful change and never cleared, so once it is true every exit through
     * onBackPressed returns RESULT_OK.
     */
    private boolean isChanged;
    private TaskListAdapter2 tasksAdapter;
    private TextView tvNoData;
    private View llAddToConsignment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_task_list);
        parcelId = getIntent().getStringExtra("parcel_id");
        selectedDate = (Date) getIntent().getSerializableExtra("date");
        if (selectedDate == null) {
            // Defaults to the current moment when no date is passed.
            selectedDate = Calendar.getInstance().getTime();
        }
        tvNoData = findViewById(R.id.parcel_task_list_tv_no_data);
        llAddToConsignment = findViewById(R.id.parcel_task_list_ll_add);
        RecyclerView rvTasks = findViewById(R.id.parcel_task_list_rv);
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        tasksAdapter = new TaskListAdapter2(this, new ArrayList<TasksItem>());
        rvTasks.setAdapter(tasksAdapter);
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.parcel_task_list_ll_back), llAddToConsignment);
        loadTasks();
    }

    private void loadTasks() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("parcel_id", parcelId);
        builder.add("date", AppUtils.formatIsoDate(selectedDate));
        // Both flags are sent as 1 on every load, so completed tasks come back along with the
        // rest.
        builder.add("isParcel", 1);
        builder.add("get_completed_tasks", 1);
        ApiClient.getApiService(this).getTaskViewWithFleetDetails(builder.build().getMap()).enqueue(new ApiCallback<DashboardResponse>(this, true, true) {
            @Override
            public void onSuccess(DashboardResponse response) {
                // A null at either level of the response becomes an empty list, so showTasks
                // always gets a list.
                showTasks(response.getDashboardData() != null && response.getDashboardData().getTasks() != null
                        ? response.getDashboardData().getTasks() : new ArrayList<TasksItem>());
            }

            @Override
            public void onFailure(ApiError error) {
                showTasks(new ArrayList<TasksItem>());
            }
        });
    }

    private void showTasks(ArrayList<TasksItem> tasks) {
        // The rows are rebound unticked, so the selection starts again.
        selectedTaskIds.clear();
        // Hidden together with clearing the ids, so the control never shows with nothing selected.
        llAddToConsignment.setVisibility(View.GONE);
        tasksAdapter.replaceTasks(tasks);
        tvNoData.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the rows' check boxes with the task id.
     */
    public void setTaskSelected(boolean isSelected, String taskId) {
        if (isSelected) {
            // The contains check stops a re-ticked row from adding its id twice, which would send
            // it twice in task_ids.
            if (!selectedTaskIds.contains(taskId)) {
                selectedTaskIds.add(taskId);
            }
        } else {
            // Removing an id that is not in the list changes nothing, so an untick for a row that
            // was never ticked has no effect.
            selectedTaskIds.remove(taskId);
        }
        // Visibility follows the count: the first tick shows the control, and removing the last id
        // hides it.
        llAddToConsignment.setVisibility(selectedTaskIds.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * task_ids go as one bracketed string, e.g. "[101, 102]".
     */
    private void addTasksToConsignment(String consignmentId) {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("consignment_id", consignmentId);
        // The order is the order of ticking, e.g. ticking 102 and then 101 sends [102, 101].
        builder.add("task_ids", Arrays.toString(selectedTaskIds.toArray(new String[0])));
        ApiClient.getApiService(this).addConsignmentTask(builder.build().getMap()).enqueue(new ApiCallback<ParcelTaskData>(this, true, true) {
            @Override
            public void onSuccess(ParcelTaskData response) {
                // Marked as changed even when some tasks were refused, because the request itself
                // succeeded.
                isChanged = true;
                if (response.getData() != null && !AppUtils.isListEmpty(response.getData().getInvalidtasks())) {
                    StringBuilder message = new StringBuilder(getString(R.string.add_task_to_consignment_error)).append("<br/><br/>");
                    for (int i = 0; i < response.getData().getInvalidtasks().size(); i++) {
                        // Refused ids follow the error text and two HTML line breaks, joined by a
                        // comma and a space; e.g. refused ids 7 and 9 end the message with "7, 9".
                        message.append(i == 0 ? "" : ", ").append(response.getData().getInvalidtasks().get(i));
                    }
                    AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(ParcelTaskActivity.this);
                    dialogBuilder.setMessage(message.toString());
                    // Start gravity aligns the multi-line message to the reading start instead of
                    // the default.
                    dialogBuilder.setGravity(Gravity.START);
                    dialogBuilder.build().show();
                } else {
                    AppUtils.showMessage(ParcelTaskActivity.this, getString(R.string.task_added_in_consignment), 1);
                }
                // Reloading clears the selection through showTasks, so the sent tasks are no
                // longer ticked.
                loadTasks();
            }

            // On failure nothing changes here: the ticks stay and isChanged is not set, so the
            // user can try again.
            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 311 is task details and 312 agent assignment, both opened from the rows.
        if ((requestCode == 311 || requestCode == 312) && resultCode == RESULT_OK) {
            isChanged = true;
            loadTasks();
        }
    }

    @Override
    public void onBackPressed() {
        if (isChanged) {
            // Set before super.onBackPressed, because that finishes the activity and the result
            // must already be in place.
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parcel_task_list_ll_back:
                onBackPressed();
                break;
            case R.id.parcel_task_list_ll_add:
                TextInputDialog.getInstance(this).show(new TextInputDialog.TextInputListener() {
                    @Override
                    public void onTextEntered(String consignmentId) {
                        // Checked again when the text arrives, so an empty task_ids is never sent
                        // if the selection was emptied in the meantime.
                        if (!selectedTaskIds.isEmpty()) {
                            addTasksToConsignment(consignmentId);
                        }
                    }
                });
                break;
        }
    }
}
