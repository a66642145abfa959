/*
 * Request body that Gson turns into JSON holding the access token and a list of limit objects.
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body that sets per-team task limits; the items are CancelTaskLimit or FailedTaskLimit.
 */
public class SetTaskLimitsBody {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Typed List<?>, so Gson writes each item by its runtime class; a list of CancelTaskLimit, for
     * example, is written with that class's keys.
     */
    @Expose
    @SerializedName("limits")
    private List<?> limits;

    public String getAccess_token() {
        return accessToken;
    }

    public void setAccess_token(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<?> getLimits() {
        return limits;
    }

    public void setLimits(List<?> limits) {
        this.limits = limits;
    }
}
