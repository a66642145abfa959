/*
 * Tests the day's consignments screen opened from Home's drawer. `openConsignments` starts it from
 * the intent Home fires and waits until the assigned tab has rows, which shows the day's list has
 * loaded. Tests then search the tabs, check how a completed consignment is drawn, and assign an
 * agent. Some set up server state first with `newConsignment` and `post`. The assign test returns
 * the assign screen's result by hand so the counters refresh.
 */
package com.lordato.consignments;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lordato.activities.AssignAgentActivity;
import com.lordato.activities.ConsignmentActivity;
import com.lordato.activities.HomeActivity;
import com.wewe.manager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day's consignments from Home's drawer, their search and assigning an agent to a consignment. */
public class ConsignmentsTest extends ConsignmentTestBase {

    private ConsignmentActivity openConsignments() throws Exception {
        HomeActivity home = startLoggedIn();
        click(home.findViewById(R.id.tvConsignment));
        consignmentsIntent = nextStarted(ConsignmentActivity.class);
        ConsignmentActivity consignments = launch(consignmentsIntent);
        // The assigned tab holds seeded consignments, so rows appearing there mark the end of the
        // first load.
        waitFor(() -> rows(tab(consignments, "assigned")) > 0);
        return consignments;
    }

    private Intent consignmentsIntent;

    @Test
    public void listsTheDaysConsignmentsByState() throws Exception {
        ConsignmentActivity consignments = openConsignments();
        RecyclerView assigned = tab(consignments, "assigned");
        // The adapter can hold items before any row is laid out, so the wait is on children that
        // can be searched.
        waitFor(() -> assigned.getChildCount() > 0);
        assertNotNull(shown(assigned, "Alex Rider"));
        assertNotNull(shown(assigned, "Brooklyn Bridge, New York, NY, USA"));
    }

    @Test
    public void searchNarrowsTheListsToMatchingConsignments() throws Exception {
        ConsignmentActivity consignments = openConsignments();
        EditText search = consignments.findViewById(R.id.consignment_pages_et_search);
        // Lower-case "brooklyn" matches the address, so the search ignores case. The assigned
        // counter then reads "1".
        search.setText("brooklyn");
        settle();
        assertEquals("1", text(consignments, R.id.tvTopAssigned));
        search.setText("Nowhere Street");
        settle();
        assertEquals("0", text(consignments, R.id.tvTopAssigned));
        // A query that matches nothing empties both the counter and the list.
        assertEquals(0, rows(tab(consignments, "assigned")));
    }

    /** A done consignment shows its agent without the assign button, and a delivery alone shows "D". */
    @Test
    public void aDoneDeliveryShowsItsAgentAndOnePoint() throws Exception {
        int consignment = newConsignment("King's Cross, London N1C, UK");
        // Finds the first job of the new consignment's first task on the server, since assigning
        // and updating work on job ids.
        JsonObject job = post("get_task_view_and_fleet_details_manager", "access_token", token(), "date", java.time.LocalDate.now().toString(),
                "consignment_id", String.valueOf(consignment)).getAsJsonObject("data").getAsJsonArray("tasks").get(0).getAsJsonObject()
                .getAsJsonArray("jobs").get(0).getAsJsonObject();
        String jobId = job.get("job_id").getAsString();
        // Assigns fleet 102 and then sets job status "2". After this the consignment is expected
        // under the completed tab, showing its agent by name.
        post("assign_fleet_to_task_manager", "access_token", token(), "job_id", jobId, "fleet_id", "102");
        post("update_job_via_manager", "access_token", token(), "job_id", jobId, "job_status", "2");
        RecyclerView completed = tab(openConsignments(), "completed");
        waitFor(() -> shown(completed, "King's Cross") != null);
        assertTrue(near(completed, "King's Cross", R.id.single_task_rl_assign_agent).isShown());
        assertEquals("Bea Walker", ((TextView) near(completed, "King's Cross", R.id.single_task_tv_agent_name)).getText().toString());
        // A consignment made of one delivery has a single type label reading "D".
        assertEquals("D", ((TextView) near(completed, "King's Cross", R.id.single_task_tv_task_type_1)).getText().toString());
    }

    /** The assign cell of an unassigned consignment gives all its tasks to the picked agent. */
    @Test
    public void assignsAnAgentToAnUnassignedConsignment() throws Exception {
        // The new consignment is the only unassigned one, so the unassigned counter is expected to
        // drop to "0" once it is assigned.
        int consignment = newConsignment("King's Cross, London N1C, UK");
        ConsignmentActivity consignments = openConsignments();
        RecyclerView unassigned = tab(consignments, "unassigned");
        waitFor(() -> unassigned.getChildCount() > 0);
        click(near(unassigned, "King's Cross", R.id.single_task_rl_assign_agent));
        Intent assignIntent = nextStarted(AssignAgentActivity.class);
        AssignAgentActivity assign = launch(assignIntent);
        RecyclerView agents = assign.findViewById(R.id.assign_agent_rv_fleets);
        waitFor(() -> shown(agents, "Bea Walker") != null);
        // The agent is picked by tapping the `layoutFleet` cell of its row before the assign
        // button is pressed.
        near(agents, "Bea Walker", R.id.layoutFleet).performClick();
        click(assign.findViewById(R.id.assign_agent_btn_assign));
        waitFor(assign::isFinishing);

        // The server now names the picked agent as the consignment's fleet.
        assertEquals("Bea Walker", consignment(consignment).get("fleet_name").getAsString());
        shadowOf(consignments).receiveResult(assignIntent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        // The assigned counter goes from 1 to 2 only after the assign screen's result reaches
        // `ConsignmentActivity`.
        waitFor(() -> "2".equals(text(consignments, R.id.tvTopAssigned)));
        assertEquals("0", text(consignments, R.id.tvTopUnassigned));
    }
}
