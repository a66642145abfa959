/*
 * Covers consignments created from Home as the default logged-in manager, for whom the create
 * screen's heading reads Create consignment. One test adds a single delivery point, creates it and
 * hands the result back to Home. It then expects the last of today's consignments from the server
 * to carry that point's address. The other test presses Create with no point, and checks the
 * refusal and that today's count did not change.
 */
package com.lordato.createtask;

import com.google.gson.JsonArray;
import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.CreateTaskActivity;
import com.wewe.manager.R;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** With the logistics add-on (the seeded manager), Home's Create opens the form in consignment mode. */
public class CreateConsignmentTest extends CreateTaskTestBase {

    /**
     * Calls startLoggedIn without arguments, unlike startAsPlanner, and the heading assertion
     * confirms that consignment mode opened.
     */
    private void openCreateConsignment() throws Exception {
        home = startLoggedIn();
        click(home, R.id.frag_dashboard_rl_create_task);
        createIntent = nextStarted(CreateTaskActivity.class);
        create = launch(createIntent);
        assertEquals("Create consignment", text(create, R.id.header_common_tv_heading));
    }

    /**
     * Gets its own token for the manager login, so it can run before any activity has started, as
     * the refusal test needs.
     */
    private static JsonArray todaysConsignments() throws Exception {
        return post("consignment/get_all_consignment", "access_token", loginToken("manager@example.com", "Manager@123"),
                "date", LocalDate.now().toString()).getAsJsonArray("data");
    }

    @Test
    public void createsAConsignmentOfTheFormsPoints() throws Exception {
        openCreateConsignment();
        AddTaskPointActivity point = addPoint(false);
        fillPoint(point, "Lumber Yard, 3 Dock Road", 17);
        savePoint(point);
        click(create, R.id.create_task_btn_create);
        returnResult(create, home, createIntent);

        waitFor(() -> "Consignment created successfully.".equals(shownMessage(home)));
        JsonArray consignments = todaysConsignments();
        // Takes the last element as the consignment just created.
        assertEquals("Lumber Yard, 3 Dock Road", consignments.get(consignments.size() - 1).getAsJsonObject()
                .get("job_delivery_address").getAsString());
    }

    @Test
    public void withoutAPointNothingIsSent() throws Exception {
        int before = todaysConsignments().size();
        openCreateConsignment();
        click(create, R.id.create_task_btn_create);

        assertEquals("Please add a task point", shownMessage(create));
        assertFalse(create.isFinishing());
        assertEquals(before, todaysConsignments().size());
    }
}
