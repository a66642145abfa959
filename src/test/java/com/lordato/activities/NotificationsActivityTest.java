/*
 * Covers the updates list from both of its entry points: the Updates item in Home's drawer, and a
 * push that relaunches the splash screen with notification extras. The expected rows are fetched
 * directly from the test server with the same token the screen uses, so the row count, the first
 * row's text and its job id are checked against server data rather than fixed values. A newly
 * registered account covers the empty state.
 */
package com.lordato.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The manager's updates, from the drawer's Updates and from a push that opens the app. */
public class NotificationsActivityTest extends AppTestBase {

    @Test
    public void updatesFromTheDrawerListTheServersUpdatesAndARowOpensItsTask() throws Exception {
        HomeActivity home = startLoggedIn();
        home.findViewById(R.id.tvSliderUpdates).performClick();
        NotificationsActivity updates = launch(nextStarted());
        RecyclerView list = updates.findViewById(R.id.notifications_rv_list);
        // Fetched with the screen's own stored token, so the test and the screen read the same
        // list.
        JsonArray expected = post("get_all_notifications", "access_token", AppSettings.getAccessToken(updates))
                .getAsJsonArray("data");
        waitFor(() -> list.getChildCount() > 0);

        // Each update on the server becomes exactly one row.
        assertEquals(expected.size(), list.getAdapter().getItemCount());
        JsonObject first = expected.get(0).getAsJsonObject();
        View row = list.getChildAt(0);
        assertEquals(first.get("notification_text").getAsString(), ((TextView) row.findViewById(R.id.tvUpdate)).getText().toString());
        row.findViewById(R.id.rlNotification).performClick();
        Intent task = nextStarted();
        assertTrue(starts(task, TaskDetailsActivity.class));
        // The task screen gets the update's job id as a String extra, not a number.
        assertEquals(first.get("job_id").getAsString(), task.getStringExtra("job_id"));

        updates.findViewById(R.id.header_common_ll_back).performClick();
        assertTrue(updates.isFinishing());
    }

    @Test
    public void pushOpensUpdatesAndBackGoesHome() throws Exception {
        startLoggedIn();
        // With these extras, the splash screen opens the updates list instead of Home, as the next
        // assertion checks.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("from", "from_notification").putExtra("task_id", "401");
        Robolectric.buildActivity(SplashActivity.class, push).setup();
        Intent opened = nextStarted();
        assertTrue(starts(opened, NotificationsActivity.class));

        NotificationsActivity updates = launch(opened);
        updates.findViewById(R.id.header_common_ll_back).performClick();
        // Back from an updates list opened by a push starts Home explicitly and finishes the list.
        assertTrue(starts(nextStarted(), HomeActivity.class));
        assertTrue(updates.isFinishing());
    }

    @Test
    public void accountWithoutTasksShowsNoUpdates() throws Exception {
        // ipconfig carries the country as a JSON string, and the new account has no tasks and so
        // no updates.
        JsonObject created = post("manager_register", "email", "new.manager@example.com", "password", "Newbie@123",
                "ipconfig", "{\"country_code\":\"US\"}");
        // The register response is parsed into UserData and stored together with its token, so the
        // screen runs as the new account.
        UserData user = new Gson().fromJson(created, UserData.class);
        AppSettings.setUserDetails(RuntimeEnvironment.getApplication(), user);
        AppSettings.setAccessToken(RuntimeEnvironment.getApplication(), user.getData().getAppAccessToken());

        NotificationsActivity updates = launch(new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class));
        // The empty label becoming visible is the signal that loading finished with nothing to
        // show.
        waitFor(() -> updates.findViewById(R.id.notifications_tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) updates.findViewById(R.id.notifications_rv_list)).getAdapter().getItemCount());
    }
}
