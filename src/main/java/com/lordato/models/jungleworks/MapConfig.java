package com.lordato.models.jungleworks;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account's map settings, kept in the preferences. No field of it is read in the app.
 */
public class MapConfig implements Parcelable {

    public MapConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MapConfig> CREATOR = new Creator<MapConfig>() {
        @Override
        public MapConfig createFromParcel(Parcel source) {
            return new MapConfig();
        }

        @Override
        public MapConfig[] newArray(int size) {
            return new MapConfig[size];
        }
    };
}
