/*
 * Holds one agent read from JSON together with a selection flag that only the app sets. The
 * distance arrives as text that already contains its unit, so it is kept as a string rather than a
 * number.
 */
package com.lordato.models.fleetdetailmanager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An agent to pick, with its distance from the task. The selection flag is 1 when picked.
 */
public class Fleet {

    @Expose
    @SerializedName("fleet_id")
    private int fleetId;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("distance_with_units")
    private String distanceWithUnits;
    @Expose
    @SerializedName("fleet_thumb_image")
    private String fleetThumbImage;
    @Expose
    @SerializedName("status")
    private int status;

    private int isFleetSelected;

    public int getFleetId() {
        return fleetId;
    }

    public String getUsername() {
        return username;
    }

    public String getDistanceWithUnits() {
        return distanceWithUnits;
    }

    public String getFleetThumbImage() {
        return fleetThumbImage;
    }

    public int getStatus() {
        return status;
    }

    public int getIsFleetSelected() {
        return isFleetSelected;
    }

    public void setIsFleetSelected(int isFleetSelected) {
        this.isFleetSelected = isFleetSelected;
    }
}
