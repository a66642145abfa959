/*
 * Holds one task point as Gson reads it from the server and as it is carried between Android
 * components. Nearly every field is a read-only server value; only the status, the type and the
 * three date strings have setters, and those change this object alone. To cross a Parcel, the job
 * is written as one JSON string with Gson and rebuilt from it, so the copy on the other side is a
 * separate object and its later changes do not reach the sender.
 */
package com.lordato.models.agentdetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One point of a task (pickup, delivery or a field visit). Job type 0 is pickup, 1 delivery, 2
 * field workforce, 3 appointment. Dates are "yyyy-MM-dd HH:mm:ss", and "0000-00-00 00:00:00"
 * means none. The Parcel form is the job's JSON text.
 */
public class Job implements Parcelable {

    @Expose
    @SerializedName("job_id")
    private Integer jobId;
    /**
     * Boxed, so it is null when "job_status" is missing; the type, team and user ids below are
     * primitives and read as 0 instead.
     */
    @Expose
    @SerializedName("job_status")
    private Integer jobStatus;
    /**
     * Under the type coding above, a missing "job_type" reads as 0 and so looks like a pickup.
     */
    @Expose
    @SerializedName("job_type")
    private int jobType;
    @Expose
    @SerializedName("team_id")
    private int teamId;
    @Expose
    @SerializedName("user_id")
    private int userId;
    @Expose
    @SerializedName("pickup_delivery_relationship")
    private String pickupDeliveryRelationship;
    /**
     * The date strings stay as text here; code that parses them must check for "0000-00-00
     * 00:00:00" first, since that value is not a real date.
     */
    @Expose
    @SerializedName("job_pickup_datetime")
    private String jobPickupDatetime;
    @Expose
    @SerializedName("job_delivery_datetime")
    private String jobDeliveryDatetime;
    @Expose
    @SerializedName("started_datetime")
    private String startedDatetime;
    @Expose
    @SerializedName("fcm_date_time")
    private String fcmDateTime;
    /**
     * Held as text beside the date strings, whose format carries no zone of its own.
     */
    @Expose
    @SerializedName("timezone")
    private String timezone;
    /**
     * Three address strings come from three different keys, and each may be null when its key is
     * absent.
     */
    @Expose
    @SerializedName("job_pickup_address")
    private String jobPickupAddress;
    @Expose
    @SerializedName("job_address")
    private String jobAddress;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("job_pickup_name")
    private String jobPickupName;
    @Expose
    @SerializedName("job_description")
    private String jobDescription;
    @Expose
    @SerializedName("customer_username")
    private String customerUsername;
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("fleet_id")
    private String fleetId;
    @Expose
    @SerializedName("fleet_name")
    private String fleetName;
    @Expose
    @SerializedName("fleet_image")
    private String fleetImage;
    /**
     * Coordinates are kept as text and must be parsed before use.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    /**
     * Declared as Object, so Gson builds it from whatever JSON it finds: objects become maps,
     * arrays become lists and numbers become Double. A Parcel round trip keeps that shape, not any
     * model class.
     */
    @Expose
    @SerializedName("geofence")
    private Object geofence;
    /**
     * These flags are primitives and read false when their keys are missing.
     */
    @Expose
    @SerializedName("show_check_box")
    private boolean showCheckBox;
    @Expose
    @SerializedName("show_assign_button")
    private boolean showAssignButton;
    @Expose
    @SerializedName("is_merchant_job")
    private boolean merchantJob;
    @Expose
    @SerializedName("is_new_task")
    private boolean newTask;
    @Expose
    @SerializedName("is_completed")
    private boolean completed;
    @Expose
    @SerializedName("is_task_assigned_or_unassigned")
    private boolean taskAssignedOrUnassigned;

    public Integer getJobId() {
        return jobId;
    }

    public Integer getJobStatus() {
        return jobStatus;
    }

    /**
     * Setters change only this instance; a copy made through a Parcel is not affected.
     */
    public void setJobStatus(Integer jobStatus) {
        this.jobStatus = jobStatus;
    }

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public int getTeamId() {
        return teamId;
    }

    /**
     * Getter for the "user_id" value, which is 0 when the key is missing.
     */
    public int getUserID() {
        return userId;
    }

    public String getPickupDeliveryRelationship() {
        return pickupDeliveryRelationship;
    }

    public String getJobPickupDatetime() {
        return jobPickupDatetime;
    }

    public void setJobPickupDatetime(String jobPickupDatetime) {
        this.jobPickupDatetime = jobPickupDatetime;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public void setJobDeliveryDatetime(String jobDeliveryDatetime) {
        this.jobDeliveryDatetime = jobDeliveryDatetime;
    }

    public String getStartedDatetime() {
        return startedDatetime;
    }

    public void setStartedDatetime(String startedDatetime) {
        this.startedDatetime = startedDatetime;
    }

    public String getFcmDateTime() {
        return fcmDateTime;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getJobPickupAddress() {
        return jobPickupAddress;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getJobPickupName() {
        return jobPickupName;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getFleetImage() {
        return fleetImage;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Object getGeofence() {
        return geofence;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public boolean isShowAssignButton() {
        return showAssignButton;
    }

    public boolean isMerchantJob() {
        return merchantJob;
    }

    public boolean isNewTask() {
        return newTask;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isTaskAssignedOrUnassigned() {
        return taskAssignedOrUnassigned;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A plain new Gson() ignores @Expose, so every field goes into the JSON under its key;
        // null fields are left out and come back as null.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Job> CREATOR = new Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel source) {
            // Rebuilds the job from the one string written above; if readString yields null,
            // fromJson returns null rather than a Job.
            return new Gson().fromJson(source.readString(), Job.class);
        }

        @Override
        public Job[] newArray(int size) {
            return new Job[size];
        }
    };
}
