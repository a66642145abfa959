package com.lordato.consignments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.ConsignmentActivity;
import com.lordato.settings.ConsignmentFragment;
import com.lordato.settings.TaskListFragment;
import com.wewe.manager.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the consignment and parcel tests: the seeded manager has the logistics add-on on. */
abstract class ConsignmentTestBase extends AppTestBase {

    static String token() throws Exception {
        return loginToken("manager@example.com", "Manager@123");
    }

    /** A delivery today at 16:00 to the address, as the create screen sends its points. */
    static String deliveries(String address, String description) {
        return "[{\"name\": \"Fay Hill\", \"phone\": \"+12125550123\", \"address\": \"" + address + "\", \"latitude\": \"51.5308\", "
                + "\"longitude\": \"-0.1238\", \"start_time\": \"" + LocalDate.now() + " 16:00\", \"description\": \"" + description + "\"}]";
    }

    /** A new unassigned task of today; its task id. */
    static int newTask(String description) throws Exception {
        return post("create_multiple_tasks_manager", "access_token", token(), "layout_type", "0", "team_id", "11",
                "pickups", "[]", "deliveries", deliveries("King's Cross, London N1C, UK", description))
                .getAsJsonObject("data").getAsJsonArray("task_ids").get(0).getAsInt();
    }

    /** A new consignment of one unassigned delivery of today to the address; its id. */
    static int newConsignment(String address) throws Exception {
        return post("consignment/add_consignment", "access_token", token(), "layout_type", "0", "team_id", "11",
                "pickups", "[]", "deliveries", deliveries(address, "Parts"))
                .getAsJsonObject("data").get("consignment_id").getAsInt();
    }

    /** The ids of the tasks that the server holds in the consignment (none when it is not listed on the day). */
    static List<Integer> tasksOf(int consignmentId, LocalDate day) throws Exception {
        JsonArray tasks = post("get_task_view_and_fleet_details_manager", "access_token", token(), "date", day.toString(),
                "consignment_id", String.valueOf(consignmentId), "get_completed_tasks", "1").getAsJsonObject("data").getAsJsonArray("tasks");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            ids.add(tasks.get(i).getAsJsonObject().get("task_id").getAsInt());
        }
        return ids;
    }

    static JsonObject consignment(int consignmentId) throws Exception {
        JsonArray list = post("consignment/get_all_consignment", "access_token", token(), "date", LocalDate.now().toString()).getAsJsonArray("data");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("consignment_id").getAsInt() == consignmentId) {
                return list.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** The list of the consignment page's tab: "unassigned", "assigned" or "completed", once the pages are made. */
    static RecyclerView tab(ConsignmentActivity activity, String type) {
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page instanceof ConsignmentFragment) {
                    for (Fragment list : page.getChildFragmentManager().getFragments()) {
                        if (list instanceof TaskListFragment && type.equals(list.getArguments().getString("task_type"))
                                && list.getView() != null) {
                            found[0] = list.getView().findViewById(R.id.frag_tasks_list_rv);
                        }
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Types the text into the dialog that TextInputDialog shows, and taps OK. */
    static void enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Answers the confirm dialog shown last with OK; its message. */
    static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown text view containing the text, or null. */
    static TextView shown(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays out the shown lists under the view tall enough for all their rows, as scrolling would bring them in. */
    static void layOutLists(View root) {
        if (root instanceof RecyclerView && root.isShown()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1000, 8000);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            layOutLists(((ViewGroup) root).getChildAt(i));
        }
    }

    /** The view of that id in the row that shows the text. */
    static View near(View root, String rowText, int id) {
        for (View v = shown(root, rowText); v != null; v = (View) v.getParent()) {
            View part = v.findViewById(id);
            if (part != null) {
                return part;
            }
        }
        throw new AssertionError("no view " + id + " around " + rowText);
    }
}
