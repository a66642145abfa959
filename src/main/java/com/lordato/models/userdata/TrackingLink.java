/*
 * Holds three tracking-link settings that Gson reads and that Android passes between components as
 * a Parcel; setters let the app change each value on the held object.
 */
package com.lordato.models.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts and options of the customer tracking link.
 */
public class TrackingLink implements Parcelable {

    @Expose
    @SerializedName("no_agent_tracking_text")
    private String noAgentTrackingText;
    /**
     * Kept as text, not a number, so a caller must parse it and must handle null when the key is
     * absent.
     */
    @Expose
    @SerializedName("waiting_time_at_stop")
    private String waitingTimeAtStop;
    /**
     * An int flag; it stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("show_eta_intermediate_stops")
    private int showEtaIntermediateStops;

    /**
     * Public no-argument constructor that Gson can use; the fields start as null, null and 0.
     */
    public TrackingLink() {
    }

    public String getNoAgentTrackingText() {
        return noAgentTrackingText;
    }

    public void setNoAgentTrackingText(String noAgentTrackingText) {
        this.noAgentTrackingText = noAgentTrackingText;
    }

    public String getWaitingTimeAtStop() {
        return waitingTimeAtStop;
    }

    public void setWaitingTimeAtStop(String waitingTimeAtStop) {
        this.waitingTimeAtStop = waitingTimeAtStop;
    }

    public int getShowEtaIntermediateStops() {
        return showEtaIntermediateStops;
    }

    public void setShowEtaIntermediateStops(int showEtaIntermediateStops) {
        this.showEtaIntermediateStops = showEtaIntermediateStops;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is two strings then one int; the Parcel constructor reads them back in exactly
        // this order, so any new field must be appended on both sides.
        dest.writeString(this.noAgentTrackingText);
        dest.writeString(this.waitingTimeAtStop);
        dest.writeInt(this.showEtaIntermediateStops);
    }

    protected TrackingLink(Parcel in) {
        // writeString and readString carry null, so a missing text survives the round trip as
        // null.
        this.noAgentTrackingText = in.readString();
        this.waitingTimeAtStop = in.readString();
        this.showEtaIntermediateStops = in.readInt();
    }

    public static final Creator<TrackingLink> CREATOR = new Creator<TrackingLink>() {
        @Override
        public TrackingLink createFromParcel(Parcel source) {
            return new TrackingLink(source);
        }

        @Override
        public TrackingLink[] newArray(int size) {
            return new TrackingLink[size];
        }
    };
}
