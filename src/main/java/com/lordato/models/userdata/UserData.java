package com.lordato.models.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

/**
 * Login and session response. The Parcel form carries the base fields, then "data" as its JSON
 * text, so the large Data object needs no parcel code of its own.
 */
public class UserData extends BaseResponse implements Parcelable {

    @Expose
    @SerializedName("data")
    private Data data;

    public UserData() {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(new Gson().toJson(data));
    }

    protected UserData(Parcel in) {
        super(in);
        this.data = new Gson().fromJson(in.readString(), Data.class);
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
