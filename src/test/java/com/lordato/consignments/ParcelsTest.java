/*
 * Drives the parcel list reached from Home's drawer, and the task screen of a single parcel.
 * openParcels logs in, taps the drawer entry, launches the activity Home started and waits for the
 * list to show a row, so each test begins from a filled list. One test ticks a parcel's task, adds
 * it to a consignment by typing an id, and reads that consignment back through tasksOf. The other
 * changes the date in the picker and waits for that day's parcel.
 */
package com.lordato.consignments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.HomeActivity;
import com.lordato.activities.ParcelActivity;
import com.lordato.activities.ParcelTaskActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The day's parcels from Home's drawer, and a parcel's tasks. */
public class ParcelsTest extends ConsignmentTestBase {

    /**
     * The rows can appear after the screen starts, so the wait for a child view keeps a later
     * count from reading zero.
     */
    private ParcelActivity openParcels() throws Exception {
        HomeActivity home = startLoggedIn();
        click(home.findViewById(R.id.tvParcel));
        ParcelActivity parcels = launch(nextStarted(ParcelActivity.class));
        RecyclerView rows = parcels.findViewById(R.id.parcel_browse_rv);
        waitFor(() -> rows.getChildCount() > 0);
        return parcels;
    }

    @Test
    public void aParcelsTasksCanGoIntoAConsignment() throws Exception {
        ParcelActivity parcels = openParcels();
        RecyclerView rows = parcels.findViewById(R.id.parcel_browse_rv);
        // Exactly one parcel is expected for today; the next step taps the row that holds Times
        // Square.
        assertEquals(1, rows(rows));
        click(near(rows, "Times Square", R.id.rlTaskPointParent));
        ParcelTaskActivity tasks = launch(nextStarted(ParcelTaskActivity.class));
        RecyclerView taskRows = tasks.findViewById(R.id.parcel_task_list_rv);
        waitFor(() -> taskRows.getChildCount() > 0);
        assertNotNull(shown(taskRows, "Two boxes of stationery"));

        ((CheckBox) near(taskRows, "Two boxes of stationery", R.id.consignmentCB)).setChecked(true);
        click(tasks.findViewById(R.id.parcel_task_list_ll_add));
        enter("801");
        waitFor(() -> "Tasks added to the consignment.".equals(shownMessage(tasks)));
        // Reads back today's tasks of 801 and expects 401 among them.
        assertTrue(tasksOf(801, LocalDate.now()).contains(401));
    }

    @Test
    public void anotherDayListsItsOwnParcels() throws Exception {
        ParcelActivity parcels = openParcels();
        click(parcels.findViewById(R.id.parcel_browse_ll_date));
        // The picker can appear after the click, so the test waits until the latest dialog is a
        // DatePickerDialog before casting it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // DatePickerDialog counts months from 0 and LocalDate from 1, so a tomorrow in March
        // passes month 2.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView rows = parcels.findViewById(R.id.parcel_browse_rv);
        // Waiting for the Central Park row shows that the new date's list has loaded before its
        // rows are counted.
        waitFor(() -> shown(rows, "Central Park") != null);
        assertEquals(1, rows(rows));
    }
}
