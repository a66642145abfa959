package com.lordato.helpers;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.lordato.activities.BaseActivity;
import com.lordato.callbacks.DataCallback;
import com.lordato.models.Map;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.utility.placeapi.PlaceDetailsResponse;

import java.util.HashMap;
import java.util.Locale;

/**
 * Turns a position into an address through the back end's /geocode look-up (asked with
 * "latlng"). The reply arrives on the main thread.
 */
public class AddressResolver {

    /**
     * Delivers the address of the location to the screen's BaseActivity.onAddressResolved. Nothing
     * is delivered when the look-up fails or finds no address.
     */
    public static void fetchAddress(final Activity activity, final Location location) {
        lookUp(activity, new LatLng(location.getLatitude(), location.getLongitude()),
                new DataCallback<PlaceDetailsResponse.Result>() {
                    @Override
                    public void onDataObtained(PlaceDetailsResponse.Result result) {
                        if (!(activity instanceof BaseActivity) || activity.isFinishing()) {
                            return;
                        }
                        Address address = new Address(Locale.getDefault());
                        address.setAddressLine(0, result.getFormattedAddress());
                        address.setLatitude(location.getLatitude());
                        address.setLongitude(location.getLongitude());
                        ((BaseActivity) activity).onAddressResolved(address);
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
    }

    public static void resolveAddress(Activity activity, Location location) {
        fetchAddress(activity, location);
    }

    /**
     * Gives the formatted address of the position, or a failure message.
     */
    public static void resolveAddress(Context context, LatLng latLng, final DataCallback<String> callback) {
        lookUp(context, latLng, new DataCallback<PlaceDetailsResponse.Result>() {
            @Override
            public void onDataObtained(PlaceDetailsResponse.Result result) {
                callback.onDataObtained(result.getFormattedAddress());
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * The account's map keys are present.
     */
    public static boolean isMapKeyValid(Context context, Map mapKeys) {
        return mapKeys != null;
    }

    private static void lookUp(Context context, LatLng latLng,
                               final DataCallback<PlaceDetailsResponse.Result> callback) {
        HashMap<String, String> query = new HashMap<>();
        query.put("latlng", latLng.latitude + "," + latLng.longitude);
        ApiClient.getInstance(context).getPlaceDetailsFromPlaceID(query)
                .enqueue(new ApiCallback<PlaceDetailsResponse>(context, false, false) {
                    @Override
                    public void onSuccess(PlaceDetailsResponse response) {
                        PlaceDetailsResponse.Result result = response.getResult();
                        if (result == null || AppUtils.isNullOrEmpty(result.getFormattedAddress())) {
                            callback.onFailure(response.getStatus());
                        } else {
                            callback.onDataObtained(result);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        callback.onFailure(error.getMessage());
                    }
                });
    }
}
