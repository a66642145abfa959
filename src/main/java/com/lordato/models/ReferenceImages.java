/*
 * Parses the response to a reference image upload, adding a string list under "data" to the shared
 * base response fields.
 */
package com.lordato.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import com.lordato.retrofit2.BaseResponse;

/**
 * The upload of reference images.
 */
public class ReferenceImages extends BaseResponse {
    @SerializedName("data")
    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}
