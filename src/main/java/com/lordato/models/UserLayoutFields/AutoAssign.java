/*
 * Auto-assignment settings read from JSON by Gson and passed between components as a Parcelable.
 * Most values stay as the raw strings received, while getIsEnabled and getStartingRadius turn
 * theirs into ints through AppUtils.parseInt. The object can nest another AutoAssign under the
 * "auto_assign" key, which is parcelled recursively. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and teams and geofence travel as Gson JSON text
 * rather than as Parcelables.
 */
package com.lordato.models.UserLayoutFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lordato.helpers.AppUtils;

public class AutoAssign implements Parcelable {
    public static final Creator<AutoAssign> CREATOR = new Creator<AutoAssign>() {
        @Override
        public AutoAssign createFromParcel(Parcel in) {
            return new AutoAssign(in);
        }

        @Override
        public AutoAssign[] newArray(int size) {
            return new AutoAssign[size];
        }
    };
    @SerializedName("auto_assign")
    private AutoAssign autoAssign;
    @SerializedName("startingRadius")
    private String startingRadius;
    @SerializedName("acceptTime")
    private String acceptTime;
    @SerializedName("attemptLimit")
    private String attemptLimit;
    @SerializedName("retryLimit")
    private String retryLimit;
    @SerializedName("broadcast_type")
    private String broadcastType;
    @SerializedName("batchTime")
    private String batchTime;
    @SerializedName("is_enabled")
    private String isEnabled;
    @SerializedName("offline_agents")
    private String offlineAgents;
    @SerializedName("batchSize")
    private String batchSize;
    @SerializedName("radius")
    private String radius;
    @SerializedName("expires_in")
    private String expiresIn;
    @SerializedName("tasks")
    private String tasks;
    /**
     * Typed as Object, so Gson fills it with whatever structure the JSON holds, such as a map,
     * list, string or number.
     */
    @SerializedName("teams")
    private Object teams;
    @SerializedName("incRadius")
    private String incRadius;
    @SerializedName("geofence")
    private Geofence geofence;
    @SerializedName("radiusLimit")
    private String radiusLimit;

    /**
     * Each read must line up with the matching write in writeToParcel. radiusLimit sits right
     * after isEnabled there, not in declaration order, and adding a field means adding it at the
     * same position in both.
     */
    protected AutoAssign(Parcel in) {
        this.autoAssign = in.readParcelable(AutoAssign.class.getClassLoader());
        this.startingRadius = in.readString();
        this.acceptTime = in.readString();
        this.attemptLimit = in.readString();
        this.retryLimit = in.readString();
        this.broadcastType = in.readString();
        this.batchTime = in.readString();
        this.isEnabled = in.readString();
        this.radiusLimit = in.readString();
        this.offlineAgents = in.readString();
        this.batchSize = in.readString();
        this.radius = in.readString();
        this.expiresIn = in.readString();
        this.tasks = in.readString();
        this.incRadius = in.readString();
        this.teams = in.readString();
        // Geofence is not parcelled directly: its JSON text is parsed back with a fresh Gson. A
        // null geofence was written as the text null, which Gson turns back into null.
        this.geofence = new Gson().fromJson(in.readString(), Geofence.class);
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public String getAttemptLimit() {
        return attemptLimit;
    }

    public AutoAssign getAutoAssign() {
        return autoAssign;
    }

    public String getBatchSize() {
        return batchSize;
    }

    public String getBatchTime() {
        return batchTime;
    }

    public String getBroadcastType() {
        return broadcastType;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public String getIncRadius() {
        return incRadius;
    }

    public int getIsEnabled() {
        // The stored string is converted on every call, so the field keeps the exact text received
        // from the server.
        return AppUtils.parseInt(isEnabled);
    }

    public String getOfflineAgents() {
        return offlineAgents;
    }

    public String getRadius() {
        return radius;
    }

    public String getRadiusLimit() {
        return radiusLimit;
    }

    public String getRetryLimit() {
        return retryLimit;
    }

    public int getStartingRadius() {
        return AppUtils.parseInt(startingRadius);
    }

    public String getTasks() {
        return tasks;
    }

    public Object getTeams() {
        return teams;
    }

    public void setAutoAssign(AutoAssign autoAssign) {
        this.autoAssign = autoAssign;
    }

    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
    }

    public void setStartingRadius(String startingRadius) {
        this.startingRadius = startingRadius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.autoAssign, flags);
        dest.writeString(this.startingRadius);
        dest.writeString(this.acceptTime);
        dest.writeString(this.attemptLimit);
        dest.writeString(this.retryLimit);
        dest.writeString(this.broadcastType);
        dest.writeString(this.batchTime);
        dest.writeString(this.isEnabled);
        dest.writeString(this.radiusLimit);
        dest.writeString(this.offlineAgents);
        dest.writeString(this.batchSize);
        dest.writeString(this.radius);
        dest.writeString(this.expiresIn);
        dest.writeString(this.tasks);
        dest.writeString(this.incRadius);
        // teams and geofence are written as Gson JSON strings instead of Parcelables, so they must
        // be read back as strings from the same two final slots.
        dest.writeString(new Gson().toJson(teams));
        dest.writeString(new Gson().toJson(geofence));
    }
}
