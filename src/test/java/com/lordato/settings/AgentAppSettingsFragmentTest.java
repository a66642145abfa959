/*
 * Opens the Agent app page of Home's Settings and checks both what it shows and what it stores.
 * Server state is read after each save through direct posts and the account, extras and step
 * readers. A test starts a logged-in Home, waits until the workflow group and team spinner are
 * loaded, then changes controls and taps the section's update link. It waits until the server
 * holds the new value, pulls to refresh and checks the reloaded views. Refusals are checked by the
 * message shown on Home and by the server value staying as it was.
 */
package com.lordato.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.lordato.activities.HomeActivity;
import com.wewe.manager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home's Settings, Agent app against stubs/server. */
public class AgentAppSettingsFragmentTest extends SettingsTestBase {

    private static View openAgentApp(HomeActivity home) {
        View v = openSettings(home, R.id.tvAgentAppSetting, AgentAppSettingsFragment.class);
        // getCheckedRadioButtonId is -1 until a workflow is bound, so both conditions together
        // mark the page as loaded.
        waitFor(() -> ((RadioGroup) v.findViewById(R.id.radioGroupAgentWorkflow)).getCheckedRadioButtonId() != -1
                && ((Spinner) v.findViewById(R.id.spinnerCancelTaskLimitTeams)).getCount() > 0);
        // Lets listeners fired during binding finish before a test starts tapping.
        settle();
        return v;
    }

    private static void reload(View v) throws Exception {
        SwipeRefreshLayout layout = v.findViewById(R.id.srlAgentApp);
        // The wait ends when the refresh indicator stops, and settle then lets the reloaded values
        // reach the views.
        pullToRefresh(layout);
        waitFor(() -> !layout.isRefreshing());
        settle();
    }

    private static boolean checked(View v, int id) {
        return ((CompoundButton) v.findViewById(id)).isChecked();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tick(View v, int id) {
        // Clicks only when unchecked, so the box ends up ticked whatever state was loaded, where a
        // plain click could untick it.
        if (!checked(v, id)) {
            v.findViewById(id).performClick();
        }
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    private static JsonObject driverApp() throws Exception {
        return extras().getAsJsonObject("driver_app_settngs");
    }

    private static JsonObject limits() throws Exception {
        // The first entry of the task limits data holds the fail and cancel limits that the limits
        // test reads.
        return post("fleet/getTaskLimits", "access_token", token()).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** Taps the view once the earlier message has gone, and waits for the new one. */
    private static void refused(HomeActivity home, View tap, String message) {
        click(tap);
        // The match is by exact text, so each refusal in a row needs its own message string.
        waitFor(() -> message.equals(shownMessage(home)));
    }

    @Test
    public void showsTheAgentAppSettingsAndReloadsOnPull() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        // The heading is the settings title formatted with the word Agent.
        assertEquals(home.getString(R.string.agent_app_settings, "Agent"), text(v, R.id.header_common_tv_heading));
        assertTrue(checked(v, R.id.radioAgentWorkflowAcceptDecline));
        assertTrue(checked(v, R.id.cbEnableAddNotesAction));
        assertFalse(checked(v, R.id.cbEnableAddBarcodeAction));
        assertFalse(v.findViewById(R.id.switchBarcodeActionRequired).isEnabled());
        assertTrue(v.findViewById(R.id.clAgentSignUpSetup).isShown());
        assertEquals("30", text(v, R.id.etTaskDelayAlertTime));
        // A clickable fragment root with a background keeps taps from reaching the Home views
        // beneath it.
        assertTrue("taps stay on the screen", v.isClickable() && v.getBackground() != null);

        // The limit is changed on the server directly; the pull must then pick it up, ticking the
        // box and showing 5.
        post("fleet/setCustomerLimit", "access_token", token(), "customer_limit", "5");
        reload(v);
        assertTrue(checked(v, R.id.cbDailyCustomerLimit));
        assertEquals("5", text(v, R.id.etDailyCustomerLimit));
    }

    @Test
    public void aUserWithTheReadRuleOnlySeesTheSettingsWithoutChangingThem() throws Exception {
        // This account only has read access: update links are hidden and inputs are disabled.
        HomeActivity home = startLoggedIn("dispatcher@example.com", "Dispatcher@123");
        View v = openAgentApp(home);
        assertFalse(v.findViewById(R.id.tvFailedTaskLimitsUpdate).isShown());
        assertFalse(v.findViewById(R.id.tvDailyCustomerLimitUpdate).isShown());
        assertFalse(v.findViewById(R.id.cbEnableAutoFailDelivery).isEnabled());
        assertFalse(v.findViewById(R.id.radioAgentWorkflowAcknowledge).isEnabled());
        assertFalse(v.findViewById(R.id.etDailyCustomerLimit).isEnabled());
    }

    @Test
    public void agentWorkflowAndTaskActionsAreStored() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        v.findViewById(R.id.radioAgentWorkflowAcknowledge).performClick();
        // Choosing Acknowledge stores the accept step as 0.
        waitForServer(() -> step("accept") == 0);
        settle();
        v.findViewById(R.id.cbEnableAddBarcodeAction).performClick();
        waitForServer(() -> step("barcode") == 1);
        // The barcode-required switch, disabled on load, is enabled only once the barcode action
        // is on.
        waitFor(() -> v.findViewById(R.id.switchBarcodeActionRequired).isEnabled());
        // The distance check needs its box, a value and the section's update link; 50 is then read
        // back as the step's value.
        v.findViewById(R.id.cbSuccessfulDistanceRestriction).performClick();
        type(v, R.id.etSuccessfulDistanceRestriction, "50");
        v.findViewById(R.id.tvSuccessfulDistanceRestrictionUpdate).performClick();
        waitForServer(() -> step("successful_radius") == 50);

        reload(v);
        assertTrue(checked(v, R.id.radioAgentWorkflowAcknowledge));
        assertTrue(checked(v, R.id.cbEnableAddBarcodeAction));
        assertEquals("50", text(v, R.id.etSuccessfulDistanceRestriction));
    }

    @Test
    public void driverAppBehaviourIsStored() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        v.findViewById(R.id.cbEnableAutoFailDelivery).performClick();
        waitForServer(() -> driverApp().get("failed_related_tasks").getAsInt() == 1);
        settle();
        v.findViewById(R.id.tvAddTaskCancelReason).performClick();
        // The cancel reason list starts empty here, so the added row is the first child.
        View row = ((ViewGroup) v.findViewById(R.id.llTaskCancelReasons)).getChildAt(0);
        type(row, R.id.etCancelReason, "Customer not at home");
        v.findViewById(R.id.tvTaskCancelReasonsUpdate).performClick();
        waitForServer(() -> driverApp().getAsJsonArray("cancel_reasons").size() == 1);
        settle();
        v.findViewById(R.id.cbEnableGeoFenceAlert).performClick();
        type(v, R.id.etGeoFenceAlert, "30");
        v.findViewById(R.id.tvGeoFenceAlertUpdate).performClick();
        waitForServer(() -> extras().getAsJsonObject("geofence_alert_settings").get("time_span").getAsInt() == 30);
        // Saving a span with the alert ticked stores both the 30 and the alert flag 1.
        assertEquals(1, extras().getAsJsonObject("geofence_alert_settings").get("fleet_geofence_alert").getAsInt());

        reload(v);
        assertTrue(checked(v, R.id.cbEnableAutoFailDelivery));
        assertEquals("Customer not at home", text(((ViewGroup) v.findViewById(R.id.llTaskCancelReasons)).getChildAt(0), R.id.etCancelReason));
        assertEquals("30", text(v, R.id.etGeoFenceAlert));
    }

    @Test
    public void addOnTogglesAreStored() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        v.findViewById(R.id.cbOnDemandWorkflow).performClick();
        waitForServer(() -> account().get("is_on_demand_workflow_enabled").getAsInt() == 1);
        // Turning on-demand on reveals its auto-start option.
        waitFor(() -> v.findViewById(R.id.cbEnableAutoStartOnDemand).isShown());
        v.findViewById(R.id.cbDisableDriverToCustomerChat).performClick();
        waitForServer(() -> account().get("driver_to_customer_chat").getAsInt() == 1);
        settle();
        v.findViewById(R.id.cbEnableTaskDelayAlert).performClick();
        type(v, R.id.etTaskDelayAlertText, "Running late");
        type(v, R.id.etTaskDelayAlertTime, "15");
        v.findViewById(R.id.tvTaskDelayAlertUpdate).performClick();
        // The delay alert's text and time are saved together under mark_task_success_reminder.
        waitForServer(() -> account().getAsJsonObject("mark_task_success_reminder").get("is_enabled").getAsInt() == 1);

        reload(v);
        assertTrue(checked(v, R.id.cbOnDemandWorkflow));
        assertTrue(checked(v, R.id.cbDisableDriverToCustomerChat));
        assertTrue(checked(v, R.id.cbEnableTaskDelayAlert));
        assertEquals("Running late", text(v, R.id.etTaskDelayAlertText));
        assertEquals("15", text(v, R.id.etTaskDelayAlertTime));
    }

    @Test
    public void failedAndCancelledTaskLimitsAreStored() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        v.findViewById(R.id.cbFailedTaskLimit).performClick();
        type(v, R.id.etFailedTaskLimit, "3");
        v.findViewById(R.id.tvFailedTaskLimitsUpdate).performClick();
        waitForServer(() -> limits().get("fail_task_limit").getAsInt() == 3);
        settle();
        v.findViewById(R.id.cbCancelTaskLimit).performClick();
        type(v, R.id.etCancelTaskLimit, "2");
        // The cancel limit is saved through the update-for-all link, and the first limits entry
        // must show 2.
        v.findViewById(R.id.tvUpdateCancelTaskLimitsForAll).performClick();
        waitForServer(() -> limits().get("cancel_task_limit").getAsInt() == 2);

        reload(v);
        assertTrue(checked(v, R.id.cbFailedTaskLimit));
        assertEquals("3", text(v, R.id.etFailedTaskLimit));
        assertEquals("2", text(v, R.id.etCancelTaskLimit));
    }

    @Test
    public void dailyCustomerLimitIsStoredAndUntickedSendsZero() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        tick(v, R.id.cbDailyCustomerLimit);
        type(v, R.id.etDailyCustomerLimit, "4");
        v.findViewById(R.id.tvDailyCustomerLimitUpdate).performClick();
        waitForServer(() -> account().get("customer_limit").getAsInt() == 4);
        settle();

        // Unticking leaves 4 in the field, but the update now stores 0.
        v.findViewById(R.id.cbDailyCustomerLimit).performClick();
        v.findViewById(R.id.tvDailyCustomerLimitUpdate).performClick();
        waitForServer(() -> account().get("customer_limit").getAsInt() == 0);
    }

    @Test
    public void agentSignUpIsStored() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        // Waits until the spinner holds more than one entry before searching it by name.
        waitFor(() -> ((Spinner) v.findViewById(R.id.spinnerSignUpTemplates)).getCount() > 1);
        Spinner templates = v.findViewById(R.id.spinnerSignUpTemplates);
        for (int i = 0; i < templates.getCount(); i++) {
            if (templates.getItemAtPosition(i).equals("Delivery_Details")) {
                templates.setSelection(i);
            }
        }
        ((CompoundButton) v.findViewById(R.id.switchAutoVerifySignUp)).setChecked(true);
        ((CompoundButton) v.findViewById(R.id.switchEnableSignUpOTP)).setChecked(true);
        type(v, R.id.etAwaitingVerification, "Welcome aboard");
        v.findViewById(R.id.tvAgentSignUpUpdate).performClick();
        waitForServer(() -> driverApp().get("fleet_signup_info").getAsString().equals("Welcome aboard"));
        assertEquals(1, driverApp().get("auto_verify_signup").getAsInt());
        assertEquals(1, driverApp().get("is_otp_mandatory").getAsInt());
        assertEquals("Delivery_Details", driverApp().get("signup_template_name").getAsString());

        reload(v);
        assertTrue(checked(v, R.id.switchEnableSignUpOTP));
        // The same spinner view is read after the pull, so the fragment rebinds its existing
        // views.
        assertEquals("Delivery_Details", templates.getSelectedItem());
    }

    /** The awaiting-verification text stops at the 140 characters that its counter allows. */
    @Test
    public void theAwaitingVerificationTextStopsAt140Characters() throws Exception {
        View v = openAgentApp(startLoggedIn());
        // A new char array holds NUL characters, and replacing them yields 150 letters; the field
        // keeps 140.
        type(v, R.id.etAwaitingVerification, new String(new char[150]).replace('\0', 'a'));
        assertEquals(140, text(v, R.id.etAwaitingVerification).length());
    }

    /** Ten cancel reasons are the most, also when they are loaded from the server. */
    @Test
    public void tenSavedCancelReasonsLeaveNoAdd() throws Exception {
        View v = openAgentApp(startLoggedIn());
        ViewGroup rows = v.findViewById(R.id.llTaskCancelReasons);
        for (int i = 0; i < 10; i++) {
            v.findViewById(R.id.tvAddTaskCancelReason).performClick();
            type(rows.getChildAt(i), R.id.etCancelReason, "Reason " + i);
        }
        // The add link hides once ten reasons exist.
        assertEquals(View.GONE, v.findViewById(R.id.tvAddTaskCancelReason).getVisibility());
        v.findViewById(R.id.tvTaskCancelReasonsUpdate).performClick();
        waitForServer(() -> driverApp().getAsJsonArray("cancel_reasons").size() == 10);

        reload(v);
        // Ten reasons loaded from the server rebuild ten rows, and the add link stays hidden.
        assertEquals(10, rows.getChildCount());
        assertEquals(View.GONE, v.findViewById(R.id.tvAddTaskCancelReason).getVisibility());
    }

    /** With the geofence alert off, its span is not checked, and a blank span keeps the stored one. */
    @Test
    public void geofenceAlertOffIsSavedWithABlankSpan() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        type(v, R.id.etGeoFenceAlert, "");
        click(v.findViewById(R.id.tvGeoFenceAlertUpdate));
        // With the alert off and a blank span, the save still succeeds.
        waitFor(() -> home.getString(R.string.successful_text).equals(shownMessage(home)));
        assertEquals(0, extras().getAsJsonObject("geofence_alert_settings").get("fleet_geofence_alert").getAsInt());
        // The span keeps the stored 5, and the alert flag is stored as 0.
        assertEquals(5, extras().getAsJsonObject("geofence_alert_settings").get("time_span").getAsInt());
    }

    @Test
    public void entriesTheRulesRefuseAreNotSent() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openAgentApp(home);
        // The span is read before the attempts, so the end can show that it did not change.
        int timeSpan = extras().getAsJsonObject("geofence_alert_settings").get("time_span").getAsInt();
        tick(v, R.id.cbAutoArrivalDistance);
        type(v, R.id.etAutoArrivalDistance, "");
        // A ticked arrival distance with an empty value is refused.
        refused(home, v.findViewById(R.id.tvAutoArrivalDistanceUpdate), home.getString(R.string.enter_auto_arrival_distance));

        tick(v, R.id.cbEnableGeoFenceAlert);
        type(v, R.id.etGeoFenceAlert, "3");
        // A geofence span of 3 is refused as an invalid time.
        refused(home, v.findViewById(R.id.tvGeoFenceAlertUpdate), home.getString(R.string.geofance_alert_invalid_time));

        v.findViewById(R.id.tvAddTaskCancelReason).performClick();
        // A newly added cancel reason row left blank blocks the save.
        refused(home, v.findViewById(R.id.tvTaskCancelReasonsUpdate), home.getString(R.string.enter_cancel_reason));

        tick(v, R.id.cbEnableTaskDelayAlert);
        // A delay alert time of 0 is refused.
        type(v, R.id.etTaskDelayAlertTime, "0");
        refused(home, v.findViewById(R.id.tvTaskDelayAlertUpdate), home.getString(R.string.enter_task_alert_time));

        tick(v, R.id.cbFailedTaskLimit);
        type(v, R.id.etFailedTaskLimit, "");
        // A ticked failed-task limit with an empty value is refused.
        refused(home, v.findViewById(R.id.tvFailedTaskLimitsUpdate), home.getString(R.string.enter_failed_limit));

        // Nothing was sent: the arrival distance step still reads -1, and the geofence span equals
        // its value from before the attempts.
        assertEquals(-1, step("auto_arrival_distance"));
        assertEquals(timeSpan, extras().getAsJsonObject("geofence_alert_settings").get("time_span").getAsInt());
    }
}
