package com.lordato.models.agentdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "data" of the agent details response; the first entry is the agent asked for.
 */
public class Data {

    @Expose
    @SerializedName("fleet_details")
    private List<FleetDetail> fleetDetails;

    public Data() {
    }

    public List<FleetDetail> getFleetDetails() {
        return fleetDetails;
    }
}
