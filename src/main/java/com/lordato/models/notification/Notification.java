/*
 * Holds one notification's text, its creation time as text and the job it points to, all read from
 * JSON.
 */
package com.lordato.models.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One update in the manager's notification list.
 */
public class Notification {

    @Expose
    @SerializedName("notification_text")
    private String notificationText;
    @Expose
    @SerializedName("creation_datetime")
    private String creationDatetime;
    /**
     * Integer, so a notification without a job id gives null.
     */
    @Expose
    @SerializedName("job_id")
    private Integer jobId;

    public String getNotificationText() {
        return notificationText;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public Integer getJobId() {
        return jobId;
    }
}
