/*
 * Looks up the row container, name and selection icon of a single-text row once by id. bind is the
 * only way to create one, and an id absent from the root leaves its field null.
 */
package com.lordato.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wewe.manager.R;

/**
 * The views of item_single_textview, as its view binding would hold them.
 */
public class SingleTextviewBinding {

    public final View layoutItem;
    public final TextView tvName;
    public final ImageView ivSelected;

    private SingleTextviewBinding(View root) {
        layoutItem = root.findViewById(R.id.layoutItem);
        tvName = root.findViewById(R.id.tvName);
        ivSelected = root.findViewById(R.id.ivSelected);
    }

    public static SingleTextviewBinding bind(View root) {
        return new SingleTextviewBinding(root);
    }
}
