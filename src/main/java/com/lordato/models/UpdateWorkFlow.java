/*
 * Request body that Gson turns into JSON: the access token, an action type, the layout type, and
 * the list of optional workflow steps with their values and required flags.
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem;

import java.util.ArrayList;

/**
 * Request body that saves a workflow's optional steps.
 */
public class UpdateWorkFlow {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Primitive ints, so an action type or layout type that was never set is sent as 0 rather than
     * left out.
     */
    @Expose
    @SerializedName("action_type")
    private int actionType;
    /**
     * Has a setter but no getter; a null list is left out of the JSON.
     */
    @Expose
    @SerializedName("fields")
    private ArrayList<AppOptionalFieldsItem> fields;
    @Expose
    @SerializedName("layout_type")
    private int layoutType;

    public String getAccess_token() {
        return accessToken;
    }

    public void setAccess_token(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setFields(ArrayList<AppOptionalFieldsItem> fields) {
        this.fields = fields;
    }

    public int getLayout_type() {
        return layoutType;
    }

    public void setLayout_type(int layoutType) {
        this.layoutType = layoutType;
    }
}
