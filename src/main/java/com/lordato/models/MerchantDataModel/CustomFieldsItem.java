/*
 * Holds one extra merchant field as Gson fills it from the server's JSON, keyed by the
 * @SerializedName names. Editing code reads and replaces each part through plain getters and
 * setters.
 */
package com.lordato.models.MerchantDataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An extra field of a merchant; data type "document" marks an uploaded file, whose value is its
 * address.
 */
public class CustomFieldsItem {

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("data_type")
    private String dataType;
    /**
     * Kept as text for every data type, so a value the server sends as a JSON number comes in as
     * its string form, and a "document" field holds the file's address.
     */
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("expiry_date")
    private String expiryDate;

    /**
     * Gson calls this empty constructor when reading JSON; every field stays null until the JSON
     * or a setter supplies it.
     */
    public CustomFieldsItem() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
