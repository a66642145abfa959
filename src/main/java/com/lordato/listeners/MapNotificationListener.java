package com.lordato.listeners;

/**
 * The map's link to the host. The host calls refreshMap when the dashboard data changes; the map
 * implements onDashboardRefresh.
 */
public interface MapNotificationListener {

    default void refreshMap() {
        onDashboardRefresh();
    }

    default void onDashboardRefresh() {
    }
}
