/*
 * Holds the three policy page addresses as Gson maps them from their JSON keys, with a getter and
 * a setter for each.
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Addresses of the policy pages.
 */
public class PolicyData {

    @Expose
    @SerializedName("terms_and_conditions")
    private String termsAndConditions;
    @Expose
    @SerializedName("privacy_policy")
    private String privacyPolicy;
    @Expose
    @SerializedName("cookie_policy")
    private String cookingPolicy;

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getCookingPolicy() {
        return cookingPolicy;
    }

    public void setCookingPolicy(String cookingPolicy) {
        this.cookingPolicy = cookingPolicy;
    }
}
