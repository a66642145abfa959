package com.lordato.customfield.ui;

import android.content.Context;

/**
 * Telephone field: a text field whose keyboard is the phone pad (chosen from the "Telephone" type).
 */
public class TelephoneFieldView extends TextFieldView {

    public TelephoneFieldView(Context context) {
        super(context);
    }
}
