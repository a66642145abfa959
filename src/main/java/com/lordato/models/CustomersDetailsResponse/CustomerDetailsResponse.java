/*
 * Gson maps the nested "data" object onto Data. Callers reach the customer through
 * getData().getCustDetails().get(0), so they must first check that data and the list are present
 * and the list is non-empty.
 */
package com.lordato.models.CustomersDetailsResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.CustomerDetails;
import com.lordato.retrofit2.BaseResponse;

import java.util.List;

/**
 * A customer's profile; the first entry of "cust_details" is the customer asked for.
 */
public class CustomerDetailsResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        @SerializedName("cust_details")
        private List<CustomerDetails> custDetails;

        public List<CustomerDetails> getCustDetails() {
            return custDetails;
        }
    }
}
