/*
 * Each instance is bound to one task type through its arguments. onCreateView finds the views and
 * loads the list, and refresh later reloads it from the cache, with no network call. The adapter
 * is created on the first load and refilled through updateTasks afterwards, and the empty panel
 * replaces the list when that list is empty. Under HomeActivity, scrolling the list also turns the
 * dashboard's pull-to-refresh on or off.
 */
package com.lordato.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordato.activities.HomeActivity;
import com.lordato.adapters.TaskAdapter;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.lordato.utility.plugin.Logger;
import com.wewe.manager.R;

import java.util.ArrayList;

/**
 * One tab of the day's tasks (TaskPagerAdapter2): the "unassigned", "assigned" or "completed" list
 * of the dashboard held in DashboardCache, shown with TaskAdapter. The task twin of
 * TaskListFragment.
 */
public class TaskListFragment2 extends AgentsBaseFragment {

    public static final String TAG = TaskListFragment2.class.getSimpleName();

    private Context mContext;
    /**
     * Read again on every load; it reaches TaskAdapter only when the adapter is first built.
     */
    private String mTaskType;
    private TaskAdapter mTasksAdapter;
    /**
     * Part of the host activity's layout, not this fragment's view; it stays null under any other
     * host.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvTasks;
    private TextView tvNoData;
    private RelativeLayout rlNoData;

    /**
     * @param taskType "unassigned", "assigned" or "completed", kept in the arguments as "task_type"
     */
    public static TaskListFragment2 newInstance(String taskType) {
        TaskListFragment2 fragment = new TaskListFragment2();
        Bundle arguments = new Bundle();
        arguments.putString("task_type", taskType);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void initViews(ViewGroup view) {
        // Pull-to-refresh belongs to the dashboard, so it is only found when Home hosts the list.
        if (mContext instanceof HomeActivity)
            swipeRefreshLayout = ((HomeActivity) mContext).findViewById(R.id.frag_dashboard_srl_main);

        tvNoData = view.findViewById(R.id.frag_tasks_list_tv_no_data);
        rlNoData = view.findViewById(R.id.frag_tasks_list_rl_no_data);
        rvTasks = view.findViewById(R.id.frag_tasks_list_rv);
        rvTasks.setItemAnimator(new DefaultItemAnimator());
        rvTasks.setLayoutManager(new LinearLayoutManager(mContext));

        // Without the host's refresh layout no scroll listener is added.
        if (swipeRefreshLayout != null) {
            rvTasks.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Refresh is allowed only while the first row sits at the top.
                    if (rvTasks.getChildAt(0) != null && !DashboardCache.isSwipeRefreshDisabled()) {
                        swipeRefreshLayout.setEnabled(rvTasks.getChildAt(0).getTop() == 0);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });
        }
    }

    public void refresh() {
        Logger.debug(TAG, "onRefresh");
        // Before onCreateView the views are null, so a refresh then is ignored; onCreateView does
        // the first load anyway.
        if (isAdded() && rvTasks != null) {
            loadTasks();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_task_list, container, false);
        initViews(fragmentView);
        // If no dashboard is cached yet, the list and empty panel keep their layout defaults until
        // refresh is called.
        loadTasks();
        return fragmentView;
    }

    /**
     * Reads this tab's list from the cached dashboard. Without arguments, a known type or a cached
     * dashboard the views keep their state.
     */
    public void loadTasks() {
        DashboardData dashboardData = DashboardCache.getDashboardData();
        if (getArguments() == null || dashboardData == null) {
            return;
        }
        // Read on each load, so mTaskType is set before updateList passes it to a new adapter.
        mTaskType = getArguments().getString("task_type");
        if (mTaskType == null) {
            return;
        }
        ArrayList<TasksItem> tasks;
        String emptyMessage;
        switch (mTaskType) {
            case "assigned":
                tasks = dashboardData.getAssignedList();
                emptyMessage = "No assigned tasks";
                break;
            case "unassigned":
                tasks = dashboardData.getUnassignedList();
                emptyMessage = "No unassigned tasks";
                break;
            case "completed":
                tasks = dashboardData.getCompletedList();
                emptyMessage = "No completed tasks";
                break;
            default:
                return;
        }
        // The adapter gets a copy: TaskAdapter.updateTasks clears its own list before adding.
        updateList(tasks == null ? new ArrayList<TasksItem>() : new ArrayList<>(tasks), emptyMessage);
    }

    private void updateList(ArrayList<TasksItem> tasks, String emptyMessage) {
        // The first load builds the adapter with this tab's type; later loads reuse it and call
        // setAdapter again only if the RecyclerView no longer holds it.
        if (mTasksAdapter == null) {
            mTasksAdapter = new TaskAdapter(mContext, tasks, mTaskType);
            rvTasks.setAdapter(mTasksAdapter);
        } else {
            mTasksAdapter.updateTasks(tasks);
            if (rvTasks.getAdapter() != mTasksAdapter)
                rvTasks.setAdapter(mTasksAdapter);
        }
        if (tasks.isEmpty()) {
            // formatEmptyMessage swaps words that begin with "agent" for the user's term; its two
            // flags have no effect on the result.
            tvNoData.setText(TextFormatter.formatEmptyMessage(mContext, emptyMessage, false, true));
            rlNoData.setVisibility(View.VISIBLE);
            rvTasks.setVisibility(View.GONE);
        } else {
            rlNoData.setVisibility(View.GONE);
            rvTasks.setVisibility(View.VISIBLE);
        }
    }
}
