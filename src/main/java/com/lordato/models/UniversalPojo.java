package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "data" of the skip-card check for the caller's region.
 */
public class UniversalPojo {

    @Expose
    @SerializedName("is_skip_card")
    private boolean isSkipCard;

    public boolean isSkipCard() {
        return isSkipCard;
    }
}
