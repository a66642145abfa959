/*
 * Holds one history entry read from JSON: a type string plus fields that only some types fill,
 * such as the caption, the text or a position. Fields that a type leaves out stay null. address is
 * the only field with a setter, so it alone can be replaced after deserialization.
 */
package com.lordato.models.taskProfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a task's history, such as "image_added", "custom_field_updated" or "text_added".
 * For a custom field the description is the field as JSON.
 */
public class TaskHistoryItem {

    @Expose
    @SerializedName("type")
    private String type;
    /**
     * For custom-field entries this is JSON text, so reading the field needs a second parse.
     */
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("image_caption")
    private String imageCaption;
    /**
     * Kept as text; it needs parsing before sorting or formatting.
     */
    @Expose
    @SerializedName("creation_datetime")
    private String creationDatetime;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("text")
    private String text;
    /**
     * Coordinates arrive as strings; Double.parseDouble throws on null or non-numeric text.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Overwrites the value read from JSON; a null argument is stored as null.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getText() {
        return text;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
