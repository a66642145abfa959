package com.lordato;

import android.app.Application;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lordato.prefs.Features;

import io.branch.referral.Branch;

/**
 * The application. It sets up Branch (deep links) and, on live builds with a Firebase
 * configuration, Crashlytics, and it is the analytics tracker: the track, send and log names the
 * callers use all record one event.
 */
public class BaseApplication extends Application {

    private static final String TAG = "Analytics";

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static BaseApplication getAnalytics() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Without a branch key in the manifest Branch only logs a warning, and its sessions end
        // in an error that SplashActivity logs.
        Branch.getAutoInstance(this);
        // initializeApp returns null when the build has no Firebase configuration.
        if (Features.isCrashlyticsEnabled() && FirebaseApp.initializeApp(this) != null) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
    }

    public void trackEvent(String category, String action, String label) {
        Log.d(TAG, category + " | " + action + " | " + label);
    }

    public void trackEvent(String category, String action, String label, int value) {
        trackEvent(category, action, label + " | " + value);
    }

    public void sendEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public void logEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public void trackScreen(String screenName) {
        Log.d(TAG, "screen | " + screenName);
    }

    public void trackScreenView(String screenName) {
        trackScreen(screenName);
    }

    public void sendScreen(String screenName) {
        trackScreen(screenName);
    }
}
