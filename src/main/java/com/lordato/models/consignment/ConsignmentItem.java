/*
 * Describes one consignment as Gson reads it from a JSON object, with each field bound to a
 * snake_case key by @SerializedName. There are no setters, so values come only from
 * deserialization and are read back through getters. Primitive fields fall back to 0 or false when
 * their key is absent, while String, Integer and Object fields stay null.
 */
package com.lordato.models.consignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One consignment in the list. Dates are ISO text, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
 */
public class ConsignmentItem {

    /**
     * Integer rather than int, so a missing id gives null, and unboxing that into an int throws a
     * NullPointerException.
     */
    @Expose
    @SerializedName("consignment_id")
    private Integer consignmentId;
    @Expose
    @SerializedName("job_user_id")
    private String jobUserId;
    /**
     * Both codes are plain ints; an absent key reads as 0, which cannot be told apart from a real
     * 0.
     */
    @Expose
    @SerializedName("job_status")
    private int jobStatus;
    @Expose
    @SerializedName("job_type")
    private int jobType;
    /**
     * Booleans default to false when the key is missing.
     */
    @Expose
    @SerializedName("show_assign_button")
    private boolean showAssignButton;
    @Expose
    @SerializedName("is_created_by_manager")
    private boolean createdByManager;
    @Expose
    @SerializedName("is_merchant_job")
    private boolean merchantJob;
    @Expose
    @SerializedName("fleet_thumb_image")
    private String fleetThumbImage;
    @Expose
    @SerializedName("fleet_name")
    private String fleetName;
    @Expose
    @SerializedName("fleet_id")
    private String fleetId;
    /**
     * Kept as text in the format given in the class note; it must be parsed before comparing or
     * showing local time.
     */
    @Expose
    @SerializedName("job_pickup_datetime")
    private String jobPickupDatetime;
    @Expose
    @SerializedName("job_delivery_datetime")
    private String jobDeliveryDatetime;
    @Expose
    @SerializedName("job_pickup_address")
    private String jobPickupAddress;
    @Expose
    @SerializedName("job_delivery_address")
    private String jobDeliveryAddress;
    /**
     * Both counts come straight from the server; nothing here ties completedJobCount to
     * totalJobCount or keeps it at or below it.
     */
    @Expose
    @SerializedName("total_job_count")
    private int totalJobCount;
    @Expose
    @SerializedName("completed_job_count")
    private int completedJobCount;
    /**
     * Coordinates arrive as strings, so Double.parseDouble is needed before numeric use, and it
     * throws on null or non-numeric text.
     */
    @Expose
    @SerializedName("job_latitude")
    private String jobLatitude;
    @Expose
    @SerializedName("job_longitude")
    private String jobLongitude;
    /**
     * Declared as Object, so Gson keeps whatever JSON shape arrives as its generic map, list,
     * number or string.
     */
    @Expose
    @SerializedName("geofence")
    private Object geofence;
    @Expose
    @SerializedName("pickup_delivery_relationship")
    private String pickupDeliveryRelationship;
    @Expose
    @SerializedName("team_id")
    private String teamId;

    public Integer getConsignmentId() {
        return consignmentId;
    }

    public String getJob_user_id() {
        return jobUserId;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getJobType() {
        return jobType;
    }

    public boolean isShowAssignButton() {
        return showAssignButton;
    }

    public boolean isCreatedByManager() {
        return createdByManager;
    }

    public boolean isMerchantJob() {
        return merchantJob;
    }

    public String getFleetThumbImage() {
        return fleetThumbImage;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getJobPickupDatetime() {
        return jobPickupDatetime;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public String getJobPickupAddress() {
        return jobPickupAddress;
    }

    public String getJobDeliveryAddress() {
        return jobDeliveryAddress;
    }

    public int getTotalJobCount() {
        return totalJobCount;
    }

    public int getCompletedJobCount() {
        return completedJobCount;
    }

    public String getJob_latitude() {
        return jobLatitude;
    }

    public String getJob_longitude() {
        return jobLongitude;
    }

    public Object getGeofence() {
        return geofence;
    }

    public String getPickup_delivery_relationship() {
        return pickupDeliveryRelationship;
    }

    public String getTeamId() {
        return teamId;
    }
}
