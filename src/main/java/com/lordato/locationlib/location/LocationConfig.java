package com.lordato.locationlib.location;

/**
 * How a screen wants its location: one fix or repeated ones, and the interval in milliseconds.
 */
public class LocationConfig {

    private boolean repeated;
    private int timeInterval;

    public LocationConfig setRepeated(boolean repeated) {
        this.repeated = repeated;
        return this;
    }

    public LocationConfig setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
        return this;
    }
}
