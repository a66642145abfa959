/*
 * Delivers a picked place together with its address as text.
 */
package com.lordato.listeners;

import com.lordato.utility.placeapi.PlaceAddress;

public interface OnEditCustomerInfoListener {

    void onAddressSelected(PlaceAddress placeAddress, String address);
}
