/*
 * Shows the tasks of one consignment for a chosen date, fetched from the server, with a date
 * picker, swipe-to-refresh and an options menu. onCreate reads the consignment id, date, job
 * status and display flags from the intent extras, sets up the views, then calls fetchTasks. Every
 * reload goes through fetchTasks, which skips when isApiHitInProgress is set; the delete and
 * remove requests also set that flag. Task ids ticked via setOrderSelected collect in
 * selectedConsignmentOrders. That list drives the options icon and the remove item of the menu,
 * whose confirm dialogs lead to removing those tasks or deleting the whole consignment.
 */
package com.lordato.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordato.adapters.TaskListAdapter2;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.dialogs.ConfirmDialogHelper;
import com.lordato.helpers.dialogs.DatePickerFragment;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.models.dashboard.DashboardResponse;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Class which represent Consignment Activity of app
 */

public class ConsignmentTasksActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener{

    /**
     * Used as the tag of the date picker fragment when it is shown.
     */
    private static final String TAG = ConsignmentTasksActivity.class.getName();
    /**
     * Replaced by the tasks of each successful response, and by an empty list on failure.
     * updateTaskList renders whatever it holds.
     */
    private ArrayList<TasksItem> tasksList;
    private TextView tvDate, tvMonth;
    /**
     * Set from the intent extra when present, otherwise to the current time in onCreate. Changed
     * later only by onDateSet.
     */
    private Date mSelectedDate = null;
    private UserData mUserData;
    private RecyclerView rvTasks;
    private RelativeLayout rlNoData;
    private TextView tvNoData;
    private TaskListAdapter2 mTasksAdapter;
    private LinearLayout llDate,all_tasks_ll_options;
    /**
     * True while a fetch, delete or remove request is pending. fetchTasks returns early while it
     * is set, and every callback shown clears it.
     */
    private boolean isApiHitInProgress;
    private DashboardData dashboardData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Ids of tasks currently ticked, added and removed by setOrderSelected. Sent whole to the
     * remove request, and cleared after a successful removal.
     */
    private ArrayList<String> selectedConsignmentOrders = new ArrayList<>();
    private String consignment_id;
    /**
     * Compared with TaskStatusDisplay.SUCCESSFUL.code to hide the options icon. It stays 0 when no
     * extras were passed.
     */
    private int consignmentJobStatus;
    /**
     * When showAssignButton is true, the delete-consignment menu item is shown and selection
     * changes no longer toggle the options icon.
     */
    private boolean created_by_manager,showAssignButton;
    /**
     * Always this activity; showTaskMenu casts it back to ConsignmentTasksActivity for the dialog
     * builders.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignment_tasks);
        mContext = ConsignmentTasksActivity.this;
        mUserData = AppSettings.getUserData(this);
        // Without extras the fields keep their Java defaults: a null id, false flags and a 0
        // status.
        if (getIntent().getExtras()!=null) {
            consignment_id = getIntent().getExtras().getString("consignment_id");
            created_by_manager = getIntent().getExtras().getBoolean("consignment_created_by_manager",false);
            // The date extra is expected to be a serialized Date, since it is cast directly to
            // one.
            mSelectedDate = (Date) getIntent().getExtras().getSerializable("date");
            consignmentJobStatus = getIntent().getExtras().getInt("job_status");
            showAssignButton = getIntent().getExtras().getBoolean("show_assign_button");
        }
        initViews();
        // At start no task is selected, so with the assign button hidden the options icon begins
        // INVISIBLE. Ticking a task later shows it through setOrderSelected.
        if (!showAssignButton) {
            all_tasks_ll_options.setVisibility(selectedConsignmentOrders.size()>0?View.VISIBLE:View.INVISIBLE);
        }
        // A successful job hides the options icon whatever the other flags say. This check runs
        // after the one above, so it wins.
        if(consignmentJobStatus == TaskStatusDisplay.SUCCESSFUL.code){
            all_tasks_ll_options.setVisibility(View.INVISIBLE);
        }
        // Defaults to now before updateDateDisplay and fetchTasks, both of which read
        // mSelectedDate.
        if (mSelectedDate == null) {
            mSelectedDate = Calendar.getInstance().getTime();
        }
        updateDateDisplay(mSelectedDate);

        fetchTasks();
    }

    /**
     * Loads the tasks for mSelectedDate and this consignment, then hands the result to
     * updateTaskList. A call made while another request is pending is dropped, not queued.
     */
    private void fetchTasks() {
        if (isApiHitInProgress) {
            return;
        }
        // The date is sent as formatted by AppUtils.formatIsoDate from the selected Date.
        String date = AppUtils.formatIsoDate(mSelectedDate);

        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(ConsignmentTasksActivity.this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("consignment_id", consignment_id);
        builder.add("team_id", 0);
        builder.add("date", date);
        builder.add("get_completed_tasks", 1);
        RequestParams requestParams = builder.build();
        final LinkedHashMap<String, String> requestParamsMap = requestParams.getMap();
        // Set just before enqueueing; the success and failure callbacks each clear it.
        isApiHitInProgress = true;
        ApiClient.getApiService(ConsignmentTasksActivity.this).getTaskViewWithFleetDetails
                (requestParamsMap).enqueue(new ApiCallback<DashboardResponse>(ConsignmentTasksActivity.this, true,false) {
            @Override
            public void onFailure(ApiError error) {
                // On failure the refresh spinner stops, and the list is emptied so the no-data
                // view appears instead of stale rows.
                swipeRefreshLayout.setRefreshing(false);
                isApiHitInProgress = false;
                tasksList = new ArrayList<>();
                updateTaskList();
            }

            @Override
            public void onSuccess(DashboardResponse dashboardResponse) {
                isApiHitInProgress = false;
                swipeRefreshLayout.setRefreshing(false);
                // The response data is also kept in dashboardData, and tasksList takes its task
                // list.
                dashboardData = dashboardResponse.getDashboardData();
                tasksList=dashboardData.getTasks();
                updateTaskList();
            }
        });
    }

    private void initViews() {
        llDate = findViewById(R.id.frag_dashboard_ll_date);
        tvDate = findViewById(R.id.frag_dashboard_tv_date);
        tvMonth = findViewById(R.id.frag_dashboard_tv_month);
        swipeRefreshLayout = findViewById(R.id.frag_dashboard_srl_main);
        all_tasks_ll_options = findViewById(R.id.all_tasks_ll_options);
        tvNoData = findViewById(R.id.frag_tasks_list_tv_no_data);
        rlNoData = findViewById(R.id.frag_tasks_list_rl_no_data);
        rvTasks = findViewById(R.id.frag_tasks_list_rv);
        LinearLayout llBack = findViewById(R.id.frag_dashboard_rl_back);

        AppUtils.setAllOnClickListeners(this, llBack, llDate,all_tasks_ll_options);
        rvTasks.setItemAnimator(new DefaultItemAnimator());
        rvTasks.setLayoutManager(new LinearLayoutManager(mContext));

        // Pull-to-refresh is then gated by scroll position, so a downward drag in the middle of
        // the list scrolls the list rather than refreshing.
        if (swipeRefreshLayout != null) {
            rvTasks.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // checking the first visible item position for recyclerView
                    if (rvTasks.getChildAt(0) != null && !DashboardCache.isRefreshDisabled()) {
                        swipeRefreshLayout.setEnabled(rvTasks.getChildAt(0).getTop() == 0);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes through fetchTasks, so a pull made while a request is pending sends nothing
                // new.
                fetchTasks();
            }
        });
    }

    private void showDatePicker() {
        // FragmentManager throws IllegalStateException when asked to show a fragment after the
        // activity's state was saved. That case is caught and logged here.
        try {
            AppUtils.hideKeyboardForView(ConsignmentTasksActivity.this, llDate);
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setOnDateSetListener(ConsignmentTasksActivity.this);
            newFragment.setPositiveButtonText(getString(R.string.date_time_picker_positive_button));
            newFragment.setNegativeButtonText(getString(R.string.date_time_picker_negative_button));
            // Preselects the current date in the picker when one is set.
            if (mSelectedDate != null) {
                newFragment.setSelectedDate(mSelectedDate);
            }
            newFragment.show(getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter on the first non-empty result and afterwards only replaces its tasks. An
     * empty or failed result still goes to an existing adapter, so old rows are cleared before the
     * no-data message is shown.
     */
    private void updateTaskList() {
        if (AppUtils.hasItems(tasksList)){
            if (mTasksAdapter == null) {
                mTasksAdapter = new TaskListAdapter2(mContext, tasksList);
                rvTasks.setAdapter(mTasksAdapter);
            }
            else {
                mTasksAdapter.replaceTasks(tasksList);
            }
            rlNoData.setVisibility(View.GONE);
            rvTasks.setVisibility(View.VISIBLE);
        }
        else {
            if (mTasksAdapter != null) {
                mTasksAdapter.replaceTasks(tasksList);
            }

            // If list is empty
            tvNoData.setText(TextFormatter.getStyledText(mContext, getString(R.string.no_tasks), false, true));
            rlNoData.setVisibility(View.VISIBLE);
            rvTasks.setVisibility(View.GONE);
        }
    }
    private void updateDateDisplay(Date date) {
        // Both parts use the stored locale. For example, day five gives "05", and the month name
        // comes out as its short form, upper-cased in the next lines.
        String day = DateUtils.getInstance().formatDate(date, "dd", AppSettings.getLocale(ConsignmentTasksActivity.this));
        String month = DateUtils.getInstance().formatDate(date, "MMM", AppSettings.getLocale(ConsignmentTasksActivity.this));
        tvDate.setText(day);
        tvMonth.setText(month.toUpperCase());
    }

    private void showTaskMenu(View view) {
        // The popup is anchored to the tapped options view and styled with appPopupMenu.
        PopupMenu popupMenu = new PopupMenu(ConsignmentTasksActivity.this, view, 0, 0, R.style.appPopupMenu);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.consignment_task_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()){
                    case R.id.remove_task:
                        String msg = mContext.getString(R.string.sure_to_remove_task);
                        ConfirmDialogHelper.ConfirmDialogBuilder confirmEmergencyBuilder = new ConfirmDialogHelper.ConfirmDialogBuilder((ConsignmentTasksActivity)mContext);
                        confirmEmergencyBuilder.setMessage(msg);
                        confirmEmergencyBuilder.setCallback(new ConfirmDialogHelper.ConfirmDialogCallback() {
                            @Override
                            public void onConfirm() {
                                // The array is sized to the selection, so toArray fills it in
                                // place and it holds every selected id in the order they were
                                // ticked.
                                String[] taskIdsArray = new String[selectedConsignmentOrders.size()];
                                removeTasksFromConsignment(consignment_id,selectedConsignmentOrders.toArray(taskIdsArray));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        ConfirmDialogHelper confirmEmergencyDialog = confirmEmergencyBuilder.build();
                        confirmEmergencyDialog.show();
                        break;

                    case R.id.delete_consignment:
                        String deleteConsignmentMsg = mContext.getString(R.string.sure_to_delete_add_task_point);
                        ConfirmDialogHelper.ConfirmDialogBuilder deleteConsignmentBuilder = new ConfirmDialogHelper.ConfirmDialogBuilder((ConsignmentTasksActivity)mContext);
                        deleteConsignmentBuilder.setMessage(deleteConsignmentMsg);
                        deleteConsignmentBuilder.setCallback(new ConfirmDialogHelper.ConfirmDialogCallback() {
                            @Override
                            public void onConfirm() {
                                // Deletion runs only after the user confirms. Cancelling does
                                // nothing in either dialog.
                                deleteConsignment(consignment_id);

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        ConfirmDialogHelper deleteConsignmentDialog = deleteConsignmentBuilder.build();
                        deleteConsignmentDialog.show();
                        break;

                }
                // Returning false reports the click as not consumed. The chosen action has already
                // started through the dialog at this point.
                return false;
            }
        });
        // Remove is offered only when at least one task is ticked, and delete only when
        // showAssignButton was passed as true.
        popupMenu.getMenu().findItem(R.id.remove_task).setVisible(selectedConsignmentOrders.size()>0);
        popupMenu.getMenu().findItem(R.id.delete_consignment).setVisible(showAssignButton);
        popupMenu.show();
    }

    private void deleteConsignment(String consignment_id) {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(ConsignmentTasksActivity.this));
        builder.add("user_id", mUserData.getData().getUserId());
        // The consignment is deleted by sending is_deleted as 1 together with its id.
        builder.add("is_deleted", 1);
        builder.add("consignment_id", consignment_id);
        RequestParams requestParams = builder.build();
        final LinkedHashMap<String, String> requestParamsMap = requestParams.getMap();
        isApiHitInProgress = true;
        ApiClient.getApiService(ConsignmentTasksActivity.this).deleteConsignment
                (requestParamsMap).enqueue(new ApiCallback<BaseResponse>(ConsignmentTasksActivity.this, true,true) {
            @Override
            public void onFailure(ApiError error) {
                isApiHitInProgress = false;
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                isApiHitInProgress = false;
                // Tells the calling screen through the result extras that the consignment was
                // deleted, then leaves this screen.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_deleted_consignment", true);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK,intent);
                ActivityNavigator.goBack(ConsignmentTasksActivity.this);
            }
        });
    }

    private void removeTasksFromConsignment(String consignment_id, String[] toString) {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(ConsignmentTasksActivity.this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("consignment_id", consignment_id);
        // Arrays.toString sends the ids as one bracketed string; for example, ids "12" and "15"
        // become "[12, 15]".
        builder.add("task_ids", Arrays.toString(toString));
        RequestParams requestParams = builder.build();
        final LinkedHashMap<String, String> requestParamsMap = requestParams.getMap();
        isApiHitInProgress = true;
        ApiClient.getApiService(ConsignmentTasksActivity.this).removeConsignmentTask
                (requestParamsMap).enqueue(new ApiCallback<BaseResponse>(ConsignmentTasksActivity.this, true,true) {
            @Override
            public void onFailure(ApiError error) {
                isApiHitInProgress = false;
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // The flag is cleared before fetchTasks. Otherwise fetchTasks's own guard would
                // skip the reload after removal.
                isApiHitInProgress = false;
                fetchTasks();
                // The selection is cleared after the reload starts. The options icon is hidden
                // only when the assign button is not shown, matching how setOrderSelected controls
                // it.
                selectedConsignmentOrders.clear();
                if (!showAssignButton) {
                    all_tasks_ll_options.setVisibility(View.INVISIBLE);
                }
                AppUtils.showToast(ConsignmentTasksActivity.this,getString(R.string.task_remove_in_consignment),Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Updates the selection for one task id given its new checked state, then recomputes the
     * options icon. Unchecking an id that is not in the list leaves the list unchanged.
     */
    public void setOrderSelected(boolean isChecked, String task_id) {
        if (isChecked) {
            selectedConsignmentOrders.add(task_id);
        }else {
            if (selectedConsignmentOrders.size()>0) {
                selectedConsignmentOrders.remove(task_id);
            }
        }
        // Applies the same rule as onCreate: the icon tracks the selection only when the assign
        // button is hidden and the job is not successful.
        if (!showAssignButton && consignmentJobStatus != TaskStatusDisplay.SUCCESSFUL.code){
            // show/hide task menu options icon
            all_tasks_ll_options.setVisibility(selectedConsignmentOrders.size()>0?View.VISIBLE:View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frag_dashboard_ll_date:
                showDatePicker();
                break;

            case R.id.all_tasks_ll_options:
                showTaskMenu(v);
                break;

            case R.id.frag_dashboard_rl_back:
                ActivityNavigator.goBack(this);
                break;

            default:
                break;
        }
    }

    /**
     * DatePicker gives a zero-based month, which matches Calendar's own numbering, so it is passed
     * through unchanged. The chosen day keeps the current hour, minute and second, and since
     * MILLISECOND is not set it keeps the current value too.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        date.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        mSelectedDate = date.getTime();
        updateDateDisplay(mSelectedDate);
        // Picking a date refreshes both the day/month display and the task list for that date.
        fetchTasks();
    }
}
