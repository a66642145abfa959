/*
 * Wraps the base response around a nested Data object holding the vendor sign-up add-on settings
 * that Gson reads from "data". The flags are ints and the template name and info are strings;
 * setters change values on the held object in place.
 */
package com.lordato.models.vendorSignUpAddon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

/**
 * The customer (vendor) sign-up add-on's settings.
 */
public class VendorSignupAddOnModel extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Null when the response has no "data" key, so check it before reading any setting.
     */
    public Data getData() {
        return data;
    }

    /**
     * Static nested class, so Gson can create it without an enclosing VendorSignupAddOnModel
     * instance.
     */
    public static class Data {
        /**
         * autoVerifySignup and isEditable are int flags that stay 0 when their keys are absent;
         * compare them with 1.
         */
        @Expose
        @SerializedName("auto_verify_signup")
        private int autoVerifySignup;
        @Expose
        @SerializedName("is_editable")
        private int isEditable;
        /**
         * The only value here without a setter, so it changes only when a new response is read.
         */
        @Expose
        @SerializedName("vendor_signup_info")
        private String vendorSignupInfo;
        @Expose
        @SerializedName("signup_template_name")
        private String signupTemplateName;
        /**
         * An int chosen by the server; its setter stores any value with no range check.
         */
        @Expose
        @SerializedName("signup_template_layout_type")
        private int signupTemplateLayoutType;

        public int getAutoVerifySignup() {
            return autoVerifySignup;
        }

        public void setAutoVerifySignup(int autoVerifySignup) {
            this.autoVerifySignup = autoVerifySignup;
        }

        public int getIsEditable() {
            return isEditable;
        }

        public void setIsEditable(int isEditable) {
            this.isEditable = isEditable;
        }

        public String getVendorSignupInfo() {
            return vendorSignupInfo;
        }

        public String getSignupTemplateName() {
            return signupTemplateName;
        }

        public void setSignupTemplateName(String signupTemplateName) {
            this.signupTemplateName = signupTemplateName;
        }

        public int getSignupTemplateLayoutType() {
            return signupTemplateLayoutType;
        }

        public void setSignupTemplateLayoutType(int signupTemplateLayoutType) {
            this.signupTemplateLayoutType = signupTemplateLayoutType;
        }
    }
}
