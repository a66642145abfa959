/*
 * Reads the "data" array into Datum entries; the list is null if the key is absent.
 */
package com.lordato.models.parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

import java.util.ArrayList;

/**
 * The day's parcels.
 */
public class ParcelData extends BaseResponse {

    @Expose
    @SerializedName("data")
    private ArrayList<Datum> data;

    public ArrayList<Datum> getData() {
        return data;
    }
}
