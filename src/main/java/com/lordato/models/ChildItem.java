package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The fields a conditional field shows when its value is the given one.
 */
public class ChildItem {

    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("items")
    private ArrayList<CustomFieldItem> items;

    public String getValue() {
        return value;
    }

    public ArrayList<CustomFieldItem> getItems() {
        return items;
    }
}
