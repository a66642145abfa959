/*
 * Holds a workflow layout as read by Gson and lets callers pick one optional step out of it by
 * label. It passes between Android components by writing itself to a Parcel as one JSON string and
 * rebuilding from that string, so the nested AutoAssign, Fields and CustomField objects travel
 * with it.
 */
package com.lordato.models.UserLayoutFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A workflow layout: its optional steps, auto-assign settings and limits. The Parcel form is its
 * JSON text.
 */
public class WorkFlowData implements Parcelable {

    @Expose
    @SerializedName("auto_assign")
    private AutoAssign autoAssign;
    @Expose
    @SerializedName("fields")
    private Fields fields;
    /**
     * Boxed, so it is null when "customer_limit" is absent, while the primitive flag below reads
     * false when its key is absent.
     */
    @Expose
    @SerializedName("customer_limit")
    private Integer customerLimit;
    @Expose
    @SerializedName("is_tracking_rating_disabled")
    private boolean isTrackingRatingDisabled;
    @Expose
    @SerializedName("custom_field")
    private ArrayList<CustomField> customField;

    public AutoAssign getAutoAssign() {
        return autoAssign;
    }

    public Fields getFields() {
        return fields;
    }

    public Integer getCustomerLimit() {
        return customerLimit;
    }

    public boolean isTrackingRatingDisabled() {
        return isTrackingRatingDisabled;
    }

    public ArrayList<CustomField> getCustomField() {
        return customField;
    }

    /**
     * @return the optional step with the given label, or null when there is none
     */
    public AppOptionalFieldsItem getAppOptionalField(String label) {
        // Either level may be missing from the JSON, so both are checked and the method returns
        // null instead of throwing.
        if (fields != null && fields.appOptionalFields != null) {
            for (AppOptionalFieldsItem item : fields.appOptionalFields) {
                // Calls equals on the argument, so label must not be null, while items whose own
                // label is null are simply skipped. If two items are labelled "notes", the first
                // in list order is returned.
                if (label.equals(item.getLabel())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<WorkFlowData> CREATOR = new Creator<WorkFlowData>() {
        @Override
        public WorkFlowData createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), WorkFlowData.class);
        }

        @Override
        public WorkFlowData[] newArray(int size) {
            return new WorkFlowData[size];
        }
    };

    public static class Fields {
        @Expose
        @SerializedName("app_optional_fields")
        private ArrayList<AppOptionalFieldsItem> appOptionalFields;

        public ArrayList<AppOptionalFieldsItem> getAppOptionalFields() {
            return appOptionalFields;
        }

        /**
         * Replaces the list held here, so getAppOptionalField searches the new list from the next
         * call.
         */
        public void setAppOptionalFields(ArrayList<AppOptionalFieldsItem> appOptionalFields) {
            this.appOptionalFields = appOptionalFields;
        }
    }
}
