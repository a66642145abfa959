/*
 * One agent's record as read by Gson: identity and phone, device and app version, battery, rating
 * totals, availability, team and last known position. Only getters exist, so the values are
 * exactly as the server sent them.
 */
package com.lordato.models.agentdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One agent's details. Device type -1 is unknown; an even type is Android, an odd one iOS.
 */
public class FleetDetail {

    @Expose
    @SerializedName("fleet_id")
    private String fleetId;
    @Expose
    @SerializedName("phone")
    private String phone;
    /**
     * Boxed, so it is null when the key is missing; unboxing it without a check throws a
     * NullPointerException.
     */
    @Expose
    @SerializedName("battery_level")
    private Integer batteryLevel;
    @Expose
    @SerializedName("store_version")
    private String storeVersion;
    /**
     * A primitive int, so a missing "device_type" reads as 0, which the even-number rule treats as
     * Android rather than as -1 unknown.
     */
    @Expose
    @SerializedName("device_type")
    private int deviceType;
    @Expose
    @SerializedName("total_rating")
    private Integer totalRating;
    /**
     * Both rating totals are boxed, and each may be null on its own.
     */
    @Expose
    @SerializedName("total_rated_tasks")
    private Integer totalRatedTasks;
    @Expose
    @SerializedName("is_available")
    private int isAvailable;
    @Expose
    @SerializedName("team_name")
    private String teamName;
    @Expose
    @SerializedName("last_updated_location_time")
    private String lastUpdatedLocationTime;
    /**
     * Coordinates are kept as text and must be parsed before use; parsing fails on null or
     * non-numeric text.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;

    public String getFleetId() {
        return fleetId;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public String getStoreVersion() {
        return storeVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public Integer getTotalRating() {
        return totalRating;
    }

    public Integer getTotalRatedTasks() {
        return totalRatedTasks;
    }

    public int getIsAvailable() {
        return isAvailable;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getLast_updated_location_time() {
        return lastUpdatedLocationTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
