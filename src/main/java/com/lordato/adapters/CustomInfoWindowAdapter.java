/*
 * Supplies Google Maps info-window content for markers, showing the marker title in an inflated
 * custominfowindow layout. getInfoWindow returns null so the map keeps its own window frame and
 * asks getInfoContents for the inner view, which returns null for markers whose title is null or
 * empty.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lordato.helpers.AppUtils;
import com.wewe.manager.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Activity context;

    public CustomInfoWindowAdapter(Activity context) {

        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // Returning null keeps the map's default window frame, so only the contents below are
        // customised.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Inflated without a parent, because the map places the returned view itself.
        View v = context.getLayoutInflater()
                .inflate(R.layout.custominfowindow, null);

        TextView titleView = v.findViewById(R.id.title);

        // No info window content for markers without text
        if (AppUtils.isNullOrEmpty(marker.getTitle()))
            return null;
        else
            titleView.setText(marker.getTitle(), TextView.BufferType.SPANNABLE);

        return v;
    }
}
