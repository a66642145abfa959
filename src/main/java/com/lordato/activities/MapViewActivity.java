/*
 * Shows one task's location on a map. onCreate reads the LatLng from the intent extras under the
 * latlong string-resource key, loads the cached task profile to show its job id, and requests the
 * map asynchronously. When the map is ready, onMapReady sets up gestures and the my-location
 * layer, centres the camera on the location at zoom 17, moves the built-in button and adds a
 * marker tinted by the first task's status colour. Tapping a marker swaps its icon and animates
 * the camera to it.
 */
package com.lordato.activities;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.models.taskProfile.TaskProfile;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

public class MapViewActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private LatLng latlong;
    private TaskProfile taskProfile;
    private GoogleMap googleMap;
    private View mapView;
    private Marker currentMarker;

    /**
     * Only the hue of the parsed colour reaches the marker, so saturation and brightness are lost.
     * For example, "#ff0000" gives hue 0, a red marker.
     */
    public BitmapDescriptor getMarkerColor(String mHexCode) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(mHexCode), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    private boolean requestLocationPermission() {
        final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // The result decides whether the my-location layer is turned on in onMapReady. The request
        // uses code 1.
        return TextFormatter.getInstance().checkPermissions(this, permissions, getResources().getString(R.string.please_grant_permission_location_text), 1);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            if (requestLocationPermission()) {
                try {
                    // Enabling the location layer throws SecurityException without a granted
                    // permission. That exception is printed and the map setup continues.
                    this.googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setMapToolbarEnabled(true);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.googleMap.setOnMarkerClickListener(this);
            // Zoom 17 centres the camera closely on the task location from the extras.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 17));

            // Move the map's built-in button (view id 2 next to view id 1) to the bottom right.
            if (mapView.findViewById(Integer.parseInt("1")) != null) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2")).getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlp.setMargins(0, 0, 30, 50);
            }
            // Same guard as in onCreate, because the cached profile may hold no task data.
            if (taskProfile != null && taskProfile.getData() != null && !taskProfile.getData().isEmpty() && taskProfile.getData().get(0) != null) {

                googleMap.addMarker(new MarkerOptions()
                        .position(latlong)
                        .icon(getMarkerColor("#" + Integer.toHexString(ContextCompat.getColor(this, (TaskStatusDisplay.fromCode(taskProfile.getData().get(0).getJobStatus()).colorResId))))));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            latlong = bundle.getParcelable(getResources().getString(R.string.latlong));
        }
        TextView tv_job_id = findViewById(R.id.task_details_tv_job_id);

        taskProfile = DashboardCache.getTaskProfile(this);

        if (taskProfile != null && taskProfile.getData() != null && !taskProfile.getData().isEmpty() && taskProfile.getData().get(0) != null) {
            // The job id is shown with a leading "#".
            tv_job_id.setText("#" + taskProfile.getData().get(0).getJobId());
        }
        LinearLayout ll_container_backbtn = findViewById(R.id.ll_container_backbtn);
        ll_container_backbtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ActivityNavigator.closeActivity(MapViewActivity.this);
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        if (mapFragment != null) {
            // The fragment's view is kept before getMapAsync, so onMapReady can search its
            // children to move the built-in button.
            mapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (this.latlong == null) {
            return false;
        }
        if (currentMarker != null) {
            currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_assigned));
        }
        currentMarker = marker;
        currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_assigned));
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(currentMarker.getPosition()));
        }
        return true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
