// Stand-in for the app's push-messaging callbacks (Firebase messaging is not served here); see FcmManager.
package com.lordato.fcm;

public interface FcmCallback {
    default void onPlayServicesAvailable() {
    }

    default void onTokenReceived(String deviceToken) {
    }
}
