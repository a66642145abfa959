/*
 * Tests the task screen of one consignment against the server. `openTasks` goes from Home's drawer
 * entry to `ConsignmentActivity`, finds the row by its text in the named tab and taps it. It then
 * launches `ConsignmentTasksActivity` from the started intent and waits for its rows. The
 * consignment screen and that intent are kept in fields so the delete test can hand the task
 * screen's result back. Server state is checked through `tasksOf` and `consignment` from the base
 * class.
 */
package com.lordato.consignments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.ConsignmentActivity;
import com.lordato.activities.ConsignmentTasksActivity;
import com.lordato.activities.HomeActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A consignment's tasks, opened from its row: remove ticked tasks, delete the consignment. */
public class ConsignmentTasksTest extends ConsignmentTestBase {

    /**
     * Set by `openTasks`, and valid only after it.
     */
    private ConsignmentActivity consignments;
    private Intent tasksIntent;

    private ConsignmentTasksActivity openTasks(String tab, String rowText) throws Exception {
        HomeActivity home = startLoggedIn();
        click(home.findViewById(R.id.tvConsignment));
        consignments = launch(nextStarted(ConsignmentActivity.class));
        RecyclerView list = tab(consignments, tab);
        waitFor(() -> shown(list, rowText) != null);
        // The tap goes to the row's `rlTaskPointParent`, found by walking up from the text view
        // showing `rowText`.
        click(near(list, rowText, R.id.rlTaskPointParent));
        tasksIntent = nextStarted(ConsignmentTasksActivity.class);
        ConsignmentTasksActivity tasks = launch(tasksIntent);
        RecyclerView rows = tasks.findViewById(R.id.frag_tasks_list_rv);
        // Waiting for rows means each test starts from a loaded list, not an empty one still
        // loading.
        waitFor(() -> rows.getChildCount() > 0);
        return tasks;
    }

    @Test
    public void removesTheTickedTasksAfterAConfirm() throws Exception {
        ConsignmentTasksActivity tasks = openTasks("assigned", "Brooklyn Bridge");
        RecyclerView rows = tasks.findViewById(R.id.frag_tasks_list_rv);
        // The seeded consignment on the assigned tab has two tasks.
        assertEquals(2, rows(rows));
        ((CheckBox) near(rows, "Collect cake order", R.id.consignmentCB)).setChecked(true);
        click(tasks.findViewById(R.id.all_tasks_ll_options));
        // The options menu item runs only after the confirm dialog that `confirm` answers with OK.
        pickMenuItem("Remove selected tasks");
        assertEquals("Are you sure you want to remove the selected tasks?", confirm());

        waitFor(() -> rows(rows) == 1);
        // On the server, consignment 801 then holds only task 403.
        assertEquals(Collections.singletonList(403), tasksOf(801, LocalDate.now()));
    }

    @Test
    public void deletesTheConsignmentAfterAConfirmAndTheListForgetsIt() throws Exception {
        // A fresh consignment is made so deleting it leaves the seeded ones other tests use.
        int consignment = newConsignment("Old Tyre Yard, 1 Dock Road");
        ConsignmentTasksActivity tasks = openTasks("unassigned", "Old Tyre Yard");
        click(tasks.findViewById(R.id.all_tasks_ll_options));
        pickMenuItem("Delete consignment");
        assertEquals("Are you sure you want to delete this consignment?", confirm());
        waitFor(tasks::isFinishing);

        // `consignment` returns null once the id is no longer in today's list on the server.
        assertNull(consignment(consignment));
        shadowOf(consignments).receiveResult(tasksIntent, shadowOf(tasks).getResultCode(), shadowOf(tasks).getResultIntent());
        // Only after the task screen's result is delivered does the unassigned tab drop the
        // deleted consignment's row.
        waitFor(() -> shown(tab(consignments, "unassigned"), "Old Tyre Yard") == null);
    }

    @Test
    public void cancellingTheConfirmKeepsTheTasks() throws Exception {
        int consignment = newConsignment("Spare Wheel Depot, 2 Dock Road");
        ConsignmentTasksActivity tasks = openTasks("unassigned", "Spare Wheel Depot");
        RecyclerView rows = tasks.findViewById(R.id.frag_tasks_list_rv);
        ((CheckBox) near(rows, "Spare Wheel Depot", R.id.consignmentCB)).setChecked(true);
        click(tasks.findViewById(R.id.all_tasks_ll_options));
        pickMenuItem("Remove selected tasks");
        // The negative button cancels the confirm without running the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        assertEquals(1, rows(rows));
        // The UI and the server each still show the single task.
        assertEquals(1, tasksOf(consignment, LocalDate.now()).size());
    }
}
