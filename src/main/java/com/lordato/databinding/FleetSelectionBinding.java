/*
 * Looks up each view of a fleet selection row once by id and keeps them as final fields, so an
 * adapter can reuse the binding instead of searching the view again. bind is the only way to
 * create one.
 */
package com.lordato.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wewe.manager.R;

/**
 * The views of item_fleet_selection, as its view binding would hold them.
 */
public class FleetSelectionBinding {

    public final View layoutFleet;
    public final ImageView ivFleetImage;
    public final ImageView ivSelected;
    public final TextView tvFleetName;
    public final TextView tvDistance;
    public final TextView tvStatus;
    public final View viewStatus;

    private FleetSelectionBinding(View root) {
        // An id absent from the given root leaves its field null.
        layoutFleet = root.findViewById(R.id.layoutFleet);
        ivFleetImage = root.findViewById(R.id.ivFleetImage);
        ivSelected = root.findViewById(R.id.ivSelected);
        tvFleetName = root.findViewById(R.id.tvFleetName);
        tvDistance = root.findViewById(R.id.tvDistance);
        tvStatus = root.findViewById(R.id.tvStatus);
        viewStatus = root.findViewById(R.id.viewStatus);
    }

    public static FleetSelectionBinding bind(View root) {
        return new FleetSelectionBinding(root);
    }
}
