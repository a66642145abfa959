package com.lordato.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomerDetails;
import com.lordato.prefs.DashboardCache;
import com.wewe.manager.R;

/**
 * <h2>AgentDetailsMapFragment</h2>
 *
 * The fragment is used for the following purpose
 * <ul>
 *  <li>Shows the map with the customer's location indicated by a marker</li>
 * </ul>
 */
public class AgentDetailsMapFragment extends AgentsBaseFragment implements OnMapReadyCallback
{
    /**
     * Float value of the Zoom level to be set on the map
     */
    private static final float CAMERA_ZOOM = 13;
    /**
     * The Map instance through which the map operations are done
     */
    private GoogleMap mMap;
    /**
     * CustomerDetails instance to retrieve latitude and longitude
     */
    private CustomerDetails customerDetails;
    /**
     * Context passed from the parent Activity
     */
    private Context mContext;

    /**
     * Method which takes latitude and longitude as parameters and draw a marker inside the given
     * latitude and longitude of the MAp instance
     *
     * @param latitude latitude of the marker to be placed
     * @param longitude longitude of the marker to be placed
     */
    private void showMarker(String latitude,String longitude)
    {
        // setting up the map customisations
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        // The style comes from the map_style raw resource and is applied before any marker is
        // added.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                mContext, R.raw.map_style));

        // The marker and camera move happen only when both coordinates are present. Otherwise the
        // map keeps its default camera.
        if (!AppUtils.isNullOrEmpty(latitude) && !AppUtils.isNullOrEmpty(longitude))
        {
            //LatLng instance to zoom to the area of the marker
            LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            //bitmap icon for the marker
            Bitmap bMap = AppUtils.drawableToBitmap(mContext, R.drawable.icon_set_location);
            //marker options to place the marker and set its icon
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bMap));
            mMap.addMarker(markerOptions);
            // Centres on the marker at CAMERA_ZOOM, setting target and zoom in one camera
            // position.
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition.Builder().target(latLng).zoom(CAMERA_ZOOM).build()));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        try
        {
            // The map callback can arrive after the fragment is detached. showMarker needs
            // mContext and resources, so it is skipped then.
            if (isAdded())
            {
                // updating the map instance
                mMap = googleMap;
                // updating ui of map
                showMarker(customerDetails != null ? customerDetails.getLatitude() : null,
                        customerDetails != null ? customerDetails.getLongitude() : null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout to be used for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_agent_details_map, container, false);
        // Only the first customer entry is used for the marker. With no cached details,
        // customerDetails stays null.
        if (DashboardCache.getCustomerDetailsResponse() != null && DashboardCache.getCustomerDetailsResponse().getData().getCustDetails() != null
                && !DashboardCache.getCustomerDetailsResponse().getData().getCustDetails().isEmpty())
        {
            customerDetails = DashboardCache.getCustomerDetailsResponse().getData().getCustDetails().get(0);
        }

        Activity parentActivity =  getActivity();
        //checking if return type of getActivity() is not null
        if (parentActivity != null)
        {
            //finding the map fragment inside the layout and updating it asynchronously
            SupportMapFragment supportMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map_fragment);
            // The map is a child fragment declared in this layout, so it is looked up through the
            // child fragment manager.
            if (supportMapFragment != null)
            {
                // onMapReady is called later, once the map is ready, not within this call.
                supportMapFragment.getMapAsync(this);
            }
        }
        return fragmentView;
    }
}
