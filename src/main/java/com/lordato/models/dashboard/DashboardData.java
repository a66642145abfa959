/*
 * Holds the raw task groups and agents read from the response, plus six status lists that start
 * empty and change only through the constructor or the setters. Nothing here sorts tasks or fleet
 * into those lists, so a caller must fill them after deserialization, and until then they stay
 * empty. Getters return the stored lists, not copies, so changes made through them change this
 * object.
 */
package com.lordato.models.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.Available;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's task groups and agents. The agent and task lists by status are filled in the app from
 * "fleet" and "tasks".
 */
public class DashboardData {

    /**
     * An absent key keeps the empty initializer, because Gson uses the no-argument constructor.
     */
    @Expose
    @SerializedName("tasks")
    private ArrayList<TasksItem> tasks = new ArrayList<>();
    /**
     * Declared as List, unlike the other fields, so setFleet accepts any List implementation.
     */
    @Expose
    @SerializedName("fleet")
    private List<Available> fleet = new ArrayList<>();

    /**
     * These six have no annotations and are filled only through the setters or the three-argument
     * constructor.
     */
    private ArrayList<Available> availableAgentList = new ArrayList<>();
    private ArrayList<Available> busyAgentList = new ArrayList<>();
    private ArrayList<Available> offlineAgentList = new ArrayList<>();
    private ArrayList<TasksItem> assignedList = new ArrayList<>();
    private ArrayList<TasksItem> unassignedList = new ArrayList<>();
    private ArrayList<TasksItem> completedList = new ArrayList<>();

    public DashboardData() {
    }

    /**
     * Sets only the three agent lists; tasks, fleet and the three task lists keep their empty
     * initializers. Arguments are stored as given, so a null argument is kept as null.
     */
    public DashboardData(ArrayList<Available> offlineAgentList, ArrayList<Available> availableAgentList,
                         ArrayList<Available> busyAgentList) {
        this.offlineAgentList = offlineAgentList;
        this.availableAgentList = availableAgentList;
        this.busyAgentList = busyAgentList;
    }

    public ArrayList<TasksItem> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<TasksItem> tasks) {
        this.tasks = tasks;
    }

    public List<Available> getFleet() {
        return fleet;
    }

    public void setFleet(List<Available> fleet) {
        this.fleet = fleet;
    }

    public ArrayList<Available> getAvailableAgentList() {
        return availableAgentList;
    }

    /**
     * Replaces the list that getAvailableAgentList returns; it is the only setter for that field.
     */
    public void setOnlineAgentlist(ArrayList<Available> availableAgentList) {
        this.availableAgentList = availableAgentList;
    }

    public ArrayList<Available> getBusyAgentList() {
        return busyAgentList;
    }

    public void setBusyAgentList(ArrayList<Available> busyAgentList) {
        this.busyAgentList = busyAgentList;
    }

    public ArrayList<Available> getOfflineAgentList() {
        return offlineAgentList;
    }

    public void setOfflineAgentList(ArrayList<Available> offlineAgentList) {
        this.offlineAgentList = offlineAgentList;
    }

    public ArrayList<TasksItem> getAssignedList() {
        return assignedList;
    }

    public void setAssignedList(ArrayList<TasksItem> assignedList) {
        this.assignedList = assignedList;
    }

    public ArrayList<TasksItem> getUnassignedList() {
        return unassignedList;
    }

    public void setUnassignedList(ArrayList<TasksItem> unassignedList) {
        this.unassignedList = unassignedList;
    }

    public ArrayList<TasksItem> getCompletedList() {
        return completedList;
    }

    public void setCompletedList(ArrayList<TasksItem> completedList) {
        this.completedList = completedList;
    }
}
