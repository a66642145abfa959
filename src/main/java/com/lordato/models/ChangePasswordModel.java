/*
 * Gson reads the response's "data" object into the nested Data class, and callers take the token
 * through getData().getApp_access_token(). getData returns null when the response has no "data".
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

/**
 * The answer to a password change: the new access token.
 */
public class ChangePasswordModel extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        @SerializedName("app_access_token")
        private String appAccessToken;

        public String getApp_access_token() {
            return appAccessToken;
        }
    }
}
