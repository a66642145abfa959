/*
 * The class is Serializable so it can travel in an Intent or Bundle extra; Gson fills it from JSON
 * and it has no setters. customerId is an int and reads 0 when absent, while userId and vendorId
 * are Integer and stay null, so callers can tell a missing id apart. JSON "phone" is held in
 * number and returned by getNumber.
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A customer. Registration status "1" is verified, "3" and "4" pending, "5" rejected, "6" asked
 * to resubmit.
 */
public class CustomerDetails implements Serializable {

    @Expose
    @SerializedName("customer_id")
    private int customerId;
    @Expose
    @SerializedName("user_id")
    private Integer userId;
    @Expose
    @SerializedName("vendor_id")
    private Integer vendorId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String number;
    @Expose
    @SerializedName("vendor_image")
    private String vendorImage;
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("registration_status")
    private String registerationStatus;

    public int getCustomerId() {
        return customerId;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getVendorId() {
        return vendorId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getNumber() {
        return number;
    }

    public String getVendorImage() {
        return vendorImage;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * The status is raw text, so compare it with strings such as "1", not numbers; it is null when
     * the server sends none.
     */
    public String getRegisterationStatus() {
        return registerationStatus;
    }
}
