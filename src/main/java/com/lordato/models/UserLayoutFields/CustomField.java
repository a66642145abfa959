/*
 * A custom field template as returned by the server: its name, display name, id, list of
 * CustomFieldItem entries and payment formula, mapped by Gson and parcelable. Only getDisplayName
 * passes its value through AppUtils.emptyIfNull; the other getters return fields as stored. The
 * Parcel constructor must read the five values in the order writeToParcel writes them.
 */
package com.lordato.models.UserLayoutFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldItem;

import java.util.ArrayList;

public class CustomField implements Parcelable {

    @Expose
    @SerializedName("template")
    private String template;
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("template_id")
    private String templateId;
    @Expose
    @SerializedName("items")
    private ArrayList<CustomFieldItem> items = null;
    @Expose
    @SerializedName("payment_formula")
    private String paymentFormula;

    public String getDisplayName() {
        return AppUtils.emptyIfNull(displayName);
    }

    public ArrayList<CustomFieldItem> getItems() {
        return items;
    }

    public String getPaymentFormula() {
        return paymentFormula;
    }

    /**
     * @return the template
     */
    public String getTemplate() {
        return template;
    }

    /**
     * @return the template id
     */
    public String getTemplateId() {
        return templateId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setItems(ArrayList<CustomFieldItem> items) {
        this.items = items;
    }

    public void setPaymentFormula(String paymentFormula) {
        this.paymentFormula = paymentFormula;
    }


    /**
     * @param template the template to set
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * @param templateId set Custom field template id
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.template);
        dest.writeString(this.displayName);
        dest.writeString(this.templateId);
        // writeList stores a length and then each item by its runtime type, so every
        // CustomFieldItem must be writable by a Parcel.
        dest.writeList(this.items);
        dest.writeString(this.paymentFormula);
    }

    /**
     * Public no-arg constructor for building an empty field and filling it through the setters.
     */
    public CustomField() {
    }

    private CustomField(Parcel in) {
        this.template = in.readString();
        this.displayName = in.readString();
        this.templateId = in.readString();
        // readList appends into an existing list, so one is created first. When a null list was
        // written, nothing is appended and items stays empty.
        this.items = new ArrayList<CustomFieldItem>();
        in.readList(this.items, CustomFieldItem.class.getClassLoader());
        this.paymentFormula = in.readString();
    }

    public static final Parcelable.Creator<CustomField> CREATOR = new Parcelable.Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel source) {
            return new CustomField(source);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };
}
