/*
 * Reads the "data" array into Notification objects; the list is null when the key is missing.
 */
package com.lordato.models.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

import java.util.List;

/**
 * The manager's notifications.
 */
public class NotificationsData extends BaseResponse {

    @Expose
    @SerializedName("data")
    private List<Notification> data;

    public List<Notification> getData() {
        return data;
    }
}
