/*
 * Picks an address and a position. Two routes feed selectedLatLng and the address field: a map
 * tap, which AddressResolver turns into text, and a search result returned to onActivityResult.
 * showMarker draws or moves a single marker and centres the camera. It returns early until both
 * the map and a position exist, which is why onMapReady calls it again for a position taken from
 * the intent. returnAddress will not finish without both an address and a position, and then sends
 * them back in three forms.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lordato.callbacks.DataCallback;
import com.lordato.helpers.AddressResolver;
import com.lordato.helpers.AppUtils;
import com.lordato.utility.placeapi.PlaceAddress;
import com.wewe.manager.R;

/**
 * Address picker. Opened with the current "address", "latitude" and "longitude" (request code 302);
 * the place search or a tap on the map sets the position, and Done returns "address",
 * "selected_latlng" (LatLng) and a PlaceAddress under PlaceAddress.class.getName().
 */
public class GetAddressActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleMap.OnMapClickListener {

    private EditText etAddress;
    /**
     * Null until the intent, a search result or a map tap supplies a position; returnAddress
     * requires it.
     */
    private LatLng selectedLatLng;
    private GoogleMap googleMap;
    /**
     * Created by the first showMarker call that has a position and moved afterwards, so the map
     * holds at most one marker.
     */
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_address);
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        // Callers pass 0, 0 when no position is known yet.
        if (latitude != 0 || longitude != 0) {
            // Only a position with a non-zero coordinate is kept. For example, 0.0, 12.5 is
            // accepted, while 0.0, 0.0 leaves selectedLatLng null and no marker is shown.
            selectedLatLng = new LatLng(latitude, longitude);
        }
        initViews();
    }

    private void initViews() {
        etAddress = findViewById(R.id.get_address_et_address);
        etAddress.setText(AppUtils.emptyIfNull(getIntent().getStringExtra("address")));
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back),
                findViewById(R.id.get_address_btn_search), findViewById(R.id.get_address_btn_done));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.get_address_map);
        // Without a map fragment, onMapReady never runs and googleMap stays null; search and Done
        // still work.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMapClickListener(this);
        showMarker();
    }

    private void showMarker() {
        // Called both before and after the map is ready, so either value may still be missing; a
        // position that arrives first is drawn later by onMapReady.
        if (googleMap == null || selectedLatLng == null) {
            return;
        }
        if (marker == null) {
            marker = googleMap.addMarker(new MarkerOptions().position(selectedLatLng));
        } else {
            marker.setPosition(selectedLatLng);
        }
        // Zoom level 15 is applied on every call, so each new position recentres the camera at
        // that level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 15));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The position is taken at once, before the address is known; until the resolver answers,
        // the field still holds the previous text.
        selectedLatLng = latLng;
        showMarker();
        AddressResolver.resolveAddress(this, latLng, new DataCallback<String>() {
            @Override
            public void onDataObtained(String address) {
                etAddress.setText(address);
            }

            @Override
            public void onFailure(String message) {
                // Clearing the field keeps an old address from being returned with the new
                // position; returnAddress then rejects Done until the text is filled again.
                etAddress.setText("");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 302 is the place search opened by AppUtils.openPlacePicker.
        if (requestCode == 302 && resultCode == RESULT_OK && data != null) {
            LatLng latLng = data.getParcelableExtra("selected_latlng");
            // A result without a position is ignored, leaving the earlier position and text as
            // they were.
            if (latLng != null) {
                selectedLatLng = latLng;
                etAddress.setText(AppUtils.emptyIfNull(data.getStringExtra("address")));
                showMarker();
            }
        }
    }

    private void returnAddress() {
        String address = AppUtils.getTrimmedText(etAddress);
        // Both checks are needed: text can be typed without a position, and a failed map lookup
        // leaves a position with empty text.
        if (AppUtils.isNullOrEmpty(address) || selectedLatLng == null) {
            AppUtils.showMessage(this, "Please search for the address or tap its place on the map", 0);
            return;
        }
        Intent data = new Intent();
        data.putExtra("address", address);
        data.putExtra("selected_latlng", selectedLatLng);
        // PlaceAddress gets the coordinates as strings, e.g. latitude 51.5 becomes "51.5".
        data.putExtra(PlaceAddress.class.getName(), new PlaceAddress(String.valueOf(selectedLatLng.latitude),
                String.valueOf(selectedLatLng.longitude), address));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_ll_back:
                finish();
                break;
            case R.id.get_address_btn_search:
                AppUtils.openPlacePicker(this);
                break;
            case R.id.get_address_btn_done:
                returnAddress();
                break;
        }
    }
}
