/*
 * Models the detail of one task point as Gson reads it, with a nested Fields object for images and
 * custom fields and a list of TaskHistoryItem entries. There are no setters, so values come only
 * from JSON. Primitive fields default to 0 or 0.0 when absent, while the rest stay null, including
 * the nested object and lists, so callers must check for null before iterating.
 */
package com.lordato.models.taskProfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.CustomFieldItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One task point with its customer, custom fields and history. Job type 0 is pickup, 1 delivery,
 * 2 and 3 field work; "has_pickup"/"has_delivery" tell which phone belongs to the contact.
 */
public class Data {

    /**
     * Integer, so a missing job_id gives null, and unboxing it throws.
     */
    @Expose
    @SerializedName("job_id")
    private Integer jobId;
    /**
     * A missing key reads as 0, the same as a real status or type code of 0.
     */
    @Expose
    @SerializedName("job_status")
    private int jobStatus;
    @Expose
    @SerializedName("job_type")
    private int jobType;
    @Expose
    @SerializedName("job_pickup_datetime")
    private String jobPickupDatetime;
    @Expose
    @SerializedName("job_delivery_datetime")
    private String jobDeliveryDatetime;
    /**
     * Read from job_pickup_address, while the next field comes from the different key job_address.
     */
    @Expose
    @SerializedName("job_pickup_address")
    private String jobPickupAddress;
    @Expose
    @SerializedName("job_address")
    private String jobAddress;
    /**
     * A primitive int, unlike the String teamId in ConsignmentItem, so a missing team reads as 0.
     */
    @Expose
    @SerializedName("team_id")
    private int teamId;
    /**
     * Kept as strings; Double.parseDouble is needed before use and throws on null or non-numeric
     * text.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("job_description")
    private String jobDescription;
    @Expose
    @SerializedName("barcode")
    private String barcode;
    @Expose
    @SerializedName("tracking_link")
    private String trackingLink;
    /**
     * Text, not a number, so any arithmetic on the delay needs parsing first.
     */
    @Expose
    @SerializedName("delay_time")
    private String delayTime;
    @Expose
    @SerializedName("customer_username")
    private String customerUsername;
    @Expose
    @SerializedName("customer_email")
    private String customerEmail;
    @Expose
    @SerializedName("customer_phone")
    private String customerPhone;
    /**
     * A separate phone from customerPhone; which one applies depends on the hasPickup and
     * hasDelivery flags.
     */
    @Expose
    @SerializedName("job_pickup_phone")
    private String jobPickupPhone;
    /**
     * Int flags rather than booleans; a missing key reads as 0.
     */
    @Expose
    @SerializedName("has_pickup")
    private int hasPickup;
    @Expose
    @SerializedName("has_delivery")
    private int hasDelivery;
    /**
     * A double, so a missing rating reads as 0.0, the same as a real rating of zero.
     */
    @Expose
    @SerializedName("customer_rating")
    private double customerRating;
    @Expose
    @SerializedName("customer_comment")
    private String customerComment;
    /**
     * Null when the key is absent; the entries appear in the order the JSON array gives them.
     */
    @Expose
    @SerializedName("task_history")
    private List<TaskHistoryItem> taskHistory;
    /**
     * Kept as raw text; the date strings above carry no conversion to it here.
     */
    @Expose
    @SerializedName("timezone")
    private String timezone;
    /**
     * Null if the "fields" object is absent, so getFields().getCustomField() would throw a
     * NullPointerException.
     */
    @Expose
    @SerializedName("fields")
    private Fields fields;

    public Integer getJobId() {
        return jobId;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getJobType() {
        return jobType;
    }

    public String getJobPickupDatetime() {
        return jobPickupDatetime;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public String getJobPickupAddress() {
        return jobPickupAddress;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getTrackingLink() {
        return trackingLink;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getJobPickupPhone() {
        return jobPickupPhone;
    }

    public int getHasPickup() {
        return hasPickup;
    }

    public int getHasDelivery() {
        return hasDelivery;
    }

    public double getCustomerRating() {
        return customerRating;
    }

    public String getCustomerComment() {
        return customerComment;
    }

    public List<TaskHistoryItem> getTaskHistory() {
        return taskHistory;
    }

    public String getTimezone() {
        return timezone;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * The task's reference images and custom fields.
     */
    public static class Fields {
        /**
         * Image references kept as strings, exactly as the server sends them.
         */
        @Expose
        @SerializedName("ref_images")
        private List<String> refImages;
        /**
         * Declared as ArrayList, so Gson builds that concrete type; it is null when the key is
         * missing.
         */
        @Expose
        @SerializedName("custom_field")
        private ArrayList<CustomFieldItem> customField;

        public List<String> getRefImages() {
            return refImages;
        }

        public ArrayList<CustomFieldItem> getCustomField() {
            return customField;
        }
    }
}
