/*
 * Collects form fields into the insertion-ordered map that ApiInterface's @FieldMap methods
 * accept, and logs them through AppUtils.logRequestBody when build runs.
 */
package com.lordato.retrofit2;

import com.lordato.helpers.AppUtils;

import java.util.LinkedHashMap;

public class RequestParams {

    private LinkedHashMap<String, String> map;

    public LinkedHashMap<String, String> getMap() {
        return map;
    }

    private RequestParams(RequestParamsBuilder builder) {
        this.map = builder.params;
    }


    public static class RequestParamsBuilder {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        public RequestParamsBuilder add(String key, Object value) {
            // String.valueOf turns null into the text "null", so add never stores a null value
            // that Retrofit would reject; a repeated key keeps its first position but takes the
            // new value.
            params.put(key, String.valueOf(value));
            return this;
        }

        public RequestParamsBuilder addOptional(String key, Object value, boolean addKeyRegardless) {
            // With addKeyRegardless true, a null value is sent as "null"; otherwise null and empty
            // values are dropped.
            if (addKeyRegardless || (value != null && !String.valueOf(value).isEmpty())) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        public RequestParams build() {
            AppUtils.logRequestBody(params);
            return new RequestParams(this);
        }
    }
}
