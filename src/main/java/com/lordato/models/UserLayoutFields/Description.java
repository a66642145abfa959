package com.lordato.models.UserLayoutFields;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A task history entry's description when it is a custom field: its type and the file address.
 */
public class Description {

    @Expose
    @SerializedName("data_type")
    private String dataType;
    @Expose
    @SerializedName("fleet_data")
    private String fleetData;

    public String getDataType() {
        return dataType;
    }

    public String getFleetData() {
        return fleetData;
    }
}
