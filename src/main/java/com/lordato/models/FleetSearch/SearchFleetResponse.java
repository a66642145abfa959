/*
 * Search response on top of BaseResponse whose JSON "data" array Gson maps to Fleet objects; data
 * stays null when the key is absent.
 */
package com.lordato.models.FleetSearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.fleetdetailmanager.Fleet;
import com.lordato.retrofit2.BaseResponse;

import java.util.List;

public class SearchFleetResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private List<Fleet> data = null;

    public List<Fleet> getData() {
        return data;
    }

    public void setData(List<Fleet> data) {
        this.data = data;
    }
}
