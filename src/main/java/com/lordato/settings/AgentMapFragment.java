/*
 * Places a marker at the agent's last known coordinates on a Google map and centers the camera
 * there. onCreateView asks the child SupportMapFragment for the map and stores the first fleet
 * detail from the cached agent details. onMapReady then styles the map and draws the marker from
 * that stored detail. A marker appears only if mFleetDetails holds both coordinates when
 * onMapReady runs.
 */
package com.lordato.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lordato.helpers.AppUtils;
import com.lordato.models.agentdetails.AgentDetails;
import com.lordato.models.agentdetails.FleetDetail;
import com.lordato.prefs.DashboardCache;
import com.wewe.manager.R;

public class AgentMapFragment extends AgentsBaseFragment implements OnMapReadyCallback {

	/**
	 * Zoom level used when centering on the agent.
	 */
	private static final float CAMERA_ZOOM = 13.0f;
	private Context mContext;
	private GoogleMap mMap;
	private FleetDetail mFleetDetails;

	/**
	 * The toolbar and compass are turned off and the raw map style is applied whether or not
	 * coordinates exist, so an empty map looks the same.
	 */
	private void drawAgentLocation() {
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style));
		// Coordinates are strings; both must be non-empty before they are parsed with
		// Double.valueOf.
		if(mFleetDetails != null && !AppUtils.isNullOrEmpty(mFleetDetails.getLatitude())
				&& !AppUtils.isNullOrEmpty(mFleetDetails.getLongitude())) {
			LatLng agentLocationLatLng = new LatLng(Double.valueOf(mFleetDetails.getLatitude()), Double.valueOf(mFleetDetails.getLongitude()));
			Bitmap markerBadgeBitmap = AppUtils.drawableToBitmap(mContext, R.drawable.icon_agent_current_location);

			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(agentLocationLatLng);
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(markerBadgeBitmap));


			mMap.addMarker(markerOption);
			CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
			cameraPositionBuilder.target(agentLocationLatLng);
			cameraPositionBuilder.zoom(CAMERA_ZOOM);
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
		}

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			// Skips drawing when the fragment is no longer added to its activity; any exception
			// while drawing is printed and leaves the map as it is.
			if (isAdded()) {
				mMap = googleMap;
				drawAgentLocation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_agent_details_map, container, false);
		if (getActivity() != null) {
			// The map lives in a child fragment of this layout; if it is not found, the map is
			// never requested and no marker is drawn.
			SupportMapFragment mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
			if (mMapFragment != null) {
				mMapFragment.getMapAsync(this);
			}
		}
		AgentDetails agentDetails = DashboardCache.getAgentDetails();
		if (agentDetails != null) {
			updateAgentDetails(agentDetails);
		}
		return rootView;
	}

	public void updateAgentDetails(AgentDetails fleetData) {
		// Only the first fleet entry is kept, so the list must not be empty.
		mFleetDetails = fleetData.getData().getFleetDetails().get(0);
		if (!AppUtils.isNullOrEmpty(mFleetDetails.getLatitude())
				&& !AppUtils.isNullOrEmpty(mFleetDetails.getLongitude())) {
			LatLng location =
					new LatLng(Double.valueOf(mFleetDetails.getLatitude()),
							Double.valueOf(mFleetDetails.getLongitude()));
		}
		refreshMap();
	}

	private void refreshMap() {
	}


}
