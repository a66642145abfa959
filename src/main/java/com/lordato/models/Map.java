package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account's map keys, kept in the preferences.
 */
public class Map {

    @Expose
    @SerializedName("google_key")
    private String googleKey;

    public String getGoogleKey() {
        return googleKey;
    }
}
