/*
 * Adds to the base response a "data" list of task profile entries, read by Gson; the list is null
 * when the key is absent.
 */
package com.lordato.models.taskdetails;

import com.google.gson.annotations.SerializedName;
import com.lordato.models.taskProfile.Data;

import java.util.ArrayList;

import com.lordato.retrofit2.BaseResponse;

/**
 * A task's details for editing.
 */
public class TaskDetails extends BaseResponse {
    @SerializedName("data")
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }
}
