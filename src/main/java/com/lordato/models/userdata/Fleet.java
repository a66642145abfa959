/*
 * Holds the email, password and fleet id Gson reads from one entry of the "fleet" list; all three
 * are read-only strings, null when absent.
 */
package com.lordato.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The sample agent whose credentials the setup wizard shows.
 */
public class Fleet {

    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("fleet_id")
    private String fleetId;

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getFleetId() {
        return fleetId;
    }
}
