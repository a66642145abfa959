/*
 * Opens an agent's details from a status page of Home's Agents tab, using AgentsTest's helpers to
 * find rows, and checks the info and task tabs, the duty switch against server rules, resending
 * credentials and permission-based delete. open keeps Home and the details intent in fields, so a
 * test can pass the details result back to Home by hand and watch its list update. Server state is
 * read back through agentNamed, and agents created on the server before Home starts appear on the
 * page that open is given.
 */
package com.lordato.agents;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.lordato.AppTestBase;
import com.lordato.activities.AgentDetailsActivity;
import com.lordato.activities.HomeActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.lordato.agents.AgentsTest.agentNamed;
import static com.lordato.agents.AgentsTest.agentsList;
import static com.lordato.agents.AgentsTest.agentsTab;
import static com.lordato.agents.AgentsTest.page;
import static com.lordato.agents.AgentsTest.row;
import static com.lordato.agents.AgentsTest.rowOf;
import static com.lordato.agents.AgentsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An agent's details screen: its tabs, the duty switch, resending credentials and deleting. */
public class AgentDetailsTest extends AppTestBase {

    /**
     * Set by open; only the tests that pass a result back to Home read these.
     */
    private HomeActivity home;
    private Intent detailsIntent;

    /** Taps the agent's row on a status page of Home's Agents tab and shows the details it opens. */
    private AgentDetailsActivity open(HomeActivity home, int page, String name) {
        this.home = home;
        // page selects which status page of the tab is searched for the named row, and its name
        // area is the part that gets tapped.
        row(agentsTab(home), page, name).findViewById(R.id.agent_item_ll_name).performClick();
        detailsIntent = nextStarted();
        AgentDetailsActivity details = launch(detailsIntent);
        // Three tabs means the details screen has finished building, so nothing is asserted before
        // then.
        waitFor(() -> ((TabLayout) details.findViewById(R.id.agent_detail_tabs_tl)).getTabCount() == 3);
        return details;
    }

    /** The info tab is filled once the agent's address is known. */
    private static void waitForInfo(AgentDetailsActivity details) {
        // The loader hides once the address lookup is done, even when the agent has no address.
        waitFor(() -> details.findViewById(R.id.llLoader).getVisibility() == View.GONE);
    }

    private static CharSequence text(AgentDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText();
    }

    @Test
    public void detailsShowTheAgentAndTheirTasks() throws Exception {
        AgentDetailsActivity details = open(startLoggedIn(), 1, "Alex Rider");
        waitForInfo(details);
        assertEquals("Alex Rider", text(details, R.id.agent_detail_tabs_tv_name).toString());
        assertEquals("+12125550111", text(details, R.id.tvAgentPhoneValue).toString());
        assertEquals("Downtown", text(details, R.id.tvAgentTeamValue).toString());
        assertEquals("82%", text(details, R.id.tvAgentBatteryValue).toString());
        // The rating is shown with two decimals.
        assertEquals("4.50", text(details, R.id.tvRatingValue).toString());
        // Tasks 402 (pickup and delivery) and 403.
        assertEquals("Tasks (3)", ((TabLayout) details.findViewById(R.id.agent_detail_tabs_tl)).getTabAt(1).getText().toString());
    }

    /** An agent with no position yet, as every new agent, gets the info tab without an address. */
    @Test
    public void anAgentWithoutAPositionShowsTheirInfo() throws Exception {
        post("add_fleet_manager", "access_token", loginToken("manager@example.com", "Manager@123"), "first_name", "Nina",
                "last_name", "Park", "username", "nina", "phone", "+12125550177", "team_ids", "11");
        // A newly created agent appears on page 2 of the tab.
        AgentDetailsActivity details = open(startLoggedIn(), 2, "Nina Park");
        waitForInfo(details);
        assertEquals("+12125550177", text(details, R.id.tvAgentPhoneValue).toString());
        // A dash is shown in place of an address.
        assertEquals("-", text(details, R.id.tvAgentAddress).toString());
    }

    @Test
    public void dutySwitchPutsAnAgentOnDuty() throws Exception {
        AgentDetailsActivity details = open(startLoggedIn(), 2, "Carl Stone");
        waitForInfo(details);
        SwitchCompat duty = details.findViewById(R.id.agent_details_status_switch);
        assertFalse(duty.isChecked());
        duty.performClick();
        // The switch is disabled while its request runs, so once it is enabled again the server
        // has answered.
        waitFor(duty::isEnabled);
        assertEquals(details.getString(R.string.on_duty), text(details, R.id.agent_details_switch_duty).toString());
        // The change is confirmed on the server, not only on screen.
        assertEquals(1, agentNamed("carl").get("is_available").getAsInt());

        details.onBackPressed();
        // Back leaves a result, and passing it to Home moves the agent onto page 0, which row then
        // asserts.
        shadowOf(home).receiveResult(detailsIntent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        row(agentsList(home), 0, "Carl Stone");
    }

    @Test
    public void dutySwitchGoesBackWhenTheServerRefuses() throws Exception {
        HomeActivity home = startLoggedIn();
        AgentDetailsActivity details = open(home, 0, "Bea Walker");
        waitForInfo(details);
        SwitchCompat duty = details.findViewById(R.id.agent_details_status_switch);
        duty.performClick();
        waitFor(duty::isEnabled);
        // The first press took the agent off duty.
        assertEquals(0, agentNamed("bea").get("is_available").getAsInt());
        // The agent is blocked directly on the server, so the next switch to on duty gets refused.
        post("block_unblock_fleet_account_manager", "access_token", token(), "fleet_id", "102", "is_blocked", "1");

        duty.performClick();
        waitFor(duty::isEnabled);
        // On refusal the switch flips back, the label returns to off duty and the server's message
        // is shown.
        assertFalse(duty.isChecked());
        assertEquals(details.getString(R.string.off_duty), text(details, R.id.agent_details_switch_duty).toString());
        assertEquals("A blocked agent cannot go on duty", shownMessage(details));
    }

    @Test
    public void resendSendsTheCredentials() throws Exception {
        AgentDetailsActivity details = open(startLoggedIn(), 1, "Alex Rider");
        details.findViewById(R.id.agent_detail_tabs_ll_resend).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(details.getString(R.string.credentials_were_sent_via_sms_and_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void deletedAgentLeavesTheList() throws Exception {
        // Created without a last name, so the row is found by the first name alone.
        post("add_fleet_manager", "access_token", loginToken("manager@example.com", "Manager@123"),
                "first_name", "Olga", "username", "olga", "phone", "+12125550188", "team_ids", "11");
        AgentDetailsActivity details = open(startLoggedIn(), 2, "Olga");
        // The manager account gets the delete action.
        assertEquals(View.VISIBLE, details.findViewById(R.id.agent_detail_tabs_ll_delete).getVisibility());
        details.findViewById(R.id.agent_detail_tabs_ll_delete).performClick();
        // Confirms the delete prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertNull(agentNamed("olga"));

        // is_agent_updated in the result tells Home to reload its list.
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("is_agent_updated", false));
        shadowOf(home).receiveResult(detailsIntent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // The page reloads asynchronously, so the test waits until it is back and no longer has
        // the deleted row.
        waitFor(() -> page(agentsList(home), 2) != null && rowOf(page(agentsList(home), 2), "Olga") == null);
    }

    @Test
    public void dispatcherWithoutTheDeleteRuleGetsNoDelete() throws Exception {
        // The dispatcher account lacks the delete rule but still sees resend.
        AgentDetailsActivity details = open(startLoggedIn("dispatcher@example.com", "Dispatcher@123"), 1, "Alex Rider");
        assertEquals(View.GONE, details.findViewById(R.id.agent_detail_tabs_ll_delete).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.agent_detail_tabs_ll_resend).getVisibility());
    }
}
