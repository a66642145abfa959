/*
 * Shows a list of jobs handed in through the fragment arguments. newInstance stores the list, and
 * onCreateView builds the views in initViews, reads the list back and passes it to showJobs.
 * showJobs reports the job count to the hosting activity, then either attaches a new
 * AgentTaskAdapter or shows the formatted "no tasks" message in place of the list.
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

import com.lordato.activities.CustomerDetailsActivity;
import com.lordato.adapters.AgentTaskAdapter;
import com.lordato.models.agentdetails.Job;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

import java.util.ArrayList;

/**
 * <h2>AgentTasksFragment2</h2>
 */

//fragment to host recycler view
public class AgentTasksFragment2 extends AgentsBaseFragment {

    /**
     * Set in onAttach. Used for the layout manager, the adapter and the empty message, and cast to
     * the hosting activity in showJobs.
     */
    private Context mContext;

    private RecyclerView rvAgentTasks;
    private TextView tvNoData;
    private SwipeRefreshLayout swipeRefreshLayout;

    //initializations
    private void initViews(View view) {
        // A failure here is only printed, so the views may stay unset and later calls on them fail
        // inside their own catch blocks.
        try {
            // UI initializations here
            tvNoData = view.findViewById(R.id.tvNoData);
            rvAgentTasks = view.findViewById(R.id.rvAgentTasks);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            //setting a recyler view here
            rvAgentTasks.setItemAnimator(new DefaultItemAnimator());
            rvAgentTasks.setLayoutManager(linearLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "jobs" key written here must match the key read in onCreateView.
     */
    public static AgentTasksFragment2 newInstance(ArrayList<Job> jobs) {
        // creating a new instance of agent task fragment2 here
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("jobs", jobs);
        AgentTasksFragment2 agentTasksFragment2 = new AgentTasksFragment2();
        agentTasksFragment2.setArguments(arguments);
        return agentTasksFragment2;
    }

    private void showJobs(ArrayList<Job> jobs) {
        try {
            //setting the total tasks count on the activity
            if (mContext != null) {
                // The cast requires the host to be a CustomerDetailsActivity. With any other host
                // it throws, the catch below swallows it, and neither the list nor the empty
                // message is updated.
                CustomerDetailsActivity activity = (CustomerDetailsActivity) mContext;
                activity.setTasksCount(jobs.size());
            }

            // An empty list swaps the recycler view for the no-tasks text instead of attaching an
            // empty adapter.
            if(!jobs.isEmpty()){
                AgentTaskAdapter mTasksAdapter = new AgentTaskAdapter(mContext, "agent_tasks", jobs);
                rvAgentTasks.setAdapter(mTasksAdapter);

                tvNoData.setVisibility(View.GONE);
                rvAgentTasks.setVisibility(View.VISIBLE);
            }else {
                tvNoData.setText(TextFormatter.formatEmptyMessage(mContext, getString(R.string.no_tasks), false, true));
                tvNoData.setVisibility(View.VISIBLE);
                rvAgentTasks.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_agent_details_tasks, container, false);
        initViews(fragmentView);

        // Starting from an empty list means a fragment without arguments still reaches showJobs
        // and reports a count of 0.
        ArrayList<Job> jobs = new ArrayList<>();

        if (getArguments() != null) {
            jobs = getArguments().getParcelableArrayList("jobs");
        } else {
            // showJobs sets this same empty state again, because it receives the empty list built
            // above.
            tvNoData.setText(TextFormatter.formatEmptyMessage(mContext, getString(R.string.no_tasks), false, true));
            tvNoData.setVisibility(View.VISIBLE);
            rvAgentTasks.setVisibility(View.GONE);
        }

        showJobs(jobs);

        return fragmentView;
    }

}
