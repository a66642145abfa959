package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a sign-up came from, read from the referral link's parameters.
 */
public class BranchData {

    @Expose
    @SerializedName("medium")
    private String medium;
    @Expose
    @SerializedName("source")
    private String source;

    public String getMedium() {
        return medium;
    }

    public String getSource() {
        return source;
    }
}
