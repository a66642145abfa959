package com.lordato.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;

/** Finding a task on Home's lists and opening its details, as a user does; a tall screen shows every row. */
@Config(qualifiers = "h2000dp")
abstract class TaskTestBase extends AppTestBase {

    /** The first shown text view under the root whose text contains the text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of that id nearest to the shown text (in its row). */
    static View near(View root, String rowText, int id) {
        TextView found = text(root, rowText);
        assertNotNull("no row shows " + rowText, found);
        for (View v = found; v != null; v = (View) v.getParent()) {
            View part = v.findViewById(id);
            if (part != null) {
                return part;
            }
        }
        throw new AssertionError("no view " + id + " around " + rowText);
    }

    /** Taps the row of Home's task list showing the text and follows it into the task's details. */
    static TaskDetailsActivity openTask(HomeActivity home, String rowText) {
        near(home.getWindow().getDecorView(), rowText, R.id.rlTaskPointParent).performClick();
        TaskDetailsActivity details = launch(nextStarted());
        waitFor(() -> text(details.getWindow().getDecorView(), "Order ID") != null);
        return details;
    }

    /** Creates an unassigned delivery for today at 16:00 to Grand Central for Fay Hill; its job id. */
    static int newTask(String description) throws Exception {
        String point = "[{\"name\": \"Fay Hill\", \"phone\": \"+12125550123\", \"address\": \"89 E 42nd St, New York, NY 10017, USA\", "
                + "\"latitude\": \"40.7527\", \"longitude\": \"-73.9772\", \"start_time\": \"" + java.time.LocalDate.now() + " 16:00\", "
                + "\"description\": \"" + description + "\"}]";
        JsonObject reply = post("create_multiple_tasks_manager", "access_token", loginToken("manager@example.com", "Manager@123"),
                "layout_type", "0", "team_id", "11", "deliveries", point);
        return reply.getAsJsonObject("data").getAsJsonArray("job_ids").get(0).getAsInt();
    }

    /** The task profile of the job as the server now holds it (first entry of view_task_profile_manager). */
    static JsonObject profile(int jobId) throws Exception {
        return post("view_task_profile_manager", "access_token", AppSettings.getAccessToken(RuntimeEnvironment.getApplication()),
                "job_id", String.valueOf(jobId)).getAsJsonArray("data").get(0).getAsJsonObject();
    }
}
