/*
 * Shows a table-type custom field as a tappable row. A tap serialises the whole item to JSON and
 * passes it, along with its list position, to another activity. That activity's result comes back
 * through the launching activity's onActivityResult.
 */
package com.lordato.customfield.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordato.activities.SubTaskActivity;
import com.lordato.models.CustomFieldItem;
import com.wewe.manager.R;

/**
 * Custom table field: shows the label and opens the table's fields in {@link SubTaskActivity} on click.
 */
public class TableFieldView {

    private Context mContext;
    private View mView;


    private TextView tvLabel;
    private String dataType;
    private RelativeLayout rlParent;
    /**
     * Index of this table within its parent field list, sent in the intent along with the item.
     */
    private int mClickedPosition = 0;

    public TableFieldView(Context context) {
        this.mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_table, null);
        tvLabel = mView.findViewById(R.id.custom_field_table_tv_label);
        ImageView imgNext = mView.findViewById(R.id.custom_field_table_iv_next);
        rlParent = mView.findViewById(R.id.rlParent);
    }

    public View bindTable(final CustomFieldItem item, int clickedPosition) {
        this.mClickedPosition = clickedPosition;
        tvLabel.setText(item.getLabelName(mContext));

        // The listener captures item, so the JSON reflects the item's state at the time of the
        // tap, not at bind time.
        rlParent.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            String json = gson.toJson(item, CustomFieldItem.class);
            bundle.putString("table_fields", json);
            bundle.putInt("position", mClickedPosition);
            // mContext must be an Activity, because the launch casts it; the result returns to
            // that activity under request code 316.
            Intent i = new Intent(mContext, SubTaskActivity.class);
            i.putExtras(bundle);
            ((Activity) mContext).startActivityForResult(i, 316);
        });

        return mView;
    }


}
