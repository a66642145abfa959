/*
 * Response holding the merchants Gson maps from the JSON "data" array, parcelled as a plain list.
 * The private constructor rebuilds it from a Parcel through CREATOR.
 */
package com.lordato.models.MerchantList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

import java.util.ArrayList;

public class MerchantDataList extends BaseResponse implements Parcelable {
    @Expose
    @SerializedName("data")
    private ArrayList<Merchant> data = null;

    /**
     * @return list of merchants
     */
    public ArrayList<Merchant> getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element by its own runtime type, so every Merchant must be
        // something a Parcel can write.
        dest.writeList(this.data);
    }

    public MerchantDataList() {
    }

    private MerchantDataList(Parcel in) {
        // Merchant's class loader lets readArrayList resolve the element types written above.
        this.data = in.readArrayList(Merchant.class.getClassLoader());
    }

    public static final Creator<MerchantDataList> CREATOR = new Creator<MerchantDataList>() {
        @Override
        public MerchantDataList createFromParcel(Parcel source) {
            return new MerchantDataList(source);
        }

        @Override
        public MerchantDataList[] newArray(int size) {
            return new MerchantDataList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
