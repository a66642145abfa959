/*
 * Filled through setters rather than by field annotations: the fields carry none. Only data has a
 * getter, so geo and original are stored here but never read back through this class.
 */
package com.lordato.models.getCountryCode;

import com.google.gson.JsonElement;

/**
 * The country look-up result, put together from a BaseModel response.
 */
public class GetCountryCode {

    private Data data;
    private JsonElement geo;
    private JsonElement original;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setGeo(JsonElement geo) {
        this.geo = geo;
    }

    public void setOriginal(JsonElement original) {
        this.original = original;
    }
}
