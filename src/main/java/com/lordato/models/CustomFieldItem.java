package com.lordato.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.UserLayoutFields.Dropdown;

import java.util.ArrayList;

/**
 * One field of a task or sign-up template (data types such as Text, Number, Date, Dropdown,
 * Checkbox, Checklist, Table, Image). "data" is the template's value, "fleet_data" and "input"
 * the entered one; a checkbox may hold a boolean there. The Parcel form is the field's JSON text.
 */
public class CustomFieldItem implements Parcelable {

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("data_type")
    private String dataType;
    @Expose
    @SerializedName("data")
    private String data;
    @Expose
    @SerializedName("fleet_data")
    private Object fleetData;
    @Expose
    @SerializedName("input")
    private Object input;
    @Expose
    @SerializedName("required")
    private String required;
    @Expose
    @SerializedName("template_id")
    private String templateId;
    @Expose
    @SerializedName("dropdown")
    private ArrayList<Dropdown> dropdown;
    @Expose
    @SerializedName("child_items")
    private ArrayList<ChildItem> childItemList;

    /**
     * @return the display name, or the label with underscores as spaces when there is none
     */
    public String getLabelName(Context context) {
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        return label == null ? "" : label.replace("_", " ");
    }

    public String getLabel() {
        return label;
    }

    public String getDataType() {
        return dataType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * @return the entered value as text, or null when there is none
     */
    public String getFleetData() {
        return fleetData == null ? null : String.valueOf(fleetData);
    }

    /**
     * @param fleetData a String, or a Boolean for a checkbox
     */
    public void setFleetData(Object fleetData) {
        this.fleetData = fleetData;
    }

    public Object getInput() {
        return input;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    /**
     * @return "1" when the field must be filled
     */
    public String getRequired() {
        return required;
    }

    public String getTemplateId() {
        return templateId;
    }

    public ArrayList<Dropdown> getDropdown() {
        return dropdown;
    }

    /**
     * @return the fields shown for each choice of a conditional field
     */
    public ArrayList<ChildItem> getChildItemList() {
        return childItemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CustomFieldItem> CREATOR = new Creator<CustomFieldItem>() {
        @Override
        public CustomFieldItem createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), CustomFieldItem.class);
        }

        @Override
        public CustomFieldItem[] newArray(int size) {
            return new CustomFieldItem[size];
        }
    };
}
