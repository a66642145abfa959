package com.lordato.models.UserLayoutFields;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One optional step of the agent app's workflow, such as "notes", "images", "signature" or
 * "accept" (0 acknowledge, 1 accept or decline, 2 none).
 */
public class AppOptionalFieldsItem {

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("value")
    private Integer value;
    @Expose
    @SerializedName("required")
    private int required;

    public AppOptionalFieldsItem(String label, Integer value, int required) {
        this.label = label;
        this.value = value;
        this.required = required;
    }

    public String getLabel() {
        return label;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }
}
