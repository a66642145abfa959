/*
 * Adapts a ResultReceiver to an AddressListener: the Handler given at construction decides which
 * thread onReceiveResult runs on, and the listener hears only of a success code whose Bundle holds
 * a non-null Address.
 */
package com.lordato.receivers;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.lordato.listeners.AddressListener;
import com.lordato.locationlib.geocoder.AddressFetchService;

/**
 * Receives AddressFetchService's result and passes a found address to the listener.
 */
public class AddressResultReceiver extends ResultReceiver {

    private final AddressListener listener;

    public AddressResultReceiver(Context context, Handler handler, AddressListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Any other result code, a missing Bundle or a null listener ends here with no callback,
        // so the listener never learns of a failure.
        if (resultCode == AddressFetchService.RESULT_SUCCESS && resultData != null && listener != null) {
            Address address = resultData.getParcelable(AddressFetchService.RESULT_ADDRESS);
            if (address != null) {
                listener.onAddressFetched(address);
            }
        }
    }
}
