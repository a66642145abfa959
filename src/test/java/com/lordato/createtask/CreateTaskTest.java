/*
 * Tests the create-task flow for the planner, from Home's Create through the point form and its
 * sub-screens back to Home, along with its validation messages. Each screen that a button starts
 * is launched from the intent nextStarted captured. When that screen finishes, returnResult hands
 * its result to the screen that started it, so the steps must follow that chain's order. A
 * successful run finds the task on Home's dashboard with waitForJob and reads its profile from the
 * server. One test binds a checklist field view on its own, with no activity.
 */
package com.lordato.createtask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.GetAddressActivity;
import com.lordato.utility.placeapi.PlaceSearchActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTaskTest extends CreateTaskTestBase {

    /**
     * Home's Create task, a delivery point with a looked-up customer, a searched address, a
     * time, a reference image and a template's field, a team, then Create: Home says so and lists
     * the task.
     */
    @Test
    public void createsATaskFromHome() throws Exception {
        openCreateTask();
        AddTaskPointActivity point = addPoint(false);

        type(point, R.id.add_task_point_et_name, "Han");
        RecyclerView customers = point.findViewById(R.id.add_task_point_rv_customers);
        // Typing part of a name starts a customer lookup, and the list is expected to narrow to
        // exactly one match, which is then tapped.
        waitFor(() -> customers.getAdapter().getItemCount() == 1);
        clickRow(customers, 0);
        // Choosing the customer fills in the phone field with that customer's number.
        assertEquals("+12125550125", text(point, R.id.add_task_point_et_phone));

        click(point, R.id.add_task_point_et_address);
        // The address field starts the address screen, which starts the place search. Each intent
        // is kept so that its result can be passed back along the same chain.
        Intent addressIntent = nextStarted();
        GetAddressActivity address = launch(addressIntent);
        click(address, R.id.get_address_btn_search);
        Intent searchIntent = nextStarted();
        PlaceSearchActivity search = launch(searchIntent);
        type(search, R.id.place_search_et_query, "Central Park");
        ListView places = search.findViewById(R.id.place_search_lv_places);
        waitFor(() -> places.getAdapter().getCount() > 0);
        // Selects the first suggestion, whose address travels back through the address screen into
        // the point's address field.
        places.performItemClick(null, 0, 0);
        returnResult(search, address, searchIntent);
        click(address, R.id.get_address_btn_done);
        returnResult(address, point, addressIntent);
        assertEquals("Central Park, New York, NY, USA", text(point, R.id.add_task_point_et_address));
        // The hour 18 becomes the 18:00:00 that the profile check expects at the end of
        // job_delivery_datetime.
        pickToday(point, 18);

        click(point, R.id.add_task_point_btn_add_image);
        Intent pickImage = nextStarted();
        // The shadow resolver serves a few bytes for this URI, so the picked image can be read and
        // uploaded.
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(image, new ByteArrayInputStream("picture".getBytes(StandardCharsets.UTF_8)));
        shadowOf(point).receiveResult(pickImage, Activity.RESULT_OK, new Intent().setData(image));
        RecyclerView images = point.findViewById(R.id.add_task_point_rv_images);
        // The image counts as uploaded once its loader is gone; uploaded lays the list out first,
        // so that its row exists as a view.
        waitFor(() -> uploaded(images));

        // The first EditText of the first template's fields gets 3, which the profile shows later
        // as the data of the first custom_field entry.
        LinearLayout fields = pickTemplate(point, 0);
        editText(fields, 0).setText("3");
        savePoint(point);
        click(create, R.id.create_task_et_team);
        // Item 1 of the team dialog is Uptown, and the profile later reports team_id 12.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Uptown", text(create, R.id.create_task_et_team));
        createAndReturnHome();

        JsonObject profile = profile(waitForJob("Central Park, New York, NY, USA"));
        assertEquals("Hana Ives", profile.get("customer_username").getAsString());
        assertEquals(12, profile.get("team_id").getAsInt());
        // Only the time is checked, because the date part changes with every run.
        assertTrue(profile.get("job_delivery_datetime").getAsString().endsWith(" 18:00:00"));
        JsonObject fieldsOfJob = profile.getAsJsonObject("fields");
        assertEquals(1, fieldsOfJob.getAsJsonArray("ref_images").size());
        assertEquals("3", fieldsOfJob.getAsJsonArray("custom_field").get(0).getAsJsonObject().get("data").getAsString());
    }

    /** A checklist field shows its checked entries, joined, wherever they stand in the list. */
    @Test
    public void aChecklistShowsItsCheckedEntries() {
        // Three entries with only the first two checked, so the shown value must leave out C.
        com.lordato.models.CustomFieldItem item = new com.lordato.models.CustomFieldItem();
        item.setData("[{\"value\":\"A\",\"check\":true},{\"value\":\"B\",\"check\":true},{\"value\":\"C\",\"check\":false}]");
        View view = new com.lordato.customfield.ui.ChecklistFieldView(RuntimeEnvironment.getApplication()).bindView(item, false);
        assertEquals("A, B", ((android.widget.TextView) view.findViewById(R.id.custom_field_checklist_tv_value)).getText().toString());
    }

    @Test
    public void aTaskNeedsAPoint() throws Exception {
        openCreateTask();
        click(create, R.id.create_task_btn_create);
        assertEquals("Please add a task point", shownMessage(create));
        assertFalse(create.isFinishing());
    }

    /** The address is required, and so is a template field marked required. */
    @Test
    public void aPointNeedsItsAddressAndRequiredFields() throws Exception {
        openCreateTask();
        AddTaskPointActivity point = addPoint(false);
        // The missing address is reported as an error on the field itself, not through
        // shownMessage.
        click(point, R.id.add_task_point_btn_save);
        assertEquals("Please enter the address", ((EditText) point.findViewById(R.id.add_task_point_et_address)).getError());

        fillPoint(point, "Times Square, Manhattan, New York, NY, USA", 9);
        // With the address and time filled, the first template's required Packages field, left
        // empty, is what blocks the save.
        pickTemplate(point, 0);
        click(point, R.id.add_task_point_btn_save);
        assertEquals("Packages is required", shownMessage(point));
        assertFalse(point.isFinishing());
    }

    @Test
    public void aDeliveryCannotComeBeforeItsPickup() throws Exception {
        openCreateTask();
        // A pickup at 15:00 is saved first, so that the delivery at 14:00, one hour earlier, is
        // checked against it.
        AddTaskPointActivity pickup = addPoint(true);
        fillPoint(pickup, "89 E 42nd St, New York, NY 10017, USA", 15);
        savePoint(pickup);

        AddTaskPointActivity delivery = addPoint(false);
        fillPoint(delivery, "Brooklyn Bridge, New York, NY, USA", 14);
        // Clicked directly rather than through savePoint, because a refused point stays open and
        // returnResult would wait for it to finish.
        click(delivery, R.id.add_task_point_btn_save);
        assertEquals("A delivery cannot be before a pickup of the same task", shownMessage(delivery));
        assertFalse(delivery.isFinishing());
    }

    /** A point tapped in the list opens whole in its form, and the change replaces it. */
    @Test
    public void editsAnAddedPoint() throws Exception {
        openCreateTask();
        AddTaskPointActivity point = addPoint(false);
        type(point, R.id.add_task_point_et_name, "Ivy Lane");
        type(point, R.id.add_task_point_et_description, "Leave at the door");
        fillPoint(point, "Brooklyn Bridge, New York, NY, USA", 10);
        savePoint(point);

        RecyclerView deliveries = create.findViewById(R.id.create_task_rv_deliveries);
        // Tapping the saved delivery reopens the point form with its stored values.
        clickRow(deliveries, 0);
        Intent editIntent = nextStarted();
        AddTaskPointActivity edit = launch(editIntent);
        assertEquals("Ivy Lane", text(edit, R.id.add_task_point_et_name));
        assertEquals("Leave at the door", text(edit, R.id.add_task_point_et_description));
        type(edit, R.id.add_task_point_et_description, "Ring twice");
        // Handed back with editIntent, because savePoint would use the intent from addPoint and
        // not the one this tap started.
        click(edit, R.id.add_task_point_btn_save);
        returnResult(edit, create, editIntent);
        // Still one row, so the edit replaced the point instead of adding another.
        assertEquals(1, deliveries.getAdapter().getItemCount());
        createAndReturnHome();

        JsonObject profile = profile(waitForJob("Brooklyn Bridge, New York, NY, USA"));
        assertEquals("Ring twice", profile.get("job_description").getAsString());
        assertEquals("Ivy Lane", profile.get("customer_username").getAsString());
    }

    /** Whether the first image shows without its upload loader. */
    private static boolean uploaded(RecyclerView images) {
        // The list gets a fixed size of 1000 by 200 and is laid out, so that its first row exists
        // as a child view; without this, getChildAt(0) returns null.
        images.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 1000, 200);
        View row = images.getChildAt(0);
        return row != null && row.findViewById(R.id.add_task_image_rl_loader).getVisibility() == View.GONE;
    }
}
