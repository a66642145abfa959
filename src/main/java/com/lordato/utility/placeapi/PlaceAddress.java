package com.lordato.utility.placeapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A picked address with its position, passed between screens under PlaceAddress.class.getName().
 * The coordinates are kept as the text they were given in.
 */
public class PlaceAddress implements Parcelable {

    private final String latitude;
    private final String longitude;
    private final String address;

    public PlaceAddress(String latitude, String longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    protected PlaceAddress(Parcel in) {
        latitude = in.readString();
        longitude = in.readString();
        address = in.readString();
    }

    public String getAddress() {
        return address;
    }

    /**
     * Null when either coordinate is missing or is not a number.
     */
    public LatLng getLatLng() {
        try {
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaceAddress> CREATOR = new Creator<PlaceAddress>() {
        @Override
        public PlaceAddress createFromParcel(Parcel in) {
            return new PlaceAddress(in);
        }

        @Override
        public PlaceAddress[] newArray(int size) {
            return new PlaceAddress[size];
        }
    };
}
