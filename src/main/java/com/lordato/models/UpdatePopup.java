/*
 * Read-only update notice parsed by Gson: a title and text, a store address, whether the update is
 * forced, and a version number.
 */
package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An app update notice. A current version of 0 means there is none.
 */
public class UpdatePopup {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("app_url")
    private String appUrl;
    /**
     * Reads false when the key is missing.
     */
    @Expose
    @SerializedName("is_force_update")
    private boolean isForceUpdate;
    /**
     * A primitive long, so a missing "current_version" reads as 0, which means there is no update.
     */
    @Expose
    @SerializedName("current_version")
    private long currentVersion;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public long getCurrentVersion() {
        return currentVersion;
    }
}
