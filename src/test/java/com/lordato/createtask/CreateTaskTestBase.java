package com.lordato.createtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.CreateTaskActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.wewe.manager.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the create-task screens as the seeded planner@example.com, a manager without the logistics
 * add-on (with it, Home's Create opens the consignment form instead).
 */
abstract class CreateTaskTestBase extends AppTestBase {

    HomeActivity home;
    Intent createIntent;
    CreateTaskActivity create;
    private Intent pointIntent;

    static HomeActivity startAsPlanner() throws Exception {
        return startLoggedIn("planner@example.com", "Planner@123");
    }

    /** Starts the app and opens Home's Create task. */
    void openCreateTask() throws Exception {
        home = startAsPlanner();
        click(home, R.id.frag_dashboard_rl_create_task);
        createIntent = nextStarted();
        create = launch(createIntent);
    }

    AddTaskPointActivity addPoint(boolean pickup) {
        click(create, pickup ? R.id.create_task_btn_add_pickup : R.id.create_task_btn_add_delivery);
        pointIntent = nextStarted();
        return launch(pointIntent);
    }

    /** Types the address and picks today at the hour as the point's time. */
    static void fillPoint(AddTaskPointActivity point, String address, int hour) {
        type(point, R.id.add_task_point_et_address, address);
        pickToday(point, hour);
    }

    /** Picks today in the date picker that the time field opens, then the hour in the time picker. */
    static void pickToday(AddTaskPointActivity point, int hour) {
        Calendar today = Calendar.getInstance();
        click(point, R.id.add_task_point_et_start_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(time.isShowing());
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the point and hands it back to the create screen. */
    void savePoint(AddTaskPointActivity point) {
        click(point, R.id.add_task_point_btn_save);
        returnResult(point, create, pointIntent);
    }

    /** Picks the template at the index in the point's template list and waits for its fields. */
    static LinearLayout pickTemplate(AddTaskPointActivity point, int index) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(point, R.id.add_task_point_et_template);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        LinearLayout fields = point.findViewById(R.id.add_task_point_ll_custom_fields);
        waitFor(() -> fields.getChildCount() > 0);
        return fields;
    }

    /** Creates the task and hands the result to Home, which then shows the message. */
    void createAndReturnHome() {
        click(create, R.id.create_task_btn_create);
        returnResult(create, home, createIntent);
        waitFor(() -> "Task created successfully.".equals(shownMessage(home)));
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Hands what the finished activity set as its result to the activity that started it. */
    static void returnResult(Activity finished, Activity caller, Intent started) {
        waitFor(finished::isFinishing);
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th EditText under the view, depth first. */
    private static EditText editText(View view, int[] n) {
        if (view instanceof EditText && n[0]-- == 0) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i), n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static EditText editText(View view, int index) {
        return editText(view, new int[]{index});
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for Home's dashboard to list a job at the address, and returns it. */
    static Job waitForJob(String address) {
        Job[] found = new Job[1];
        waitFor(() -> {
            if (DashboardCache.getDashboardData() != null && DashboardCache.getDashboardData().getTasks() != null) {
                for (TasksItem task : DashboardCache.getDashboardData().getTasks()) {
                    for (Job job : task.getJobs()) {
                        if (address.equals(job.getJobAddress())) {
                            found[0] = job;
                        }
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The job's profile as the stub server gives it to the task screens. */
    JsonObject profile(Job job) throws Exception {
        return post("view_task_profile_manager", "access_token", AppSettings.getAccessToken(home),
                "job_id", String.valueOf(job.getJobId())).getAsJsonArray("data").get(0).getAsJsonObject();
    }
}
