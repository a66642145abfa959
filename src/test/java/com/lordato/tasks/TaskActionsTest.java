/*
 * Exercises the task details screen's More actions as a user would, under Robolectric. more() taps
 * More and takes the newest popup, choose() hands an item to that popup's listener, and
 * changeStatus() goes on into the status list dialog. Tests then check the shown text, the result
 * code or the server's copy of the task. Popups and dialogs are read as the latest one, so each
 * must be taken right after the click that opens it.
 */
package com.lordato.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lordato.activities.HomeActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TaskActionsTest extends TaskTestBase {

    /** Taps "More" and returns the task actions it offers. */
    private static PopupMenu more(TaskDetailsActivity details) {
        details.findViewById(R.id.task_profile_tv_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int item) {
        // The item goes straight to the listener with no menu on screen, so even a hidden item
        // fires; visibility has to be checked with isVisible, as the dispatcher test does.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void changeStatus(TaskDetailsActivity details, String status) {
        choose(more(details), R.id.task_details_change_status);
        AlertDialog statuses = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Each row whose text equals the status exactly is clicked; if none matches, nothing
        // happens here and only the following wait or assertion fails.
        for (int i = 0; i < statuses.getListView().getCount(); i++) {
            if (statuses.getListView().getItemAtPosition(i).toString().equals(status)) {
                Shadows.shadowOf(statuses).clickOnItem(i);
            }
        }
    }

    @Test
    public void changingTheStatusIsSavedAndShown() throws Exception {
        TaskDetailsActivity details = openTask(startLoggedIn(), "Picnic hamper");
        changeStatus(details, "Successful");
        // The server checks wait until the label shows the new status, which gives the save time
        // to finish before profile(504) reads it back.
        waitFor(() -> "Successful".equals(((TextView) details.findViewById(R.id.task_summary_tv_status)).getText().toString()));

        assertEquals(2, profile(504).get("job_status").getAsInt());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(details).getResultCode());
        ((ViewPager) details.findViewById(R.id.task_profile_vp_tabs)).setCurrentItem(2);
        waitFor(() -> text(details.findViewById(R.id.rvHistory), "Status changed to Successful by Maria Manager") != null);
    }

    @Test
    public void anUnassignedTaskCannotBeStarted() throws Exception {
        int job = newTask("Spare keys");
        TaskDetailsActivity details = openTask(startLoggedIn(), "Spare keys");
        changeStatus(details, "Started");
        waitFor(() -> shownMessage(details) != null);

        assertEquals("Assign an agent first", shownMessage(details));
        assertEquals(6, profile(job).get("job_status").getAsInt());
    }

    @Test
    public void deletingAfterConfirmingRemovesTheTask() throws Exception {
        int job = newTask("Umbrella");
        TaskDetailsActivity details = openTask(startLoggedIn(), "Umbrella");
        choose(more(details), R.id.task_details_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(details).getResultCode());
        // post() is used rather than profile(), since the deleted job's reply is expected to carry
        // status 201 instead of a data array.
        assertEquals(201, post("view_task_profile_manager", "access_token", loginToken("manager@example.com", "Manager@123"),
                "job_id", String.valueOf(job)).get("status").getAsInt());
    }

    @Test
    public void aDuplicateIsListedBesideTheTask() throws Exception {
        HomeActivity home = startLoggedIn();
        TaskDetailsActivity details = openTask(home, "Two boxes of stationery");
        choose(more(details), R.id.task_details_duplicate);
        waitFor(() -> "Task duplicated".equals(shownMessage(details)));

        // Robolectric does not pass the result back on its own, so Home is handed the details
        // activity's result code, and settle() lets Home act on it before the rows are counted.
        Shadows.shadowOf(home).receiveResult(details.getIntent(), Shadows.shadowOf(details).getResultCode(), null);
        settle();
        assertEquals(2, count(home.getWindow().getDecorView(), "Two boxes of stationery"));
    }

    @Test
    public void aDispatcherWithReadOnlyTasksCanNeitherEditNorChangeThem() throws Exception {
        TaskDetailsActivity details = openTask(startLoggedIn("dispatcher@example.com", "Dispatcher@123"), "Two boxes of stationery");

        assertEquals(View.GONE, details.findViewById(R.id.task_profile_tv_edit).getVisibility());
        // The popup still opens for this user; its items exist but are hidden, since findItem
        // returning null would throw here instead.
        Menu actions = more(details).getMenu();
        assertFalse(actions.findItem(R.id.task_details_change_status).isVisible());
        assertFalse(actions.findItem(R.id.task_details_duplicate).isVisible());
        assertFalse(actions.findItem(R.id.task_details_delete).isVisible());
    }

    private static int count(View root, String text) {
        // Unlike text(), which stops at the first view containing the text, this sums over the
        // whole tree and counts only shown TextViews that match exactly, so a row showing the text
        // plus a suffix adds 0.
        int n = root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text) ? 1 : 0;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                n += count(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
        return n;
    }
}
