/*
 * Gson fills the flag and text of each entry; check reads false when the JSON leaves it out.
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a checklist field's value.
 */
public class CustomFieldCheckListResponse {

    @Expose
    @SerializedName("check")
    private boolean check;
    @Expose
    @SerializedName("value")
    private String value;

    public boolean isCheck() {
        return check;
    }

    public String getValue() {
        return value;
    }
}
