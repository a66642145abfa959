package com.lordato.utility.plugin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field. Its floating label is the hint it was inflated with, kept apart from the
 * hint: some screens later store a raw value in the hint, and error messages still name the
 * field by its label.
 */
public class MaterialEditText extends AppCompatEditText {

    private CharSequence floatingLabelText;

    public MaterialEditText(Context context) {
        super(context);
        floatingLabelText = getHint();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatingLabelText = getHint();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        floatingLabelText = getHint();
    }

    /**
     * The label, or "" when the field has none.
     */
    public CharSequence getFloatingLabelText() {
        return floatingLabelText == null ? "" : floatingLabelText;
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
    }

    public void setMetHintTextColor(int color) {
        setHintTextColor(color);
    }
}
