/*
 * Holds a parcel's id and its two addresses as read from JSON, with no setters.
 */
package com.lordato.models.parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One parcel in the list.
 */
public class Datum {

    /**
     * Integer, so a missing parcel_id gives null rather than 0.
     */
    @Expose
    @SerializedName("parcel_id")
    private Integer parcelId;
    @Expose
    @SerializedName("job_pickup_address")
    private String jobPickupAddress;
    @Expose
    @SerializedName("job_delivery_address")
    private String jobDeliveryAddress;

    public Integer getParcelId() {
        return parcelId;
    }

    public String getJobPickupAddress() {
        return jobPickupAddress;
    }

    public String getJobDeliveryAddress() {
        return jobDeliveryAddress;
    }
}
