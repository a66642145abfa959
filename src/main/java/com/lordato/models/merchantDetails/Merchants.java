/*
 * Holds a merchant's id and contact details as read from JSON, with no setters.
 */
package com.lordato.models.merchantDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One merchant of the list.
 */
public class Merchants {

    /**
     * A primitive int, so a missing id reads as 0, which cannot be told apart from a real id of 0.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
