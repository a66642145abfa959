/*
 * Response model whose JSON "data" array Gson maps into CustomerDetails objects, alongside the
 * fields inherited from BaseResponse.
 */
package com.lordato.models.CustomerList;

import com.google.gson.annotations.SerializedName;
import com.lordato.models.CustomerDetails;
import com.lordato.retrofit2.BaseResponse;

import java.util.List;

public class CustomerList extends BaseResponse {

    @SerializedName("data")
    private List<CustomerDetails> data;


    public List<CustomerDetails> getData() {
        return data;
    }
}
