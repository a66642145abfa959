package com.lordato.listeners;

/**
 * Implemented by the screens that edit a customer or merchant. It declares no location callback:
 * those belong to BaseActivity.
 */
public interface CustomerUpdateListener {

    default void onCustomerDetailsSaved() {
    }
}
