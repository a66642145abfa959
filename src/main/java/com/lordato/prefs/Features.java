package com.lordato.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Build switches and the back-end server choice. Every server type resolves to the address in the
 * system property manager.server.url, unless manager.server.url.&lt;TYPE&gt; overrides it for that
 * type.
 */
public final class Features {

    /**
     * This build is no live build: the login screen offers the server list and Crashlytics is off.
     */
    private static final boolean LIVE_BUILD = false;

    public enum ServerType {
        BETA, DEV, TEST, LIVE, DEVRATTAN, VAIBHAW, TEST8077;

        public String getUrl() {
            return System.getProperty("manager.server.url." + name(), System.getProperty("manager.server.url"));
        }
    }

    private Features() {
    }

    public static boolean isLiveBuild() {
        return LIVE_BUILD;
    }

    public static boolean isCrashlyticsEnabled() {
        return LIVE_BUILD;
    }

    /**
     * The stored choice, LIVE when none is stored.
     */
    public static ServerType getServer(Context context) {
        return ServerType.valueOf(prefs(context).getString("server_type", ServerType.LIVE.name()));
    }

    public static void setServer(Context context, String serverType) {
        prefs(context).edit().putString("server_type", ServerType.valueOf(serverType).name()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("features", Context.MODE_PRIVATE);
    }
}
