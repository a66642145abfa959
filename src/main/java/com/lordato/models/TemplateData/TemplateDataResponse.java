/*
 * Parses a template list response: the shared base response fields plus a "data" list of Template
 * records.
 */
package com.lordato.models.TemplateData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

import java.util.List;

/**
 * The account's template names for a layout type.
 */
public class TemplateDataResponse extends BaseResponse {

    /**
     * Null when the response has no "data" key.
     */
    @Expose
    @SerializedName("data")
    private List<Template> data;

    public List<Template> getData() {
        return data;
    }
}
