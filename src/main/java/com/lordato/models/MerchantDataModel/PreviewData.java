/*
 * Holds one merchant's report figures as Gson reads them from the server's JSON: counts of agents
 * and of completed and failed tasks, and a rating. It passes between Android components by writing
 * itself to a Parcel as one JSON string, which Gson turns back into an object on the other side.
 */
package com.lordato.models.MerchantDataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A merchant's report. isActive is 0 when the merchant is blocked, 1 when active. The Parcel form
 * is its JSON text.
 */
public class PreviewData implements Parcelable {

    @Expose
    @SerializedName("merchant_id")
    private int merchantId;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("address")
    private String address;
    /**
     * Boxed, so it is null when "is_active" is missing; unboxing it to compare with 0 or 1 throws
     * a NullPointerException unless null is checked first.
     */
    @Expose
    @SerializedName("is_active")
    private Integer isActive;
    /**
     * The primitive counts and the rating read as 0 when their keys are missing.
     */
    @Expose
    @SerializedName("total_agents")
    private int totalAgents;
    @Expose
    @SerializedName("failed_task")
    private int failedTask;
    @Expose
    @SerializedName("completed_task")
    private int completedTask;
    @Expose
    @SerializedName("merchant_rating")
    private double merchantRating;

    public int getMerchantId() {
        return merchantId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public int getTotalAgents() {
        return totalAgents;
    }

    public int getFailedTask() {
        return failedTask;
    }

    public int getCompletedTask() {
        return completedTask;
    }

    public double getMerchantRating() {
        return merchantRating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A plain new Gson() ignores @Expose, so all fields are written under their JSON key names
        // and read back the same way in createFromParcel.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<PreviewData> CREATOR = new Creator<PreviewData>() {
        @Override
        public PreviewData createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), PreviewData.class);
        }

        @Override
        public PreviewData[] newArray(int size) {
            return new PreviewData[size];
        }
    };
}
