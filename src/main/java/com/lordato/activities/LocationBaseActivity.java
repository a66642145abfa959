package com.lordato.activities;

import com.lordato.locationlib.location.LocationConfig;

/**
 * A screen that always wants its current location: it supplies its settings through
 * createLocationConfig and receives the fix through onLocationReceived (see BaseActivity).
 */
public abstract class LocationBaseActivity extends BaseActivity {

    protected abstract LocationConfig createLocationConfig();

    @Override
    public LocationConfig getLocationConfig() {
        return createLocationConfig();
    }
}
