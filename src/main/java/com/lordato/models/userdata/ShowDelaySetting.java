/*
 * Holds one int setting that Gson reads from show_delay_task and that Android can pass between
 * components as a Parcel.
 */
package com.lordato.models.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether delayed tasks are marked on the dashboard (1 shows them).
 */
public class ShowDelaySetting implements Parcelable {

    @Expose
    @SerializedName("show_delay_task")
    private int showDelayTask;

    /**
     * The public no-argument constructor lets Gson and callers build the object and set the value
     * afterwards; it starts at 0.
     */
    public ShowDelaySetting() {
    }

    public int getShowDelayTask() {
        return showDelayTask;
    }

    public void setShowDelayTask(int showDelayTask) {
        this.showDelayTask = showDelayTask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds this single int, so the Parcel constructor must read exactly one int
        // back; a field added later must be written and read in the same order.
        dest.writeInt(this.showDelayTask);
    }

    protected ShowDelaySetting(Parcel in) {
        this.showDelayTask = in.readInt();
    }

    public static final Creator<ShowDelaySetting> CREATOR = new Creator<ShowDelaySetting>() {
        @Override
        public ShowDelaySetting createFromParcel(Parcel source) {
            return new ShowDelaySetting(source);
        }

        @Override
        public ShowDelaySetting[] newArray(int size) {
            return new ShowDelaySetting[size];
        }
    };
}
