/*
 * Robolectric tests of editing a task from its details screen. editTask logs in, opens the task
 * whose row shows the given text and taps Edit. It then launches the edit screen that was started
 * and waits until the description field is filled, the sign that the form has loaded. One test
 * saves a new description for seeded task 501 and checks that its other stored fields stay as they
 * were; the other clears the address and checks that the save is refused.
 */
package com.lordato.tasks;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lordato.activities.EditTaskActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditTaskTest extends TaskTestBase {

    /** Opens the task's details, taps Edit and waits for the form to be filled from get_task_details. */
    static EditTaskActivity editTask(String rowText) throws Exception {
        HomeActivity home = startLoggedIn();
        TaskDetailsActivity details = openTask(home, rowText);
        settle();
        details.findViewById(R.id.task_profile_tv_edit).performClick();
        EditTaskActivity edit = launch(nextStarted());
        EditText description = edit.findViewById(R.id.add_task_point_et_description);
        waitFor(() -> description.getText().length() > 0);
        settle();
        return edit;
    }

    @Test
    public void editingTheDescriptionSavesItAndKeepsTheLocation() throws Exception {
        EditTaskActivity edit = editTask("Two boxes of stationery");
        assertEquals("Times Square, Manhattan, New York, NY, USA",
                ((EditText) edit.findViewById(R.id.add_task_point_et_address)).getText().toString());

        ((EditText) edit.findViewById(R.id.add_task_point_et_description)).setText("Three boxes of stationery");
        edit.findViewById(R.id.add_task_point_btn_save).performClick();
        waitFor(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        JsonObject task = profile(501);
        assertEquals("Three boxes of stationery", task.get("job_description").getAsString());
        // Only the description changed, so the latitude and the customer must still hold their
        // stored values.
        assertEquals("40.7580", task.get("latitude").getAsString());
        assertEquals("Dana Fox", task.get("customer_username").getAsString());
    }

    @Test
    public void aClearedAddressIsRefusedAndNothingIsSent() throws Exception {
        // newTask returns the job id that is read back at the end.
        int job = newTask("Spare keys");
        EditTaskActivity edit = editTask("Spare keys");
        ((EditText) edit.findViewById(R.id.add_task_point_et_address)).setText("");
        ((EditText) edit.findViewById(R.id.add_task_point_et_description)).setText("Roses");
        edit.findViewById(R.id.add_task_point_btn_save).performClick();
        settle();

        assertFalse(edit.isFinishing());
        // String.valueOf turns a missing error into the text null, so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(((EditText) edit.findViewById(R.id.add_task_point_et_address)).getError()).contains("address"));
        // The task on the server still has its first description, so no update was sent.
        assertEquals("Spare keys", profile(job).get("job_description").getAsString());
    }
}
