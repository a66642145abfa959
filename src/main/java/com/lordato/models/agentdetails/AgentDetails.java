/*
 * Parses the agent details response: the shared base response fields plus the "data" object.
 */
package com.lordato.models.agentdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

/**
 * The agent details response.
 */
public class AgentDetails extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Used by Gson; data stays null until the JSON or setData fills it.
     */
    public AgentDetails() {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
