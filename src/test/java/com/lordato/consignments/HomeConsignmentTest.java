/*
 * Tests adding tasks to a consignment from Home. In `tick`, the app is started, Home's lists are
 * laid out so a task row is bound, its checkbox is ticked and the create button is tapped. That
 * button now reads "Add to consignment". `enter` then types the consignment id into the text
 * dialog and confirms. In the scanner path, a barcode is typed into the scanner screen and its
 * result is handed back to Home before the same dialog. Each outcome is checked on the server with
 * `tasksOf` for consignment 801.
 */
package com.lordato.consignments;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lordato.activities.CustomScannerActivity;
import com.lordato.activities.HomeActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tasks ticked on Home's task list, or a scanned parcel's tasks, go into a consignment whose id is typed. */
public class HomeConsignmentTest extends ConsignmentTestBase {

    /**
     * Set by `tick` or by the scanner tests, and read later by the message waits.
     */
    private HomeActivity home;

    /** Starts the app and ticks the row of the task on Home's task list. */
    private void tick(String description) throws Exception {
        home = startLoggedIn();
        // Laying the lists out tall lets `near` find a row that the default window would leave
        // unbound.
        layOutLists(home.getWindow().getDecorView());
        ((CheckBox) near(home.getWindow().getDecorView(), description, R.id.consignmentCB)).setChecked(true);
        // Ticking a task switches the button's caption from creating to adding.
        assertEquals("Add to consignment", text(home, R.id.frag_dashboard_tv_create_task));
        click(home.findViewById(R.id.frag_dashboard_rl_create_task));
    }

    @Test
    public void addsTheTickedTasksToTheTypedConsignment() throws Exception {
        int task = newTask("Desk lamp");
        tick("Desk lamp");
        enter("801");

        waitFor(() -> "Tasks added to the consignment.".equals(shownMessage(home)));
        assertTrue(tasksOf(801, LocalDate.now()).contains(task));
        // After a successful add the caption returns to "Create consignment", so the selection was
        // cleared.
        assertEquals("Create consignment", text(home, R.id.frag_dashboard_tv_create_task));
    }

    @Test
    public void tasksTheServerRefusesAreListed() throws Exception {
        int task = newTask("Garden chair");
        tick("Garden chair");
        // Meanwhile the task went into another consignment.
        int other = newConsignment("Lumber Yard, 3 Dock Road");
        post("consignment/add_consignment_tasks", "access_token", token(), "consignment_id", String.valueOf(other),
                "task_ids", "[" + task + "]");
        enter("801");

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(String.valueOf(task)));
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith("Some tasks could not be added to the consignment:"));
        assertFalse(tasksOf(801, LocalDate.now()).contains(task));
        // After a refusal the caption still reads "Add to consignment", so the ticked tasks stay
        // selected.
        assertEquals("Add to consignment", text(home, R.id.frag_dashboard_tv_create_task));
    }

    @Test
    public void anEmptyConsignmentIdSendsNothing() throws Exception {
        int task = newTask("Wall clock");
        tick("Wall clock");
        // An id of spaces counts as empty, and no request is sent.
        enter("  ");
        settle();

        assertFalse(tasksOf(801, LocalDate.now()).contains(task));
        assertEquals("Add to consignment", text(home, R.id.frag_dashboard_tv_create_task));
    }

    /** The scanner's barcode names a parcel, whose tasks go into the consignment. */
    @Test
    public void aScannedParcelGoesIntoTheTypedConsignment() throws Exception {
        home = startLoggedIn();
        click(home.findViewById(R.id.scanAndAddTV));
        Intent scan = nextStarted(CustomScannerActivity.class);
        Activity scanner = launch(scan);
        ((EditText) scanner.findViewById(R.id.custom_scanner_et_barcode)).setText("PCL-902");
        scanner.findViewById(R.id.custom_scanner_btn_done).performClick();
        // The scanner's result is handed to Home against the scan intent, which opens the
        // consignment id dialog.
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        enter("801");

        waitFor(() -> "Tasks added to the consignment.".equals(shownMessage(home)));
        // The parcel's task 406 falls on the next day, so 801's tasks are read for tomorrow's
        // date.
        assertTrue(tasksOf(801, LocalDate.now().plusDays(1)).contains(406));
    }

    @Test
    public void anUnknownBarcodeIsRefused() throws Exception {
        home = startLoggedIn();
        click(home.findViewById(R.id.scanAndAddTV));
        Intent scan = nextStarted(CustomScannerActivity.class);
        Activity scanner = launch(scan);
        ((EditText) scanner.findViewById(R.id.custom_scanner_et_barcode)).setText("PCL-000");
        scanner.findViewById(R.id.custom_scanner_btn_done).performClick();
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        enter("801");

        // A barcode that names no parcel leads to a message naming that barcode.
        waitFor(() -> "No parcel has the barcode PCL-000".equals(shownMessage(home)));
    }
}
