package com.lordato.locationlib.location;

/**
 * The location source of a screen. The fix itself reaches the screen through
 * BaseActivity.onLocationReceived.
 */
public class LocationFetcher {

    /**
     * Marks a screen that takes location fixes.
     */
    public interface Listener {
    }
}
