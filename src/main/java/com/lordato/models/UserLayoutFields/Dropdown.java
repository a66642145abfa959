/*
 * Holds one dropdown choice that Gson reads from the "value" key.
 */
package com.lordato.models.UserLayoutFields;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One choice of a dropdown field.
 */
public class Dropdown {

    @Expose
    @SerializedName("value")
    private String dropdownValue;

    public String getDropdownValue() {
        return dropdownValue;
    }
}
