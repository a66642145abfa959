/*
 * Holds three permission values read by Gson from the keys named on each field, with getters only.
 */
package com.lordato.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A dispatcher's permissions; 1 allows, and a missing value is null.
 */
public class DispatcherPermissions {

    /**
     * Integer, not int: unboxing null throws, so test with
     * Integer.valueOf(1).equals(getCreateDriver()), which simply gives false for null.
     */
    @Expose
    @SerializedName("create_driver")
    private Integer createDriver;
    @Expose
    @SerializedName("create_task")
    private Integer createTask;
    @Expose
    @SerializedName("edit_task")
    private Integer editTask;

    public Integer getCreateDriver() {
        return createDriver;
    }

    public Integer getCreateTask() {
        return createTask;
    }

    public Integer getEditTask() {
        return editTask;
    }
}
