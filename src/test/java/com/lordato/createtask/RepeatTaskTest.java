/*
 * Tests the repetition screen, opened from the create-task form after a delivery point at nine has
 * been saved. The weekly test first saves with no weekday to get the refusal. It then ticks all
 * seven days, returns the rule to the form, creates the task and checks that tomorrow also has
 * one. The other test checks the rules for ending after a number of occurrences. lastAlert reads
 * an alert's text and dismisses it before the next step.
 */
package com.lordato.createtask;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.RepeatTaskActivity;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepeatTaskTest extends CreateTaskTestBase {

    /**
     * The seven weekday toggles, Sunday first; tapping each one once selects every day.
     */
    private static final int[] WEEK_DAYS = {R.id.tvSunday, R.id.tvMonday, R.id.tvTuesday, R.id.tvWednesday,
            R.id.tvThursday, R.id.tvFriday, R.id.tvSaturday};

    /**
     * The intent the create form fired for the repetition screen, kept so the repeat rule can be
     * handed back.
     */
    private Intent repeatIntent;

    /**
     * A task repeated weekly on every day until the default end date, tomorrow: the weekly
     * mode is refused without a weekday, then the task is made for today and for tomorrow.
     */
    @Test
    public void repeatsATaskWeekly() throws Exception {
        RepeatTaskActivity repeat = openRepeat("Times Square, Manhattan, New York, NY, USA");
        click(repeat, R.id.btnSaveRepetition);
        assertEquals(repeat.getString(R.string.PleaseSelectAtleastOneWeekDay), lastAlert());
        assertFalse(repeat.isFinishing());

        for (int day : WEEK_DAYS) {
            click(repeat, day);
        }
        click(repeat, R.id.btnSaveRepetition);
        // Saving with days chosen finishes the screen, and its result fills in the form's repeat
        // summary that is checked next.
        returnResult(repeat, create, repeatIntent);
        assertTrue(text(create, R.id.create_task_tv_repeat).startsWith("Repeat: Weekly on all days until "));
        createAndReturnHome();

        waitForJob("Times Square, Manhattan, New York, NY, USA");
        // Asks for tomorrow as midnight UTC in ISO form, the next day followed by T00:00:00.000Z.
        // One task there shows the repetition reached the default end date.
        JsonObject tomorrow = post("get_task_view_and_fleet_details_manager", "access_token", AppSettings.getAccessToken(home),
                "date", LocalDate.now().plusDays(1) + "T00:00:00.000Z").getAsJsonObject("data");
        assertEquals(1, tomorrow.getAsJsonArray("tasks").size());
    }

    /** Ending after a number of occurrences needs the number, and at least two. */
    @Test
    public void endingAfterNeedsTwoOccurrencesOrMore() throws Exception {
        RepeatTaskActivity repeat = openRepeat("Brooklyn Bridge, New York, NY, USA");
        // A weekday is ticked first, so the weekday check passes and the end-after checks are
        // reached.
        click(repeat, R.id.tvMonday);
        click(repeat, R.id.rbEndsAfter);
        click(repeat, R.id.btnSaveRepetition);
        assertEquals(repeat.getString(R.string.PleaseEnterEndsAfterOccurance), lastAlert());
        type(repeat, R.id.etEndsAfterOccurence, "1");
        click(repeat, R.id.btnSaveRepetition);
        // The value 1 is present but below two, so a different message appears and the screen
        // stays open.
        assertEquals(repeat.getString(R.string.EndsAfterOccuranceMinimum2), lastAlert());
        assertFalse(repeat.isFinishing());
    }

    /** Opens the repetition of a task with one delivery point today at nine. */
    private RepeatTaskActivity openRepeat(String address) throws Exception {
        openCreateTask();
        AddTaskPointActivity point = addPoint(false);
        fillPoint(point, address, 9);
        savePoint(point);
        click(create, R.id.create_task_tv_repeat);
        repeatIntent = nextStarted();
        return launch(repeatIntent);
    }

    private static String lastAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        // Dismissed after reading, so the dialog does not stay up over the screen during the later
        // clicks.
        dialog.dismiss();
        return message;
    }
}
