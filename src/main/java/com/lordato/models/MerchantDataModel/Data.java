/*
 * Carries a merchant's profile from the server into editing screens and between Android
 * components. Gson fills the fields from JSON keys, including the nested phone and permission
 * objects and the custom field list. To cross a Parcel, the whole object is turned into one JSON
 * string and rebuilt from it, so both sides depend only on the field mapping and not on a
 * hand-kept write order.
 */
package com.lordato.models.MerchantDataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A merchant's profile for editing. The Parcel form is its JSON text.
 */
public class Data implements Parcelable {

    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("company_name")
    private String companyName;
    @Expose
    @SerializedName("company_address")
    private String companyAddress;
    /**
     * These are primitive doubles, so a missing coordinate or commission reads as 0.0 rather than
     * null.
     */
    @Expose
    @SerializedName("company_latitude")
    private double companyLatitude;
    @Expose
    @SerializedName("company_longitude")
    private double companyLongitude;
    @Expose
    @SerializedName("commission_percentage")
    private double commissionPercentage;
    /**
     * Null when the response has no "phone_directory" object, so callers must check it before
     * calling getPhone.
     */
    @Expose
    @SerializedName("phone_directory")
    private PhoneDirectory phoneDirectory;
    @Expose
    @SerializedName("merchant_permission")
    private MerchantPermission merchantPermission;
    @Expose
    @SerializedName("custom_fields")
    private List<CustomFieldsItem> customFields;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public double getCompany_latitude() {
        return companyLatitude;
    }

    public double getCompany_longitude() {
        return companyLongitude;
    }

    public double getCommissionPercentage() {
        return commissionPercentage;
    }

    public PhoneDirectory getPhoneDirectory() {
        return phoneDirectory;
    }

    public MerchantPermission getMerchantPermission() {
        return merchantPermission;
    }

    public List<CustomFieldsItem> getCustomFields() {
        return customFields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A plain new Gson() honours @SerializedName but not @Expose. Every non-transient field,
        // nested objects and lists included, goes into the string, and null fields are left out.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            // Reads back the single string written above; Gson rebuilds the nested PhoneDirectory,
            // MerchantPermission and CustomFieldsItem objects from it.
            return new Gson().fromJson(source.readString(), Data.class);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    public static class PhoneDirectory {
        @Expose
        @SerializedName("phone")
        private String phone;

        public String getPhone() {
            return phone;
        }
    }

    public static class MerchantPermission {
        @Expose
        @SerializedName("merchant_id")
        private Integer merchantId;

        /**
         * Integer rather than int, so a missing "merchant_id" stays null instead of 0.
         */
        public Integer getMerchantId() {
            return merchantId;
        }
    }
}
