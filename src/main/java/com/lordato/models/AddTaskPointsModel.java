/*
 * Instances come from JSON through Gson and travel between Android components as a Parcelable.
 * There are no setters, so only Gson and the Parcel constructor fill the fields.
 */
package com.lordato.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A pickup or delivery point of a task being created: its time window and address.
 */
public class AddTaskPointsModel implements Parcelable {

    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    @SerializedName("end_time")
    private String endTime;
    @Expose
    @SerializedName("address")
    private String address;

    public String getStart_time() {
        return startTime;
    }

    public String getEnd_time() {
        return endTime;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order startTime, endTime, address must match the read order in the Parcel
        // constructor. A change to one must be made in the other, or the values shift into the
        // wrong fields.
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.address);
    }

    protected AddTaskPointsModel(Parcel in) {
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.address = in.readString();
    }

    /**
     * Android looks up CREATOR to rebuild instances from a Parcel and to size arrays of them;
     * without it, unparcelling fails.
     */
    public static final Creator<AddTaskPointsModel> CREATOR = new Creator<AddTaskPointsModel>() {
        @Override
        public AddTaskPointsModel createFromParcel(Parcel source) {
            return new AddTaskPointsModel(source);
        }

        @Override
        public AddTaskPointsModel[] newArray(int size) {
            return new AddTaskPointsModel[size];
        }
    };
}
