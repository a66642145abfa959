/*
 * Holds one rule entry read by Gson: an action type plus four rights, with getters only.
 */
package com.lordato.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A dispatcher's rights on one kind of action (for example 1 tasks, 2 and 3 agents, 10 and 13
 * settings).
 */
public class RuleDefination {

    /**
     * Integer, so a missing action_type gives null; compare with equals, since == on boxed values
     * above 127 tests identity.
     */
    @Expose
    @SerializedName("action_type")
    private Integer actionType;
    /**
     * The JSON key is "read" though the field is readable; all four rights are false when absent.
     */
    @Expose
    @SerializedName("read")
    private boolean readable;
    @Expose
    @SerializedName("create")
    private boolean create;
    @Expose
    @SerializedName("update")
    private boolean update;
    @Expose
    @SerializedName("delete")
    private boolean delete;

    public Integer getActionType() {
        return actionType;
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isDelete() {
        return delete;
    }
}
