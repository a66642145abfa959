package com.lordato.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

/**
 * A response whose "data" differs by call: a text (an uploaded file's address) or an object that
 * toResponseModel reads into a given class.
 */
public class BaseModel extends BaseResponse {

    @Expose
    @SerializedName("data")
    private JsonElement data;
    @Expose
    @SerializedName("geo")
    private JsonElement geo;
    @Expose
    @SerializedName("original")
    private JsonElement original;

    /**
     * @return "data" as text when it is a plain value, otherwise null
     */
    public String getDataMessage() {
        return data != null && data.isJsonPrimitive() ? data.getAsString() : null;
    }

    /**
     * @return "data" read into the given class, or null when there is no "data"
     */
    public <T> T toResponseModel(Class<T> type) {
        return data == null || data.isJsonNull() ? null : new Gson().fromJson(data, type);
    }

    public JsonElement getGeo() {
        return geo;
    }

    public JsonElement getOriginal() {
        return original;
    }
}
