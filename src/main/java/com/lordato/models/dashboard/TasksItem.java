/*
 * Models one task group read from the dashboard JSON, with its jobs, its TaskView display texts
 * and its progress counts. Only jobs, taskView, taskStatus and completedJobCount have setters, so
 * a caller can update just those in place after deserialization. Every other field keeps the value
 * read from JSON.
 */
package com.lordato.models.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.agentdetails.Job;

import java.util.ArrayList;

/**
 * A task group on the dashboard: its jobs (pickup and delivery points) and how to show it.
 */
public class TasksItem {

    @Expose
    @SerializedName("task_id")
    private String taskId;
    /**
     * Has no initializer, so it is null when the "jobs" key is missing.
     */
    @Expose
    @SerializedName("jobs")
    private ArrayList<Job> jobs;
    @Expose
    @SerializedName("task_view")
    private TaskView taskView;
    @Expose
    @SerializedName("task_status")
    private int taskStatus;
    /**
     * An int flag rather than a boolean; a missing key reads as 0.
     */
    @Expose
    @SerializedName("is_delayed")
    private int isDelayed;
    @Expose
    @SerializedName("total_job_count")
    private int totalJobCount;
    @Expose
    @SerializedName("completed_job_count")
    private int completedJobCount;
    @Expose
    @SerializedName("description_1")
    private String description1;
    @Expose
    @SerializedName("description_2")
    private String description2;

    public String getTaskId() {
        return taskId;
    }

    public ArrayList<Job> getJobs() {
        return jobs;
    }

    public void setJobs(ArrayList<Job> jobs) {
        this.jobs = jobs;
    }

    public TaskView getTaskView() {
        return taskView;
    }

    public void setTaskView(TaskView taskView) {
        this.taskView = taskView;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getIsDelayed() {
        return isDelayed;
    }

    public int getTotalJobCount() {
        return totalJobCount;
    }

    public int getCompletedJobCount() {
        return completedJobCount;
    }

    /**
     * Only the completed count can be changed here; totalJobCount keeps its deserialized value.
     */
    public void setCompletedJobCount(int completedJobCount) {
        this.completedJobCount = completedJobCount;
    }

    public String getDescription_1() {
        return description1;
    }

    public String getDescription_2() {
        return description2;
    }
}
