/*
 * Gson fills the fields from the dashboard's agent list, and there are no setters, so an instance
 * reflects the server's JSON as received. Coordinates and the task count arrive as text and are
 * left for callers to parse. Status is an int, so a missing value reads as 0, the same as online.
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An agent on the dashboard. Status 0 is online, 1 busy, 2 and 3 offline.
 */
public class Available {

    @Expose
    @SerializedName("fleet_id")
    private String fleetId;
    @Expose
    @SerializedName("fleet_name")
    private String fleetName;
    @Expose
    @SerializedName("last_updated_location_time")
    private String lastUpdatedLocationTime;
    @Expose
    @SerializedName("chat_url")
    private String chatUrl;
    @Expose
    @SerializedName("fleet_thumb_image")
    private String fleetThumbImage;
    /**
     * The agent's task count, as text.
     */
    @Expose
    @SerializedName("jobs")
    private String jobs;
    @Expose
    @SerializedName("team_name")
    private String teamName;
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;

    public String getFleetId() {
        return fleetId;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getLastUpdatedLocationTime() {
        return lastUpdatedLocationTime;
    }

    /**
     * Only whether a chat address exists is exposed, never the address itself; null and "" both
     * count as empty.
     */
    public boolean isChatUrlEmpty() {
        return chatUrl == null || chatUrl.isEmpty();
    }

    public String getFleetThumbImage() {
        return fleetThumbImage;
    }

    public String getJobs() {
        return jobs;
    }

    public String getTeam_name() {
        return teamName;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Latitude and longitude are strings, so a caller must parse them and handle null when the
     * server sends none.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
