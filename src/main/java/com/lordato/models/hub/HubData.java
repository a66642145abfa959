/*
 * Reads the response's "data" array into the nested Hub class, each holding an id and a name.
 */
package com.lordato.models.hub;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import com.lordato.retrofit2.BaseResponse;

/**
 * The account's hubs.
 */
public class HubData extends BaseResponse {
    /**
     * Has no initializer, so it is null when the key is absent.
     */
    @SerializedName("data")
    private ArrayList<Hub> data;

    public ArrayList<Hub> getData() {
        return data;
    }

    /**
     * hubId is a primitive, so a missing hub_id reads as 0.
     */
    public static class Hub {
        @SerializedName("hub_id")
        private int hubId;
        @SerializedName("hub_name")
        private String hubName;

        public int getHubId() {
            return hubId;
        }

        public String getHubName() {
            return hubName;
        }
    }
}
