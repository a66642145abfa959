/*
 * Shows one consignment list (assigned, unassigned or completed), chosen by the "task_type"
 * argument given to newInstance. onCreateView runs initViews and then loadTasks. loadTasks takes
 * the matching list from the consignment data in DashboardCache, and updateList shows it or an
 * empty message. The adapter is created once and then refilled through replaceItems. refresh lets
 * the host reload the list from the cache. The host's swipe refresh is turned on only while the
 * list sits at its top.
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

import com.lordato.activities.ConsignmentActivity;
import com.lordato.adapters.ConsignmentTasksAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.models.consignment.ConsignmentItem;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.lordato.utility.plugin.Logger;
import com.wewe.manager.R;

import java.util.ArrayList;

/**
 * <h2>TaskListFragment</h2>
 * Fragment class to handle list of Tasks for different types of tasks
 * like
 * COMPLETED,
 * ASSIGNED,
 * UNASSIGNED
 * tasks
 */
public class TaskListFragment extends AgentsBaseFragment {

    /**
     * Tag for the Logger.debug calls in refresh.
     */
    public static final String TAG = TaskListFragment.class.getSimpleName();


    /**
     * Context passed from the parent Activity
     */
    private Context mContext;

    /**
     * String to keep the type of task
     */
    private String mTaskType;

    /**
     * Created in updateList on the first non-empty list and kept for the life of the fragment.
     * initViews attaches it again when the view is rebuilt.
     */
    private ConsignmentTasksAdapter mTasksAdapter;

    /**
     * Swipe refresh layout of the parent activity, enabled only while the list is scrolled to the top
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView rvTasks;
    private TextView tvNoData;
    private RelativeLayout rlNoData;

    /**
     * Holds the list last taken from DashboardCache. It is replaced on every loadTasks call.
     */
    private ArrayList<ConsignmentItem> tasksList;

    /**
     * Method to initialize UI components and variables
     */
    private void initViews(ViewGroup view) {
        // Only a ConsignmentActivity host provides the swipe layout. With any other host it stays
        // null and no scroll listener is added.
        if (mContext instanceof ConsignmentActivity)
            swipeRefreshLayout = ((ConsignmentActivity) mContext).findViewById(R.id.frag_dashboard_srl_main);

        //UI initializations
        tvNoData = view.findViewById(R.id.frag_tasks_list_tv_no_data);
        rlNoData = view.findViewById(R.id.frag_tasks_list_rl_no_data);

        rvTasks = view.findViewById(R.id.frag_tasks_list_rv);
        rvTasks.setItemAnimator(new DefaultItemAnimator());
        rvTasks.setLayoutManager(new LinearLayoutManager(mContext));
        // Reattaches an adapter that outlived a previous view, so the list shows before updateList
        // runs.
        if (mTasksAdapter != null) rvTasks.setAdapter(mTasksAdapter);

        if (swipeRefreshLayout != null) {
            rvTasks.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Refresh is allowed only when the first attached row's top is exactly 0. For
                    // example, a top of 0 enables it and a top of -40 after scrolling disables it.
                    // An empty list or the DashboardCache disable flag always turns it off.
                    if (rvTasks.getChildAt(0) != null && !DashboardCache.isSwipeRefreshDisabled()) {
                        swipeRefreshLayout.setEnabled(rvTasks.getChildAt(0).getTop() == 0);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Creates a new instance of {@link TaskListFragment} and provide arguments before returning the
     * instance
     *
     * @param taskType type of tasks to be displayed inside this fragment. Values can be
     *                 -"completed"
     *                 -"assigned"
     *                 -"unassigned"
     * @return instance of {@link TaskListFragment}
     */
    public static TaskListFragment newInstance(String taskType) {
        // loadTasks reads the type back under the same "task_type" key.
        TaskListFragment fragment = new TaskListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("task_type", taskType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Method to update the list of tasks and hiding/showing the no data text view according to the
     * size of the list
     */
    private void updateList() {
        // All three task types pass these same two flags to formatEmptyMessage.
        Boolean showIcon = true;
        Boolean isAppBar = false;
        try {
            // A null list from the cache becomes empty, so hasItems fails and the empty message is
            // shown.
            if (tasksList == null) {
                tasksList = new ArrayList<>();
            }
            // A type other than the three cases below matches nothing and leaves the views as they
            // are. A null type never reaches this point, because loadTasks returns first.
            switch (mTaskType) {
                //case ASSIGNED
                case "assigned": {
                    if (AppUtils.hasItems(tasksList)) {
                        if (mTasksAdapter == null) {
                            // The adapter keeps the type string given here. Later updates only
                            // pass new items through replaceItems.
                            mTasksAdapter = new ConsignmentTasksAdapter(mContext, tasksList, "assigned");
                            rvTasks.setAdapter(mTasksAdapter);
                        } else {
                            this.mTasksAdapter.replaceItems(tasksList);
                        }
                        rlNoData.setVisibility(View.GONE);
                        rvTasks.setVisibility(View.VISIBLE);
                    } else {
                        // An existing adapter is emptied too, so old rows don't come back once the
                        // list is shown again.
                        if (mTasksAdapter != null) {
                            this.mTasksAdapter.replaceItems(tasksList);
                        }
                        tvNoData.setText(TextFormatter.formatEmptyMessage(mContext, getString(R.string.no_assigned_consignment), isAppBar, showIcon));
                        rlNoData.setVisibility(View.VISIBLE);
                        rvTasks.setVisibility(View.GONE);
                    }
                }
                break;
                //case UNASSIGNED
                case "unassigned": {
                    if (AppUtils.hasItems(tasksList)) {
                        if (mTasksAdapter == null) {
                            mTasksAdapter = new ConsignmentTasksAdapter(mContext, tasksList, "unassigned");
                            rvTasks.setAdapter(mTasksAdapter);
                        } else {
                            this.mTasksAdapter.replaceItems(tasksList);
                        }
                        rlNoData.setVisibility(View.GONE);
                        rvTasks.setVisibility(View.VISIBLE);
                    } else {
                        if (mTasksAdapter != null) {
                            this.mTasksAdapter.replaceItems(tasksList);
                        }
                        tvNoData.setText(TextFormatter.formatEmptyMessage(mContext, getString(R.string.no_unassigned_consignment), isAppBar, showIcon));
                        rlNoData.setVisibility(View.VISIBLE);
                        rvTasks.setVisibility(View.GONE);
                    }
                }
                break;
                //case COMPLETED
                case "completed": {
                    if (AppUtils.hasItems(tasksList)) {
                        if (mTasksAdapter == null) {
                            mTasksAdapter = new ConsignmentTasksAdapter(mContext, tasksList, "completed");
                            rvTasks.setAdapter(mTasksAdapter);
                        } else {
                            this.mTasksAdapter.replaceItems(tasksList);
                        }
                        rlNoData.setVisibility(View.GONE);
                        rvTasks.setVisibility(View.VISIBLE);
                    } else {
                        if (mTasksAdapter != null) {
                            this.mTasksAdapter.replaceItems(tasksList);
                        }
                        tvNoData.setText(TextFormatter.formatEmptyMessage(mContext, getString(R.string.no_completed_consignment), isAppBar, showIcon));
                        rlNoData.setVisibility(View.VISIBLE);
                        rvTasks.setVisibility(View.GONE);
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isAdded check matters because updateList calls getString, which needs the fragment
     * attached to its host.
     */
    public void refresh() {
        Logger.debug(TAG, "onRefresh");
        if (isAdded()) {
            Logger.debug(TAG, "Fragment Added");
            loadTasks();
        } else {
            Logger.debug(TAG, "Fragment Not Added");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to be used for this fragment
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_task_list, container, false);
        //initialize variables and UI
        initViews(fragmentView);
        //load tasks
        loadTasks();
        return fragmentView;
    }

    /**
     * Method to load the tasks into list and update it accordingly
     */
    public void loadTasks() {
        // Without arguments nothing is loaded and the views keep their inflated state.
        if (getArguments() != null) {
            //getting type of the task which needs to be displayed
            mTaskType = getArguments().getString("task_type");
            if (mTaskType == null) {
                return;
            }
            // With no consignment data cached, updateList is skipped, so both the list and the
            // visibility of the empty view stay as they were.
            if (DashboardCache.getConsignmentData() != null) {
                //updating tasks list according to the type of tasks
                switch (mTaskType) {
                    case "assigned":
                        tasksList = DashboardCache.getConsignmentData().getAssignedList();
                        break;
                    case "unassigned":
                        tasksList = DashboardCache.getConsignmentData().getUnassignedList();
                        break;
                    case "completed":
                        tasksList = DashboardCache.getConsignmentData().getCompletedList();
                        break;
                }
                //updating the list accordingly
                updateList();
            }
        }
    }
}
