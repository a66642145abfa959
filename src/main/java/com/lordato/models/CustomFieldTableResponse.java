package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A table field's value: the columns ("head") and the rows of cells ("body"), stored as JSON text
 * in the field.
 */
public class CustomFieldTableResponse {

    @Expose
    @SerializedName("head")
    private List<Head> head;
    @Expose
    @SerializedName("body")
    private ArrayList<ArrayList<Body>> body;

    public List<Head> getHead() {
        return head;
    }

    public ArrayList<ArrayList<Body>> getBody() {
        return body;
    }

    public void setBody(ArrayList<ArrayList<Body>> body) {
        this.body = body;
    }

    /**
     * A column; its type is, for example, "text", "status", "dropdown" or "location".
     */
    public static class Head {
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("label")
        private String label;
        @Expose
        @SerializedName("display_name")
        private String displayName;
        @Expose
        @SerializedName("type")
        private String type;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getDisplay_name() {
            return displayName;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * A cell. Its value is text, or a map with "add", "lat" and "lng" for a location.
     */
    public class Body {
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("val")
        private Object val;
        @Expose
        @SerializedName("label")
        private String label;
        @Expose
        @SerializedName("type")
        private String type;

        public Body(String id, Object val, String label, String type) {
            this.id = id;
            this.val = val;
            this.label = label;
            this.type = type;
        }

        public Object getVal() {
            return val;
        }

        public void setVal(Object val) {
            this.val = val;
        }
    }
}
