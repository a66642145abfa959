package com.lordato.listeners;

import android.location.Address;

/**
 * The customer edit host. The verification fragment reports a saved customer through
 * onEditCustomerSuccess, which the host receives as onCustomerDetailsSaved; a geocoded address
 * arrives through onAddressFetched.
 */
public interface AddressListener extends CustomerUpdateListener {

    default void onEditCustomerSuccess() {
        onCustomerDetailsSaved();
    }

    default void onAddressFetched(Address address) {
    }
}
