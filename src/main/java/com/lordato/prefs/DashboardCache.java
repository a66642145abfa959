package com.lordato.prefs;

import android.content.Context;

import com.lordato.models.CustomersDetailsResponse.CustomerDetailsResponse;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.agentdetails.AgentDetails;
import com.lordato.models.consignment.ConsignmentData;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.models.taskProfile.TaskProfile;

/**
 * In-memory cache of what the screens share: the dashboard, the selected merchant, and the task,
 * agent, customer and consignment shown on the detail screens. Several names the callers use are
 * aliases of one value. dashboardData is a public static field so that Kotlin reads it as a
 * property.
 */
public final class DashboardCache {

    public static DashboardData dashboardData;

    private static Merchant selectedMerchant;
    private static TaskProfile taskProfile;
    private static AgentDetails agentDetails;
    private static CustomerDetailsResponse customerDetailsResponse;
    private static ConsignmentData consignmentData;
    private static boolean refreshPending;
    private static boolean visible;

    private DashboardCache() {
    }

    public static DashboardData getDashboardData() {
        return dashboardData;
    }

    public static void setDashboardData(DashboardData data) {
        dashboardData = data;
    }

    public static void saveDashboard(DashboardData data) {
        setDashboardData(data);
    }

    public static DashboardData loadDashboard() {
        return dashboardData;
    }

    /**
     * The dashboard, whose online, busy and offline agent lists the dashboard screens fill.
     */
    public static DashboardData getAgentListData() {
        return dashboardData;
    }

    public static boolean isCacheCleared() {
        return dashboardData == null;
    }

    public static boolean isCacheEmpty() {
        return dashboardData == null;
    }

    public static Merchant getSelectedMerchant() {
        return selectedMerchant;
    }

    public static void saveMerchant(Merchant merchant) {
        selectedMerchant = merchant;
    }

    public static TaskProfile getTaskProfile(Context context) {
        return taskProfile;
    }

    public static void setTaskProfile(TaskProfile profile) {
        taskProfile = profile;
    }

    public static AgentDetails getAgentDetails() {
        return agentDetails;
    }

    public static void setAgentDetails(AgentDetails details) {
        agentDetails = details;
    }

    public static CustomerDetailsResponse getCustomerDetailsResponse() {
        return customerDetailsResponse;
    }

    public static void setCustomerDetailsResponse(CustomerDetailsResponse response) {
        customerDetailsResponse = response;
    }

    public static ConsignmentData getConsignmentData() {
        return consignmentData;
    }

    public static void setConsignmentData(ConsignmentData data) {
        consignmentData = data;
    }

    /**
     * A reload is under way; pull-to-refresh stays off meanwhile.
     */
    public static void setRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    public static void setPendingRefresh(boolean pending) {
        setRefreshPending(pending);
    }

    public static void setNeedsRefresh(boolean pending) {
        setRefreshPending(pending);
    }

    public static boolean isRefreshBlocked() {
        return refreshPending;
    }

    public static boolean isRefreshDisabled() {
        return refreshPending;
    }

    public static boolean isSwipeRefreshDisabled() {
        return refreshPending;
    }

    /**
     * Whether the dashboard map is on screen.
     */
    public static void setVisible(boolean isVisible) {
        visible = isVisible;
    }
}
