package com.lordato.models.fleetdetailmanager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.MerchantList.Merchant;

/**
 * What the assign-agent screen starts from: the task's place, its geofence and its merchant.
 * It travels as JSON.
 */
public class AssignAgentModel {

    @Expose
    @SerializedName("lati")
    public String lati;
    @Expose
    @SerializedName("longi")
    public String longi;
    @Expose
    @SerializedName("has_auto_assign")
    public boolean hasAutoAssign;
    @Expose
    @SerializedName("geofence")
    private Object geoFence;
    @Expose
    @SerializedName("merchant")
    private Merchant merchant;

    public void setGeoFence(Object geoFence) {
        this.geoFence = geoFence;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }
}
