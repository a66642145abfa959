/*
 * Two codes read from the continent_code and country_code keys; there are no setters, and either
 * code is null if its key is absent.
 */
package com.lordato.models.getCountryCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The country found for the caller's address.
 */
public class Data {

    @Expose
    @SerializedName("continent_code")
    private String continentCode;
    @Expose
    @SerializedName("country_code")
    private String countryCode;

    public String getContinentCode() {
        return continentCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
