/*
 * Represents one merchant choice in a filter list. The server supplies the id and name, while the
 * selection flag is local state that the list sets. Unlike the JSON-based models, it writes its
 * three fields to a Parcel one by one, and the Parcel constructor must read them in that same
 * order.
 */
package com.lordato.models.MerchantList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A merchant to filter by. The app uses user id -1 for all merchants and -2 for no merchant
 * filter.
 */
public class Merchant implements Parcelable {

    @Expose
    @SerializedName("user_id")
    private Integer userId;
    @Expose
    @SerializedName("username")
    private String username;

    /**
     * Has no JSON key; it starts at 0 and changes only through setIsMerchantSelected.
     */
    private int isMerchantSelected;

    public Merchant(Integer userId, String username) {
        this.userId = userId;
        this.username = username;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public int getIsMerchantSelected() {
        return isMerchantSelected;
    }

    public void setIsMerchantSelected(int isMerchantSelected) {
        this.isMerchantSelected = isMerchantSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses writeValue, not writeInt, so a null userId survives the round trip: readValue gives
        // it back as null.
        dest.writeValue(this.userId);
        dest.writeString(this.username);
        dest.writeInt(this.isMerchantSelected);
    }

    protected Merchant(Parcel in) {
        this.userId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.username = in.readString();
        // Read last because writeToParcel writes it after the username.
        this.isMerchantSelected = in.readInt();
    }

    public static final Creator<Merchant> CREATOR = new Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel source) {
            return new Merchant(source);
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };
}
