/*
 * Holds the raw consignment list read from the response's "data" key, plus three status lists that
 * start empty and change only through their setters. Nothing here sorts "data" into them, so they
 * stay empty until a caller fills them. The explicit no-argument constructor lets Gson build the
 * object with every list initializer in place.
 */
package com.lordato.models.consignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

import java.util.ArrayList;

/**
 * The day's consignments. The lists by status are filled in the app from "data".
 */
public class ConsignmentData extends BaseResponse {

    /**
     * A missing "data" key leaves this initial empty list, so getData() does not return null in
     * that case.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<ConsignmentItem> data = new ArrayList<>();

    /**
     * The getters return these lists themselves, not copies, so a caller that adds to one changes
     * this object.
     */
    private ArrayList<ConsignmentItem> assignedList = new ArrayList<>();
    private ArrayList<ConsignmentItem> unassignedList = new ArrayList<>();
    private ArrayList<ConsignmentItem> completedList = new ArrayList<>();

    public ConsignmentData() {
    }

    public ArrayList<ConsignmentItem> getData() {
        return data;
    }

    public ArrayList<ConsignmentItem> getAssignedList() {
        return assignedList;
    }

    public void setAssignedList(ArrayList<ConsignmentItem> assignedList) {
        this.assignedList = assignedList;
    }

    public ArrayList<ConsignmentItem> getUnassignedList() {
        return unassignedList;
    }

    public void setUnassignedList(ArrayList<ConsignmentItem> unassignedList) {
        this.unassignedList = unassignedList;
    }

    public ArrayList<ConsignmentItem> getCompletedList() {
        return completedList;
    }

    public void setCompletedList(ArrayList<ConsignmentItem> completedList) {
        this.completedList = completedList;
    }
}
