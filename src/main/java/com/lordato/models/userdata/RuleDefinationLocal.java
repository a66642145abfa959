package com.lordato.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The rule definitions keyed by action type, as kept in the preferences.
 */
public class RuleDefinationLocal {

    @Expose
    @SerializedName("map_action_type")
    private HashMap<Integer, RuleDefination> mapActionType;

    public HashMap<Integer, RuleDefination> getMapActionType() {
        return mapActionType;
    }

    public void setMapActionType(HashMap<Integer, RuleDefination> mapActionType) {
        this.mapActionType = mapActionType;
    }
}
