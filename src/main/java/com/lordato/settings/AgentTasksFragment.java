/*
 * Lists the jobs from the cached dashboard data that belong to one agent, whose fleet id comes
 * from the arguments set by newInstance. onCreateView binds the list and passes the cache to
 * showTasks. showTasks keeps each task item's matching jobs as one group and reports the total job
 * count to the host activity. It then shows either the grouped list or a no-tasks message.
 */
package com.lordato.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordato.activities.AgentDetailsActivity;
import com.lordato.adapters.TaskListAdapter;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.helpers.AppUtils;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.List;

public class AgentTasksFragment extends AgentsBaseFragment {
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView tvNoData;
	private RecyclerView rvAgentTasks;
	private Context mContext;

	/**
	 * Any failure while binding is printed, leaving the list without a layout manager.
	 */
	private void bindViews(View rootView) {
		try {
			tvNoData = rootView.findViewById(R.id.tvNoData);
			rvAgentTasks = rootView.findViewById(R.id.rvAgentTasks);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
			rvAgentTasks.setItemAnimator(new DefaultItemAnimator());
			rvAgentTasks.setLayoutManager(linearLayoutManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the fleet id under "fleet_id", the key that onCreateView reads back.
	 */
	public static AgentTasksFragment newInstance(String fleetId) {
		Bundle args = new Bundle();
		args.putString("fleet_id", fleetId);
		AgentTasksFragment fragment = new AgentTasksFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Example: task item A has jobs for f1, f2 and f1, and task item B has a job for f2. For fleet
	 * id f1 this yields one group holding A's two matching jobs, and B is dropped because it has
	 * none, so the count is 2. A null body or an empty fleet id gives no groups and the no-tasks
	 * message.
	 */
	private void showTasks(DashboardData body, String fleetId) {
		try {
			ArrayList<List<Job>> tasksList = new ArrayList<>();
			if (body != null && !AppUtils.isNullOrEmpty(fleetId)) {
				List<TasksItem> tasks = body.getTasks();
				if (tasks != null && !tasks.isEmpty()) {
					for (TasksItem taskItem : tasks) {
						List<Job> selectedJobs = new ArrayList<>();
						List<Job> jobs = taskItem.getJobs();
						for (Job job : jobs) {
							// A job with a null fleet id does not match.
							if (fleetId.equalsIgnoreCase(job.getFleetId())) {
								selectedJobs.add(job);
							}
						}
						if (!selectedJobs.isEmpty()) {
							tasksList.add(selectedJobs);
						}
					}
				}
			}
			int taskCount = 0;
			for (List<Job> jobs : tasksList) {
				taskCount += jobs.size();
			}
			// The host must be AgentDetailsActivity; the count is reported only while the fragment
			// is attached.
			if (mContext != null) {
				((AgentDetailsActivity) mContext).setTaskCount(taskCount);
			}

			if (!tasksList.isEmpty()) {
				// A new adapter is built on each call from the grouped jobs.
				TaskListAdapter adapter = new TaskListAdapter(mContext, "agent_tasks", tasksList);
				rvAgentTasks.setAdapter(adapter);
				tvNoData.setVisibility(View.GONE);
				rvAgentTasks.setVisibility(View.VISIBLE);
			} else {
				tvNoData.setText(TextFormatter.formatEmptyMessage(mContext, getString(R.string.no_tasks), false, true));
				tvNoData.setVisibility(View.VISIBLE);
				rvAgentTasks.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_agent_details_tasks, container, false);
		bindViews(rootView);
		DashboardData dashboardData = DashboardCache.getDashboardData();
		if (dashboardData != null) {
			// Without arguments the fleet id is empty, so showTasks shows the no-tasks message.
			showTasks(dashboardData, getArguments() != null ? getArguments().getString("fleet_id") : "");
		}else{
			// With no cached dashboard data, this shows the same empty state that showTasks uses.
			tvNoData.setText(TextFormatter.formatEmptyMessage(mContext, getString(R.string.no_tasks), false, true));
			tvNoData.setVisibility(View.VISIBLE);
			rvAgentTasks.setVisibility(View.GONE);
		}
		return rootView;
	}
}
