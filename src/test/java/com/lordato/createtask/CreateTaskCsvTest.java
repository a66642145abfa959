/*
 * Exercises the bulk CSV import screen, which the planner opens from Home's bulk-import dropdown.
 * The success path downloads the sample file and rewrites its date from tomorrow to today, so the
 * task lands on today's dashboard. It then feeds that text back through the document picker, and
 * checks the count dialog and the job that Home lists. The failure path checks the missing-file
 * message. It also checks that a file with a bad job_type is refused with its row number and that
 * today's task count stays the same.
 */
package com.lordato.createtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lordato.activities.CreateTaskCsvActivity;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CreateTaskCsvTest extends CreateTaskTestBase {

    /**
     * The intent Home fired to open the import screen, kept so that returnResult can give the
     * screen's result back to Home.
     */
    private Intent csvIntent;

    /**
     * Home's Bulk import, the sample downloaded and its row moved to today, then imported: the
     * dialog tells so, and Home lists the task.
     */
    @Test
    public void importsTheSampleFile() throws Exception {
        CreateTaskCsvActivity csv = openImport();
        click(csv, R.id.create_task_csv_btn_sample);
        // The sample is expected under this name in the app's external Downloads directory, and
        // the confirmation message must quote its absolute path exactly.
        File sample = new File(csv.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bulk_import_sample.csv");
        waitFor(() -> ("Sample file saved to " + sample.getAbsolutePath()).equals(shownMessage(csv)));
        String rows = new String(Files.readAllBytes(sample.toPath()), StandardCharsets.UTF_8);
        // The sample is dated tomorrow; swapping in today's date puts the imported task on today's
        // dashboard, where waitForJob looks.
        choose(csv, rows.replace(LocalDate.now().plusDays(1).toString(), LocalDate.now().toString()));

        click(csv, R.id.create_task_csv_btn_import);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read through the Robolectric shadow, and the rewritten sample must report
        // one imported task.
        assertEquals("1 tasks imported", String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog has to finish the import screen, because returnResult waits for
        // isFinishing before it passes the result to Home.
        returnResult(csv, home, csvIntent);
        waitForJob("Central Park, New York, NY, USA");
    }

    /** Import needs a chosen file, and a file with a bad row imports nothing and says which row. */
    @Test
    public void refusesAMissingOrBadFile() throws Exception {
        CreateTaskCsvActivity csv = openImport();
        // Counted before anything is imported, so the last check can show that a refused file adds
        // no task.
        int tasks = todaysTasks();
        click(csv, R.id.create_task_csv_btn_import);
        assertEquals("Please choose a CSV file", shownMessage(csv));

        // A header and one data row with job_type 7; the header counts as row 1, so the error must
        // name Row 2.
        choose(csv, "job_type,name,phone,email,address,latitude,longitude,start_time,end_time,description,order_id,team_id\n"
                + "7,Jane Doe,+12125550199,,Central Park,40.78,-73.96," + LocalDate.now() + " 10:00:00,,Parcel,ORD-1,0\n");
        click(csv, R.id.create_task_csv_btn_import);
        // shownMessage is checked for null first, because it has nothing to return until the
        // import is rejected.
        waitFor(() -> shownMessage(csv) != null && shownMessage(csv).startsWith("Row 2: job_type must be"));
        assertFalse(csv.isFinishing());
        assertEquals(tasks, todaysTasks());
    }

    /**
     * Counts today's tasks straight from the server, using the access token the app stored when
     * the planner logged in.
     */
    private int todaysTasks() throws Exception {
        return post("get_task_view_and_fleet_details_manager", "access_token", AppSettings.getAccessToken(home),
                "date", LocalDate.now().toString()).getAsJsonObject("data").getAsJsonArray("tasks").size();
    }

    private CreateTaskCsvActivity openImport() throws Exception {
        home = startAsPlanner();
        click(home, R.id.ivBulkImportDropdown);
        click(home, R.id.rlBulkimport);
        csvIntent = nextStarted();
        return launch(csvIntent);
    }

    /** Chooses a file of the text in the document picker that the screen opens. */
    private static void choose(CreateTaskCsvActivity csv, String text) {
        click(csv, R.id.create_task_csv_btn_choose);
        Intent chooser = nextStarted();
        // The shadow content resolver is told to serve the given text for this URI, and the screen
        // reads that stream as the chosen file.
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(file, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        // Answers the intent that the choose button started as if the picker had returned OK with
        // the URI.
        shadowOf(csv).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
    }
}
