package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.dashboard.TasksItem;

import java.util.ArrayList;

/**
 * A task update pushed to the manager. When it carries complete data, the dashboard is patched
 * from its jobs and task group instead of being reloaded.
 */
public class AppNotification {

    @Expose
    @SerializedName("is_complete_data")
    private boolean isCompleteData;
    @Expose
    @SerializedName("jobs")
    private ArrayList<Job> jobs;
    @Expose
    @SerializedName("tasks_item")
    private TasksItem tasksItem;

    public boolean isCompleteData() {
        return isCompleteData;
    }

    public ArrayList<Job> getJobs() {
        return jobs;
    }

    public TasksItem getTasksItem() {
        return tasksItem;
    }
}
