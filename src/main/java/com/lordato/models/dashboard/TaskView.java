/*
 * Holds display strings read from JSON for a task group, paired by suffix: each field ending in 1
 * belongs to the upper part and each ending in 2 to the lower part. There are no setters, so the
 * values come only from deserialization. A part's strings stay null when the server leaves them
 * out, so its exists flag is the field to consult before showing it.
 */
package com.lordato.models.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Display texts of a task group: the upper part (1) for the pickup, the lower part (2) for the
 * delivery.
 */
public class TaskView {

    @Expose
    @SerializedName("time_1")
    private String time1;
    @Expose
    @SerializedName("time_2")
    private String time2;
    @Expose
    @SerializedName("address_1")
    private String address1;
    @Expose
    @SerializedName("address_2")
    private String address2;
    @Expose
    @SerializedName("customer_name_1")
    private String customerName1;
    @Expose
    @SerializedName("customer_name_2")
    private String customerName2;
    @Expose
    @SerializedName("status_1")
    private String status1;
    @Expose
    @SerializedName("status_2")
    private String status2;
    /**
     * An absent key reads as false, so a part counts as missing unless the server sends true.
     */
    @Expose
    @SerializedName("upper_part_exists")
    private boolean upperPartExists;
    @Expose
    @SerializedName("lower_part_exists")
    private boolean lowerPartExists;

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCustomerName1() {
        return customerName1;
    }

    public String getCustomerName2() {
        return customerName2;
    }

    public String getStatus1() {
        return status1;
    }

    public String getStatus2() {
        return status2;
    }

    public boolean isUpperPartExists() {
        return upperPartExists;
    }

    public boolean isLowerPartExists() {
        return lowerPartExists;
    }
}
