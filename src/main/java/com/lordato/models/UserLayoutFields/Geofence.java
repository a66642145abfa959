package com.lordato.models.UserLayoutFields;

/**
 * The auto-assign geofence. No field of it is read in the app.
 */
public class Geofence {
}
