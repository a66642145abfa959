package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A location cell of a table field: address, latitude and longitude.
 */
public class CustomFieldTableValue {

    @Expose
    @SerializedName("add")
    private String add;
    @Expose
    @SerializedName("lat")
    private String lat;
    @Expose
    @SerializedName("lng")
    private String lng;

    public CustomFieldTableValue(String add, String lat, String lng) {
        this.add = add;
        this.lat = lat;
        this.lng = lng;
    }
}
