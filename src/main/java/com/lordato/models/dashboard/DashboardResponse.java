/*
 * Wraps the dashboard payload found under the response's "data" key; getDashboardData returns null
 * when that key is absent.
 */
package com.lordato.models.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

/**
 * The day's tasks and agents.
 */
public class DashboardResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private DashboardData dashboardData;

    public DashboardData getDashboardData() {
        return dashboardData;
    }
}
