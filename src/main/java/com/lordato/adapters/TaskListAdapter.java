/*
 * Displays a list of task groups, each outer row holding its own vertical RecyclerView of jobs.
 * For the "agent_tasks" type every bind builds a new AgentTaskAdapter over that row's group and
 * sets it on the inner list; for any other type the inner list gets no adapter here.
 */
package com.lordato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.models.agentdetails.Job;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskListViewHolder> {
    private Context mContext;
    private String mTaskType;
    /**
     * Each entry is one group of Job items, and each group fills one outer row.
     */
    private ArrayList<List<Job>> mTaskList;

    public TaskListAdapter(Context context, String taskType, ArrayList<List<Job>> taskList) {
        mContext = context;
        mTaskType = taskType;
        mTaskList = taskList;
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    @Override
    public void onBindViewHolder(TaskListViewHolder taskListViewHolder, int i) {
        taskListViewHolder.getAdapterPosition();
        String str = mTaskType;
        str.hashCode();

        // Only "agent_tasks" is handled; because a fresh adapter is set on each bind, a recycled
        // row drops the adapter of the group it showed before.
        if (str.equals("agent_tasks")) {
            AgentTaskAdapter agentTaskAdapter = new AgentTaskAdapter(mContext, mTaskType, mTaskList.get(i));
            taskListViewHolder.rvTasksList.setAdapter(agentTaskAdapter);
        }
    }

    @Override
    public TaskListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TaskListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_tasklist, viewGroup, false));
    }

    public final class TaskListViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvTasksList;

        private TaskListViewHolder(View view) {
            super(view);
            rvTasksList = view.findViewById(R.id.rvTasksList);
            // The inner layout manager uses the outer adapter's mContext and is made once per
            // holder, so rebinding only swaps the inner adapter.
            rvTasksList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        }
    }
}
