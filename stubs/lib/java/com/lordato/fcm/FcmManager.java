// Stand-in for the app's push messaging (Play-services check and FCM device token), as firebase-messaging is not served here.
package com.lordato.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * No Play services or Firebase are asked: services count as available, and the device token is a
 * random UUID made once and kept in this device's preferences. No push message ever arrives.
 */
public class FcmManager {
    private static final String PREFS_NAME = "fcm_stand_in";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    public static void checkPlayServices(Activity activity, FcmCallback callback) {
        callback.onPlayServicesAvailable();
    }

    public static void fetchToken(Context context, FcmCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        callback.onTokenReceived(token);
    }
}
