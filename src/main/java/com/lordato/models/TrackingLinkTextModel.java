/*
 * Write-only request body: callers set the token and the TrackingLink, and Gson turns them into
 * JSON under "access_token" and "tracking_link".
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.userdata.TrackingLink;

/**
 * Request body that saves the tracking link's texts and options.
 */
public class TrackingLinkTextModel {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    /**
     * If left null, this key is left out of the JSON under Gson's default settings.
     */
    @Expose
    @SerializedName("tracking_link")
    private TrackingLink trackingLink;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTrackingLink(TrackingLink trackingLink) {
        this.trackingLink = trackingLink;
    }
}
