/*
 * Response whose "data" array Gson maps to WorkFlowData entries. It can be parcelled, with
 * BaseResponse's part first and the typed list after it.
 */
package com.lordato.models.UserLayoutFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class UserLayoutFieldResponse extends BaseResponse implements Parcelable {

    @Expose
    @SerializedName("data")
    private List<WorkFlowData> data = null;

    protected UserLayoutFieldResponse(Parcel in) {
        super(in);
        // A fresh list is needed because readTypedList fills a caller-supplied list, using
        // WorkFlowData.CREATOR for each entry.
        data = new ArrayList<>();
        in.readTypedList(data, WorkFlowData.CREATOR);
    }

    public static final Parcelable.Creator<UserLayoutFieldResponse> CREATOR = new Parcelable.Creator<UserLayoutFieldResponse>() {
        @Override
        public UserLayoutFieldResponse createFromParcel(Parcel in) {
            return new UserLayoutFieldResponse(in);
        }

        @Override
        public UserLayoutFieldResponse[] newArray(int size) {
            return new UserLayoutFieldResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public List<WorkFlowData> getData() {
        return data;
    }

    public void setData(List<WorkFlowData> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList matches readTypedList in the constructor and keeps the super-then-list
        // order that the constructor expects.
        dest.writeTypedList(data);
    }


}
