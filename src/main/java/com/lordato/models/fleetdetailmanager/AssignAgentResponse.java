/*
 * Reads the response's "data" object into the nested Data class, which holds tag names as plain
 * strings and teams as Team objects.
 */
package com.lordato.models.fleetdetailmanager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

import java.util.List;

/**
 * The account's agent tags and teams.
 */
public class AssignAgentResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static, so Gson can create it without an enclosing instance; either list is null when its
     * key is missing.
     */
    public static class Data {
        @Expose
        @SerializedName("tags")
        private List<String> tags;
        @Expose
        @SerializedName("teams")
        private List<Team> teams;

        public List<String> getTags() {
            return tags;
        }

        public List<Team> getTeams() {
            return teams;
        }
    }
}
