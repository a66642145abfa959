/*
 * Robolectric tests of assigning a task from its row on Home. Each test creates a task with
 * newTask, opens the assign screen from that row through openAssign, picks an agent or a merchant
 * and taps Assign, then reads the task back with profile. openAssign keeps the Home activity and
 * the assign intent in fields, which the first test needs later to hand the assign screen's result
 * back to Home.
 */
package com.lordato.tasks;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.AssignAgentActivity;
import com.lordato.activities.HomeActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AssignAgentTest extends TaskTestBase {

    private HomeActivity home;
    private Intent assignIntent;

    /** Taps the "Assign agent" cell of the unassigned row and waits for the available agents. */
    private AssignAgentActivity openAssign(String rowText) throws Exception {
        home = startLoggedIn();
        near(home.getWindow().getDecorView(), rowText, R.id.single_task_rl_assign_agent).performClick();
        // The intent Home started is captured and launched by hand, since Robolectric does not
        // start the next activity itself.
        assignIntent = nextStarted();
        AssignAgentActivity assign = launch(assignIntent);
        RecyclerView fleets = assign.findViewById(R.id.assign_agent_rv_fleets);
        // Waits until the agent list has drawn at least one row.
        waitFor(() -> fleets.getChildCount() > 0);
        settle();
        return assign;
    }

    @Test
    public void assigningAnAgentShowsItOnTheTaskRow() throws Exception {
        newTask("Printer toner");
        AssignAgentActivity assign = openAssign("Printer toner");
        near(assign.findViewById(R.id.assign_agent_rv_fleets), "Alex Rider", R.id.layoutFleet).performClick();
        assign.findViewById(R.id.assign_agent_btn_assign).performClick();
        waitFor(assign::isFinishing);

        // The task id travels as a String extra named job_id, hence the parse.
        assertEquals("Alex Rider", profile(Integer.parseInt(assignIntent.getStringExtra("job_id"))).get("fleet_name").getAsString());
        // Robolectric does not return results by itself, so the assign screen's result code is
        // handed to Home here, after which the row is expected to show the agent.
        Shadows.shadowOf(home).receiveResult(assignIntent, Shadows.shadowOf(assign).getResultCode(), null);
        settle();
        TextView agent = (TextView) near(home.getWindow().getDecorView(), "Printer toner", R.id.single_task_tv_agent_name);
        assertEquals("Alex Rider", agent.getText().toString());
    }

    @Test
    public void aMerchantAloneCanBeAssigned() throws Exception {
        int job = newTask("Spare keys");
        AssignAgentActivity assign = openAssign("Spare keys");
        RecyclerView merchants = assign.findViewById(R.id.assign_agent_rv_merchants);
        waitFor(() -> merchants.getChildCount() > 1);
        ((android.view.View) text(merchants, "Corner Bakery").getParent()).performClick();
        assign.findViewById(R.id.assign_agent_btn_assign).performClick();
        waitFor(assign::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(assign).getResultCode());
        // Picking only a merchant stores its id, 3001, and leaves fleet_name empty.
        assertEquals(3001, profile(job).get("merchant_id").getAsInt());
        assertEquals("", profile(job).get("fleet_name").getAsString());
    }

    @Test
    public void withNeitherAgentNorMerchantPickedNothingIsAssigned() throws Exception {
        int job = newTask("Umbrella");
        AssignAgentActivity assign = openAssign("Umbrella");
        assign.findViewById(R.id.assign_agent_btn_assign).performClick();
        settle();

        // With nothing picked, the screen stays open, shows the prompt, and the task keeps
        // merchant_id 0.
        assertFalse(assign.isFinishing());
        assertEquals("Please select an agent", shownMessage(assign));
        assertEquals(0, profile(job).get("merchant_id").getAsInt());
    }
}
