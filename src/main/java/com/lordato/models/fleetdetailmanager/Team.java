/*
 * Holds a team's id and name read from JSON, plus a selection flag that only the app sets.
 */
package com.lordato.models.fleetdetailmanager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A team to pick. The selection flag is 1 when picked.
 */
public class Team {

    /**
     * Integer, so a team without an id gives null.
     */
    @Expose
    @SerializedName("team_id")
    private Integer teamId;
    @Expose
    @SerializedName("team_name")
    private String teamName;

    /**
     * Carries no annotation and starts at 0 until setIsTeamSelected changes it.
     */
    private int isTeamSelected;

    public Integer getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getIsTeamSelected() {
        return isTeamSelected;
    }

    public void setIsTeamSelected(int isTeamSelected) {
        this.isTeamSelected = isTeamSelected;
    }
}
