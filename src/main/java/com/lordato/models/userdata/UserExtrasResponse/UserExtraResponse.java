/*
 * Carries the server's "data" object on top of the message and status fields inherited from
 * BaseResponse, filled by Gson from JSON and passed between Android components as a Parcelable.
 * The parcel form holds one value: writeToParcel writes data, and the protected constructor,
 * reached through CREATOR, reads it back.
 */
package com.lordato.models.userdata.UserExtrasResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

public class UserExtraResponse extends BaseResponse implements Parcelable {
    @Expose
    @SerializedName("data")
    private Data data;

    public UserExtraResponse() {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the data field, and the Parcel constructor reads exactly that one value, so
        // the two must change together because a Parcel is read back positionally.
        dest.writeParcelable(this.data, flags);
    }

    protected UserExtraResponse(Parcel in) {
        // Data's own class loader is passed so the nested Parcelable can be found when the parcel
        // is read in another component.
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    public static final Creator<UserExtraResponse> CREATOR = new Creator<UserExtraResponse>() {
        @Override
        public UserExtraResponse createFromParcel(Parcel source) {
            return new UserExtraResponse(source);
        }

        @Override
        public UserExtraResponse[] newArray(int size) {
            return new UserExtraResponse[size];
        }
    };
}
