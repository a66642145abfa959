/*
 * Each intent runs on the IntentService worker thread, one at a time, so the blocking Geocoder
 * call stays off the main thread. A caller starts the service with the coordinates and a
 * ResultReceiver as extras and reads the answer from the receiver's result code and bundle.
 */
package com.lordato.locationlib.geocoder;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of INTENT_LAT/INTENT_LNG and hands it to the ResultReceiver in
 * INTENT_ADDRESS_RESULT_RECEIVER: RESULT_SUCCESS with the Address under RESULT_ADDRESS, or
 * RESULT_FAILURE when there is none.
 */
public class AddressFetchService extends IntentService {

    public static final String INTENT_ADDRESS_RESULT_RECEIVER = "INTENT_ADDRESS_RESULT_RECEIVER";
    public static final String INTENT_LAT = "INTENT_LAT";
    public static final String INTENT_LNG = "INTENT_LNG";
    public static final String RESULT_ADDRESS = "RESULT_ADDRESS";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;

    public AddressFetchService() {
        super("AddressFetchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra(INTENT_ADDRESS_RESULT_RECEIVER);
        // Without a receiver there is nowhere to send the result, so the lookup is skipped
        // entirely.
        if (receiver == null) return;
        Address address = null;
        try {
            // Missing latitude or longitude extras default to 0, so the lookup then runs at 0,0. A
            // limit of 1 asks for a single match only.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(
                    intent.getDoubleExtra(INTENT_LAT, 0), intent.getDoubleExtra(INTENT_LNG, 0), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (Exception e) {
            // Any exception, such as an IOException when the geocoding service is unavailable,
            // leaves address null, so the caller still gets an answer: RESULT_FAILURE.
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        // The bundle is sent on failure too, carrying a null under RESULT_ADDRESS.
        bundle.putParcelable(RESULT_ADDRESS, address);
        receiver.send(address != null ? RESULT_SUCCESS : RESULT_FAILURE, bundle);
    }
}
