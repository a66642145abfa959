/*
 * Holds one filter choice (an id, a label and a selected flag) and can cross component boundaries
 * as a Parcelable. writeToParcel and the private Parcel constructor must keep the same field
 * order.
 */
package com.lordato.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterModel implements Parcelable {
    private int filterId;
    private String filterString;
    /**
     * Starts false, and the public constructor leaves it untouched, so a new filter is unselected
     * until setSelected is called.
     */
    private boolean isSelected = false;

    public int getFilterId() {
        return this.filterId;
    }

    public String getFilterString() {
        return this.filterString;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.filterId);
        dest.writeString(this.filterString);
        // Parcel has no boolean writer here, so the flag goes in as byte 1 or 0, and the reader
        // treats any non-zero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public FilterModel(int filterId, String filterString) {
        this.filterId = filterId;
        this.filterString = filterString;
    }

    private FilterModel(Parcel in) {
        this.filterId = in.readInt();
        this.filterString = in.readString();
        this.isSelected = in.readByte() != (byte) 0;
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        public FilterModel createFromParcel(Parcel source) {
            return new FilterModel(source);
        }

        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
