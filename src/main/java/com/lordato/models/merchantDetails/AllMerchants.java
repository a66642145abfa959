/*
 * Wraps the merchant payload: "data" is a merchantDetails.Data object whose "merchant" array holds
 * the Merchants entries.
 */
package com.lordato.models.merchantDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

/**
 * The account's merchants.
 */
public class AllMerchants extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }
}
