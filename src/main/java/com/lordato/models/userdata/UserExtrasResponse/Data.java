/*
 * Wraps the tracking-link object of the user extras response so that it can travel inside a
 * Parcel.
 */
package com.lordato.models.userdata.UserExtrasResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.userdata.TrackingLink;

/**
 * The "data" of the user extras response.
 */
public class Data implements Parcelable {

    @Expose
    @SerializedName("tracking_link")
    private TrackingLink trackingLink;

    public TrackingLink getTrackingLink() {
        return trackingLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the content, and writes a null marker when
        // trackingLink is null.
        dest.writeParcelable(this.trackingLink, flags);
    }

    protected Data(Parcel in) {
        // The class loader lets the parcel find TrackingLink's CREATOR; a null written earlier
        // comes back as null.
        this.trackingLink = in.readParcelable(TrackingLink.class.getClassLoader());
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            return new Data(source);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}
