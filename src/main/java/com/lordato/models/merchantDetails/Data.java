/*
 * Holds the "merchant" array as Merchants objects; getMerchant returns the list itself, which is
 * null if the key is missing.
 */
package com.lordato.models.merchantDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "data" of the merchant list.
 */
public class Data {

    @Expose
    @SerializedName("merchant")
    private ArrayList<Merchants> merchant;

    public ArrayList<Merchants> getMerchant() {
        return merchant;
    }
}
