/*
 * Lists the custom field kinds, each with a numeric type code, a string resource id for its
 * display label and a type name; the two static lookups resolve a constant from either the code or
 * the name by a linear scan over all constants.
 */
package com.lordato.enums;

import com.wewe.manager.R;

public enum CustomFieldType {
    MERCHANT_DATE(0, R.string.custom_date, "Date"),
    MERCHANT_DATE_FUTURE(1, R.string.custom_date_future, "Date-Future"),
    MERCHANT_DATE_PAST(2, R.string.custom_date_past, "Date-Past"),
    MERCHANT_DATE_TIME(3, R.string.custom_date_time, "Date-Time"),
    MERCHANT_DATETIME_FUTURE(4, R.string.custom_datetime_future, "Datetime-Future"),
    MERCHANT_DATETIME_PAST(5, R.string.custom_datetime_past, "Datetime-Past"),
    MERCHANT_EMAIL(6, R.string.custom_email, "Email"),
    MERCHANT_NUMBER(7, R.string.custom_number, "Number"),
    MERCHANT_TELEPHONE(8, R.string.custom_telephone, "Telephone"),
    MERCHANT_TEXT(9, R.string.custom_text, "Text"),
    MERCHANT_CHECKBOX(10, R.string.custom_checkbox, "Checkbox"),
    MERCHANT_IMAGE(11, R.string.custom_image, "Image"),
    MERCHANT_SINGLE_SELECT(12, R.string.custom_single_select, "Single-Select"),
    MERCHANT_MULTI_SELECT(13, R.string.custom_multi_select, "Multi-Select");

    public final int typeCode, labelResId;
    public final String typeName;

    private CustomFieldType(int typeCode, int labelId, String typeName) {
        this.typeCode = typeCode;
        labelResId = labelId;
        this.typeName = typeName;
    }

    /**
     * Returns the first constant whose typeCode equals the argument, or null for codes outside 0
     * to 13, so callers must check for null.
     */
    public static CustomFieldType fromTypeCode(int typeCode) {
        for (CustomFieldType type : CustomFieldType.values()) {
            if (type.typeCode == typeCode) return type;
        }
        return null;
    }

    /**
     * Exact, case-sensitive match against typeName: "Single-Select" resolves, but "single-select"
     * or null gives null.
     */
    public static CustomFieldType fromTypeName(String typeName) {
        for (CustomFieldType type : CustomFieldType.values()) {
            if (type.typeName.equals(typeName)) return type;
        }
        return null;
    }
}
