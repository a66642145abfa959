/*
 * Holds one team's id and name, either read by Gson or built through the constructor, and passes
 * them between components as a Parcel.
 */
package com.lordato.models.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A team of the manager's account. Team id 0 stands for all teams.
 */
public class Team implements Parcelable {

    @Expose
    @SerializedName("team_id")
    private Integer teamId;
    @Expose
    @SerializedName("team_name")
    private String teamName;

    /**
     * Either argument may be null; the parcel code carries a null id through as null rather than
     * turning it into 0.
     */
    public Team(Integer teamId, String teamName) {
        this.teamId = teamId;
        this.teamName = teamName;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id apart from 0.
        dest.writeValue(this.teamId);
        dest.writeString(this.teamName);
    }

    protected Team(Parcel in) {
        // Reads the id first and the name second, mirroring writeToParcel; swapping either side
        // would misread the parcel. readValue returns the Integer written, or null when null was
        // written, and the cast keeps that null.
        this.teamId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.teamName = in.readString();
    }

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
