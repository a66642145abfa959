/*
 * Wraps a single merchant Data object returned under the JSON "data" key and lets it travel
 * through a Parcel. The Creator rebuilds it via the private constructor, which reads back exactly
 * what writeToParcel wrote.
 */
package com.lordato.models.MerchantDataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

public class MerchantData extends BaseResponse implements Parcelable {

    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * @return Merchant data
     */
    public Data getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private MerchantData(Parcel in) {
        // Data's own class loader is passed so the parcel can find Data's Creator; a null written
        // earlier comes back as null.
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    public static final Creator<MerchantData> CREATOR = new Creator<MerchantData>() {
        @Override
        public MerchantData createFromParcel(Parcel source) {
            return new MerchantData(source);
        }

        @Override
        public MerchantData[] newArray(int size) {
            return new MerchantData[size];
        }
    };
}
