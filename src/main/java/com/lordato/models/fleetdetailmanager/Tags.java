package com.lordato.models.fleetdetailmanager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An agent tag to pick. The selection flag is 1 when picked.
 */
public class Tags {

    @Expose
    @SerializedName("tag_name")
    private String tagName;

    private int isTagsSelected;

    public String getTagName() {
        return tagName;
    }

    public int getIsTagsSelected() {
        return isTagsSelected;
    }

    public void setIsTagsSelected(int isTagsSelected) {
        this.isTagsSelected = isTagsSelected;
    }
}
