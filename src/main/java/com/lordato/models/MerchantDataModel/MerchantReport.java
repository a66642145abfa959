/*
 * Report response whose "data" key Gson maps to a PreviewData object. It can be parcelled, storing
 * BaseResponse's fields first and then the PreviewData.
 */
package com.lordato.models.MerchantDataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

public class MerchantReport extends BaseResponse implements Parcelable {

    @Expose
    @SerializedName("data")
    private PreviewData data;

    public PreviewData getData() {
        return data;
    }

    public void setData(PreviewData data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written first so that the constructor's super(in) reads it before
        // data; swapping either order would misalign every later read.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private MerchantReport(Parcel in) {
        super(in);
        // Reads with PreviewData's class loader so its Creator can be found.
        this.data = in.readParcelable(PreviewData.class.getClassLoader());
    }

    public static final Creator<MerchantReport> CREATOR = new Creator<MerchantReport>() {
        @Override
        public MerchantReport createFromParcel(Parcel source) {
            return new MerchantReport(source);
        }

        @Override
        public MerchantReport[] newArray(int size) {
            return new MerchantReport[size];
        }
    };
}
