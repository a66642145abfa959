/*
 * One template record read by Gson, pairing a name with a layout type.
 */
package com.lordato.models.TemplateData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sign-up or task template by name, with its layout type.
 */
public class Template {

    @Expose
    @SerializedName("template_name")
    private String templateName;
    /**
     * Boxed, so it is null when "layout_type" is absent.
     */
    @Expose
    @SerializedName("layout_type")
    private Integer layoutType;

    /**
     * No-argument constructor for Gson; code can set the name afterwards.
     */
    public Template() {
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Integer getLayoutType() {
        return layoutType;
    }
}
