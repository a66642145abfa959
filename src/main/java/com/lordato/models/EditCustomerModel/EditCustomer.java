/*
 * The class extends the shared response base, whose own fields are parcelled by BaseResponse
 * before this class adds its part. Data is written as one Gson JSON string rather than field by
 * field, so a new field in Data or CustomFieldItem passes through the Parcel without changes here.
 */
package com.lordato.models.EditCustomerModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.CustomFieldItem;
import com.lordato.retrofit2.BaseResponse;

import java.util.ArrayList;

/**
 * A form customer's sign-up template with its filled fields. The Parcel form carries the base
 * fields, then "data" as its JSON text.
 */
public class EditCustomer extends BaseResponse implements Parcelable {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must write first, because the Parcel constructor calls super(in) before it reads
        // the JSON string; the two orders must match.
        super.writeToParcel(dest, flags);
        dest.writeString(new Gson().toJson(data));
    }

    protected EditCustomer(Parcel in) {
        super(in);
        // When data was null, Gson wrote the text "null", and reading that back yields null again.
        this.data = new Gson().fromJson(in.readString(), Data.class);
    }

    public static final Creator<EditCustomer> CREATOR = new Creator<EditCustomer>() {
        @Override
        public EditCustomer createFromParcel(Parcel source) {
            return new EditCustomer(source);
        }

        @Override
        public EditCustomer[] newArray(int size) {
            return new EditCustomer[size];
        }
    };

    public static class Data {
        @Expose
        @SerializedName("signup_template_items")
        private ArrayList<CustomFieldItem> signupTemplateItems;
        @Expose
        @SerializedName("vendor_id")
        private Integer vendorId;
        @Expose
        @SerializedName("signup_template_name")
        private String signupTemplateName;

        public ArrayList<CustomFieldItem> getSignupTemplateItems() {
            return signupTemplateItems;
        }

        public Integer getVendorId() {
            return vendorId;
        }

        public String getSignupTemplateName() {
            return signupTemplateName;
        }
    }
}
