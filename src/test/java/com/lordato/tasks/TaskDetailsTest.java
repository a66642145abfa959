/*
 * Checks what Home's task rows and a task's details screen show for the seeded tasks, and where
 * taps in the details lead. Those taps go to the tracking link screen, to a map intent from a
 * history entry and to a dialog for an attachment. inRow reads one text view inside the row that
 * shows a given text.
 */
package com.lordato.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.MapViewActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.lordato.activities.TrackingLinkActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TaskDetailsTest extends TaskTestBase {

    static String inRow(View root, String rowText, int id) {
        // near() climbs from the first shown view containing rowText until an ancestor holds the
        // id, so the nearest row's view is read; that view must be a TextView or the cast throws.
        return ((TextView) near(root, rowText, id)).getText().toString();
    }

    @Test
    public void aTaskRowOpensItsDetailsClientAndSummary() throws Exception {
        HomeActivity home = startLoggedIn();
        // A delivery alone reads "D" with its time and customer; a pickup and a delivery read "P" and "D" with both times.
        View rows = home.getWindow().getDecorView();
        assertEquals("D", inRow(rows, "Two boxes of stationery", R.id.single_task_tv_task_type_1));
        assertEquals("14:00", inRow(rows, "Two boxes of stationery", R.id.single_task_tv_task_time_2));
        assertEquals("Dana Fox", inRow(rows, "Two boxes of stationery", R.id.single_task_tv_task_name_2));
        assertEquals("P", inRow(rows, "Collect cake order", R.id.single_task_tv_task_type_1));
        assertEquals("11:00", inRow(rows, "Collect cake order", R.id.single_task_tv_task_time_1));
        assertEquals("12:00", inRow(rows, "Collect cake order", R.id.single_task_tv_task_time_2));
        // Visibility is checked apart from the text, because a hidden view could still hold "D".
        assertEquals(View.VISIBLE, near(rows, "Collect cake order", R.id.single_task_tv_task_type_2).getVisibility());
        assertEquals("D", inRow(rows, "Collect cake order", R.id.single_task_tv_task_type_2));
        TaskDetailsActivity details = openTask(home, "Two boxes of stationery");

        assertEquals("Times Square, Manhattan, New York, NY, USA",
                ((TextView) details.findViewById(R.id.frag_task_details_tv_location_value)).getText().toString());
        assertEquals("ORD-401", ((TextView) details.findViewById(R.id.frag_task_details_tv_order_id_value)).getText().toString());
        assertEquals("Dana Fox", ((TextView) details.findViewById(R.id.tvClientNameValue)).getText().toString());
        assertEquals("Unassigned", ((TextView) details.findViewById(R.id.task_summary_tv_status)).getText().toString());
    }

    @Test
    public void trackingLinkHistoryLocationAndAttachment() throws Exception {
        HomeActivity home = startLoggedIn();
        ((ViewPager) home.findViewById(R.id.vpTasks)).setCurrentItem(2);
        // settle() lets the newly selected page lay out its rows before openTask searches them.
        settle();
        TaskDetailsActivity details = openTask(home, "Morning newspapers");

        details.findViewById(R.id.frag_task_details_tv_tracking_link_value).performClick();
        TrackingLinkActivity tracking = launch(nextStarted());
        // Only the link's ending is checked, so the host part of the URL is left free.
        assertTrue(((TextView) tracking.findViewById(R.id.tracking_link_tv_link)).getText().toString().endsWith("/tracking/505"));

        ((ViewPager) details.findViewById(R.id.task_profile_vp_tabs)).setCurrentItem(2);
        RecyclerView history = details.findViewById(R.id.rvHistory);
        // Exactly 3 rows are awaited; this relies on the tall screen set in TaskTestBase, so that
        // every history row is laid out as a child and counted by getChildCount.
        waitFor(() -> history.getChildCount() == 3);
        assertNotNull(text(history, "Started by Bea Walker"));
        TextView place = (TextView) near(history, "Started by Bea Walker", R.id.tvAddress);
        assertEquals("Location on map", place.getText().toString());
        place.performClick();
        Intent map = nextStarted();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        // LatLng compares by value, so the extra must carry exactly these coordinates under the
        // key "latlong".
        assertEquals(new LatLng(40.7411, -73.9897), map.getParcelableExtra("latlong"));

        near(history, "Image added by Bea Walker", R.id.tvAttachment).performClick();
        // The dialog may appear after the click returns, so the wait needs it both created and
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // text() matches by contains, so the note only has to appear somewhere within a view's
        // text.
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Left at the front desk"));
    }
}
