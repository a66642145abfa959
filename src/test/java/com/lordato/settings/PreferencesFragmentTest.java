/*
 * Robolectric tests for the Preferences screen of Home's Settings, each checking both the widgets
 * and what stubs/server stores after a change. A test logs in, opens the screen with
 * openPreferences, acts on a widget, then polls the server through account(), extras() or step()
 * inside waitForServer. Most tests finish with reload to show that the screen rebuilds itself from
 * the stored values. Both tests that change the workflow switch the account back to pickup and
 * delivery (layout_type 0) at the end, the workflow the first test expects to find checked.
 */
package com.lordato.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.lordato.activities.HomeActivity;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home's Settings, Preferences against stubs/server. */
public class PreferencesFragmentTest extends SettingsTestBase {

    /**
     * The screen counts as ready once the back arrow has a click listener and the template spinner
     * holds at least one item; acting earlier could tap widgets the fragment has not wired yet or
     * read an empty spinner.
     */
    private static View openPreferences(HomeActivity home) {
        View v = openSettings(home, R.id.tvSliderPreference, PreferencesFragment.class);
        waitFor(() -> v.findViewById(R.id.header_common_ll_back).hasOnClickListeners()
                && ((Spinner) v.findViewById(R.id.frag_prefs_sp_select_template)).getCount() > 0);
        settle();
        return v;
    }

    /**
     * Because pullToRefresh sets refreshing to true before calling the listener, the wait below
     * cannot pass before the reload starts; it passes once the fragment clears the spinner, so
     * asserts after reload see the reloaded values.
     */
    private static void reload(View v) throws Exception {
        pullToRefresh(v.findViewById(R.id.frag_prefs_srl_container));
        waitFor(() -> !((SwipeRefreshLayout) v.findViewById(R.id.frag_prefs_srl_container)).isRefreshing());
        settle();
    }

    /**
     * The id must belong to a CheckBox, or the cast throws.
     */
    private static boolean checked(View v, int id) {
        return ((CheckBox) v.findViewById(id)).isChecked();
    }

    @Test
    public void showsTheAccountsPreferencesAndReloadsOnPull() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        assertTrue(checked(v, R.id.frag_prefs_cb_pnd));
        // Position 0 of the template spinner is the select_template prompt, so the real templates
        // start at position 1, as customerSignUpIsSentByActivate relies on.
        assertEquals(home.getString(R.string.select_template), ((Spinner) v.findViewById(R.id.frag_prefs_sp_select_template)).getSelectedItem());
        assertTrue(v.findViewById(R.id.frag_prefs_ll_vendor_signup_container).isShown());
        assertTrue(v.findViewById(R.id.frag_prefs_ll_eta_enable_container).isShown());
        // The fragment's root is expected to be clickable with a background, so taps land on it
        // instead of passing through to what lies beneath.
        assertTrue("taps stay on the screen", v.isClickable() && v.getBackground() != null);

        // The sign-up settings are changed on the server directly, not through the screen, so the
        // values seen after reload can only have come from the server.
        post("manager/activate_vendor_signup", "access_token", token(), "auto_verify_signup", "1",
                "vendor_signup_info", "We check new customers within a day");
        reload(v);
        assertEquals("We check new customers within a day",
                ((EditText) v.findViewById(R.id.frag_prefs_et_awaiting_verification_text)).getText().toString());
        assertTrue(((Switch) v.findViewById(R.id.frag_prefs_sw_auto_verification)).isChecked());
    }

    @Test
    public void choosingAWorkflowStoresIt() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        v.findViewById(R.id.frag_prefs_cb_appointment).performClick();
        // The choice is checked first in the locally stored user data, then on the server; the
        // three workflow check boxes map to layout_type as pickup and delivery 0, appointment 1
        // and field force 2.
        waitFor(() -> AppSettings.getUserData(RuntimeEnvironment.getApplication()).getData().getLayoutType() == 1);
        assertEquals(1, account().get("layout_type").getAsInt());
        settle();
        assertTrue(checked(v, R.id.frag_prefs_cb_appointment));
        assertFalse(checked(v, R.id.frag_prefs_cb_pnd));
        // With the appointment workflow the single tracking link option is expected to be hidden.
        assertFalse("single tracking link is for pickup and delivery", v.findViewById(R.id.frag_prefs_cb_single_tracking_link).isShown());
        v.findViewById(R.id.frag_prefs_cb_appointment).performClick();
        // The workflow check boxes act like radio buttons: tapping the checked one leaves it
        // checked.
        assertTrue("a workflow is left only by choosing another", checked(v, R.id.frag_prefs_cb_appointment));

        // Puts the account back on pickup and delivery.
        v.findViewById(R.id.frag_prefs_cb_pnd).performClick();
        waitForServer(() -> account().get("layout_type").getAsInt() == 0);
    }

    @Test
    public void dateAndTimeFormatsAreStoredAndKeptOnReload() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        // The seeded formats are of the kinds the screen sends: DD MMM YYYY and hh:mm a.
        assertEquals(0, ((Spinner) v.findViewById(R.id.frag_prefs_sp_date)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) v.findViewById(R.id.frag_prefs_sp_time)).getSelectedItemPosition());
        ((Spinner) v.findViewById(R.id.frag_prefs_sp_date)).setSelection(1);
        ((Spinner) v.findViewById(R.id.frag_prefs_sp_time)).setSelection(1);
        // The two spinner choices are sent by tapping the update text; position 1 stands for
        // MM/DD/YYYY in the date spinner and HH:mm in the time spinner, as the waits below show.
        v.findViewById(R.id.frag_prefs_tv_date_time_update).performClick();
        waitForServer(() -> account().get("date_format").getAsString().equals("MM/DD/YYYY"));
        waitForServer(() -> account().get("time_format").getAsString().equals("HH:mm"));

        reload(v);
        // After reload the spinners are set again from the stored format strings, so both are back
        // at position 1.
        assertEquals(1, ((Spinner) v.findViewById(R.id.frag_prefs_sp_date)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) v.findViewById(R.id.frag_prefs_sp_time)).getSelectedItemPosition());
    }

    @Test
    public void distanceUnitAndRoundOffAreStored() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        ((Spinner) v.findViewById(R.id.frag_prefs_sp_distance_unit_pref)).setSelection(1);
        ((Spinner) v.findViewById(R.id.frag_prefs_sp_round_off)).setSelection(2);
        // The distance unit goes to the account while the round-off lands in the user extras;
        // position 1 stores MILE, and round-off position 2 stores 2, the same number as its
        // position.
        v.findViewById(R.id.frag_prefs_tv_dist_unit_update).performClick();
        waitForServer(() -> account().get("distance_in").getAsString().equals("MILE"));
        waitForServer(() -> extras().get("distance_round_off_config").getAsInt() == 2);

        reload(v);
        assertEquals(1, ((Spinner) v.findViewById(R.id.frag_prefs_sp_distance_unit_pref)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) v.findViewById(R.id.frag_prefs_sp_round_off)).getSelectedItemPosition());
    }

    @Test
    public void trackingPageOptionsAreStoredInTheWorkflow() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        v.findViewById(R.id.frag_prefs_cb_single_tracking_link).performClick();
        // Tracking page options are kept as optional steps of the account's workflow, read through
        // step(); ticking single tracking makes single_tracking 1.
        waitForServer(() -> step("single_tracking") == 1);
        settle();
        v.findViewById(R.id.frag_prefs_cb_rating_tracking_link).performClick();
        // The rating box ends checked after reload while disable_rating is 1, so the stored flag
        // is named for the opposite of the box's label.
        waitForServer(() -> step("disable_rating") == 1);

        reload(v);
        assertTrue(checked(v, R.id.frag_prefs_cb_single_tracking_link));
        assertTrue(checked(v, R.id.frag_prefs_cb_rating_tracking_link));
    }

    @Test
    public void aTrackingOptionKeepsTheChosenWorkflow() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        // Switches to field force (layout_type 2) first, so the checks below can show that saving
        // a workflow step leaves the account on that workflow.
        v.findViewById(R.id.frag_prefs_cb_fieldforce).performClick();
        waitForServer(() -> account().get("layout_type").getAsInt() == 2);
        settle();

        v.findViewById(R.id.frag_prefs_cb_auto_allocation).performClick();
        waitForServer(() -> step("team_level_auto_assignment") == 1);
        settle();
        assertEquals(2, account().get("layout_type").getAsInt());
        assertTrue(checked(v, R.id.frag_prefs_cb_fieldforce));

        // Returns the account to pickup and delivery.
        v.findViewById(R.id.frag_prefs_cb_pnd).performClick();
        waitForServer(() -> account().get("layout_type").getAsInt() == 0);
    }

    @Test
    public void trackingTextAndEtaAreStored() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        // The first tap on the edit/save control opens the tracking text for editing, and the
        // second saves it to extras.tracking_link.no_agent_tracking_text; the read-only text view
        // then shows the saved text.
        v.findViewById(R.id.ll_tracking_link_EditSave).performClick();
        ((EditText) v.findViewById(R.id.et_tracking_link_CustomFieldValue)).setText("Your order is being prepared");
        v.findViewById(R.id.ll_tracking_link_EditSave).performClick();
        waitForServer(() -> extras().getAsJsonObject("tracking_link").get("no_agent_tracking_text").getAsString()
                .equals("Your order is being prepared"));
        assertEquals("Your order is being prepared", ((TextView) v.findViewById(R.id.tv_tracking_link_CustomFieldValue)).getText().toString());

        settle();
        // The ETA check box sets tracking_link.show_eta_intermediate_stops to 1 and reveals the
        // ETA text container.
        v.findViewById(R.id.frag_prefs_cb_enable_eta).performClick();
        waitForServer(() -> extras().getAsJsonObject("tracking_link").get("show_eta_intermediate_stops").getAsInt() == 1);
        assertTrue(v.findViewById(R.id.frag_prefs_ll_EtaTextContainer).isShown());

        reload(v);
        assertTrue(checked(v, R.id.frag_prefs_cb_enable_eta));
        // After reload the saved tracking text is back in the edit field, not only in the
        // read-only view.
        assertEquals("Your order is being prepared", ((EditText) v.findViewById(R.id.et_tracking_link_CustomFieldValue)).getText().toString());
    }

    @Test
    public void customerTeamsAccessIsStoredAndKeptOnReload() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        v.findViewById(R.id.frag_prefs_cb_control_access).performClick();
        // Team access is stored as customer_teams_settings in the account, not in extras.
        waitForServer(() -> account().get("customer_teams_settings").getAsInt() == 1);

        settle();
        reload(v);
        assertTrue(checked(v, R.id.frag_prefs_cb_control_access));
    }

    @Test
    public void showTaskDelayIsStored() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        v.findViewById(R.id.frag_prefs_cb_task_delay).performClick();
        // Show task delay is a field of the nested show_delay_setting object in extras.
        waitForServer(() -> extras().getAsJsonObject("show_delay_setting").get("show_delay_task").getAsInt() == 1);

        settle();
        reload(v);
        assertTrue(checked(v, R.id.frag_prefs_cb_task_delay));
    }

    @Test
    public void showTaskDelayIsStoredWhereTheStoredAccountHasNoDelaySetting() throws Exception {
        HomeActivity home = startLoggedIn();
        // Clears show_delay_setting in the stored user data before the screen opens, so ticking
        // the box must build that object rather than update an existing one.
        UserData stored = AppSettings.getUserData(home);
        stored.getData().getUserExtras().setShowDelaySetting(null);
        AppSettings.setUserDetails(home, stored);
        View v = openPreferences(home);

        v.findViewById(R.id.frag_prefs_cb_task_delay).performClick();

        // Only the locally stored user data is read here: the wait passes once the object exists,
        // and its show_delay_task must then be 1.
        waitFor(() -> AppSettings.getUserData(home).getData().getUserExtras().getShowDelaySetting() != null);
        assertEquals(1, AppSettings.getUserData(home).getData().getUserExtras().getShowDelaySetting().getShowDelayTask());
    }

    @Test
    public void customerSignUpIsSentByActivate() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        ((Switch) v.findViewById(R.id.frag_prefs_sw_auto_verification)).setChecked(true);
        ((Switch) v.findViewById(R.id.frag_prefs_sw_is_editable)).setChecked(true);
        ((EditText) v.findViewById(R.id.frag_prefs_et_awaiting_verification_text)).setText("Thanks for signing up");
        Spinner templates = v.findViewById(R.id.frag_prefs_sp_select_template);
        // Position 1 is the first real template because position 0 holds the select_template
        // prompt; the server then stores the name Delivery_Details with layout type 0.
        templates.setSelection(1);
        settle();
        v.findViewById(R.id.frag_prefs_tv_activate_vendor_signup).performClick();
        // The server is polled until the sign-up info text arrives, and only then are the other
        // stored fields compared.
        waitForServer(() -> post("manager/view_vendor_sign_up_addon", "access_token", token()).getAsJsonObject("data")
                .get("vendor_signup_info").getAsString().equals("Thanks for signing up"));
        JsonObject stored = post("manager/view_vendor_sign_up_addon", "access_token", token()).getAsJsonObject("data");
        assertEquals(1, stored.get("auto_verify_signup").getAsInt());
        assertEquals(1, stored.get("is_editable").getAsInt());
        assertEquals("Delivery_Details", stored.get("signup_template_name").getAsString());
        assertEquals("the first template's number", 0, stored.get("signup_template_layout_type").getAsInt());

        reload(v);
        // The spinner found before reload is read again, since the same view v stays in use.
        assertEquals("Delivery_Details", templates.getSelectedItem());
    }

    @Test
    public void theAwaitingVerificationTextStopsAt140Characters() throws Exception {
        HomeActivity home = startLoggedIn();
        View v = openPreferences(home);
        EditText text = v.findViewById(R.id.frag_prefs_et_awaiting_verification_text);
        // The counter counts down from 140, so after Hello it shows 140 - 5 = 135.
        text.setText("");
        text.append("Hello");
        assertEquals("135 " + home.getString(R.string.characters_remaining),
                ((TextView) v.findViewById(R.id.frag_prefs_tv_awaiting_text_limit)).getText().toString());
        // A 150-character string of x is built by replacing the NUL chars of a fresh char array;
        // the field keeps only 140 of them, and the counter shows 0.
        text.setText(new String(new char[150]).replace('\0', 'x'));
        assertEquals(140, text.getText().length());
        assertEquals("0 " + home.getString(R.string.characters_remaining),
                ((TextView) v.findViewById(R.id.frag_prefs_tv_awaiting_text_limit)).getText().toString());
    }

    @Test
    public void aUserWithoutTheUpdateRuleIsRefusedAndTheChangeUndone() throws Exception {
        // This account lacks the rule that allows changing preferences.
        HomeActivity home = startLoggedIn("dispatcher@example.com", "Dispatcher@123");
        View v = openPreferences(home);
        v.findViewById(R.id.frag_prefs_cb_control_access).performClick();
        // The tap is undone at once, before any wait, and the server value is still 0 after the
        // refusal message appears.
        assertFalse(checked(v, R.id.frag_prefs_cb_control_access));
        waitFor(() -> home.getString(R.string.not_authorized).equals(shownMessage(home)));
        settle();
        assertEquals(0, account().get("customer_teams_settings").getAsInt());
    }
}
