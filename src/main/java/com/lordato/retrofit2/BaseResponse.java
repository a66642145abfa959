/*
 * Holds the status code and message the server's JSON carries under "status" and "message", filled
 * by Gson and extended by response types such as UserExtraResponse. As a Parcelable it writes
 * status then message, and the protected constructor reads them in that order.
 */
package com.lordato.retrofit2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse implements Parcelable {
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("status")
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public BaseResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read positionally, so this write order must match the reads in the Parcel
        // constructor.
        dest.writeInt(this.status);
        dest.writeString(this.message);
    }

    protected BaseResponse(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
    }

    public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel source) {
            return new BaseResponse(source);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };
}
