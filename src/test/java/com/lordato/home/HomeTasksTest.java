/*
 * Drives Home's Tasks tab and the screens it opens against the seeded day of tasks, checking the
 * unassigned/assigned/completed counters after each step. Helpers find the task tabs fragment,
 * read the counters as one string, search the view tree for visible text, tap items in the options
 * popup, and pick dates in the latest date dialog. Screens opened from Home are launched from the
 * intent the tap started. Once finished, they go through returnResult so Home receives the result
 * as it would on a device.
 */
package com.lordato.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lordato.AppTestBase;
import com.lordato.activities.AllTasksActivity;
import com.lordato.activities.ExportTaskActivity;
import com.lordato.activities.FilterActivity;
import com.lordato.activities.FilterByTeamActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.enums.JobStatusLabel;
import com.lordato.settings.AllTasksFragment;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home's Tasks tab: the day's tasks, the date, search, the status, team and merchant filters, export and the counters. */
public class HomeTasksTest extends AppTestBase {

    /** The view of the task tabs that the activity hosts. */
    public static View tasksView(FragmentActivity host) {
        // Finds the AllTasksFragment by type, so the same helper serves both Home and
        // AllTasksActivity.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllTasksFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no task tabs");
    }

    /** The unassigned, assigned and completed counts, as "1/2/2". */
    public static String counts(View tasks) {
        return text(tasks, R.id.tvTopUnassigned) + "/" + text(tasks, R.id.tvTopAssigned) + "/" + text(tasks, R.id.tvTopCompleted);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown text view under the root whose text contains the text, or null. */
    static TextView shown(View root, String text) {
        // Returns the TextView itself so callers can click the chip or row it found; isShown skips
        // views hidden directly or through a parent.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens Home's task menu (the options button) and taps the item. */
    static void taskMenu(HomeActivity home, int itemId) {
        home.findViewById(R.id.all_tasks_ll_options).performClick();
        settle();
        // The menu shows as a popup window whose content is a ListView of MenuItems, matched by
        // item id rather than by position.
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // performItemClick runs the list's item listener as a tap would, using the
                // laid-out child at the same position.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test if Home's menu lacks the item.
        throw new AssertionError("no menu item " + itemId);
    }

    /** Hands the result of a finished screen back to the activity that started it. */
    static void returnResult(Activity host, Intent started, Activity child) {
        // Asserts that the child has finished first, so the result handed over is the one it set.
        assertTrue(child.isFinishing());
        // receiveResult is given the very intent that started the child, so the result matches
        // that request.
        Shadows.shadowOf(host).receiveResult(started, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        settle();
    }

    /** Ticks the row of a filter list showing the text. */
    static void tick(Activity filters, int listId, String label) {
        RecyclerView list = filters.findViewById(listId);
        // Waits until the label is shown, then clicks that text view itself.
        waitFor(() -> shown(list, label) != null);
        shown(list, label).performClick();
    }

    static DatePickerDialog datePicker() {
        // Waits until the latest dialog is a showing date picker, since the picker may open after
        // the tap returns.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    static void pickTomorrow(DatePickerDialog picker) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the month and year, so on 31 December this gives 1 January of the
        // next year; MONTH is zero-based in both Calendar and updateDate.
        c.add(Calendar.DATE, 1);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Confirming with the positive button hands the date to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void tasksTabShowsTheDaysTasksAndItsCountersSwitchTabs() throws Exception {
        HomeActivity home = startLoggedIn();
        View tasks = tasksView(home);
        // Seed, today: 401 unassigned; 402, 403 assigned; 404, 405 done. 406 is tomorrow's.
        assertEquals("1/2/2", counts(tasks));
        ViewPager tabs = tasks.findViewById(R.id.vpTasks);
        // The pager starts on page 1, the assigned tasks.
        assertEquals(1, tabs.getCurrentItem());
        assertNotNull(shown(tasks, "Morning newspapers"));
        // Task 406 is tomorrow's, so its title stays off today's list.
        assertNull(shown(tasks, "Tomorrow's flowers"));

        // Each counter switches the pager: completed goes to page 2, unassigned to page 0.
        tasks.findViewById(R.id.llCompleted).performClick();
        assertEquals(2, tabs.getCurrentItem());
        tasks.findViewById(R.id.llUnassigned).performClick();
        assertEquals(0, tabs.getCurrentItem());
    }

    @Test
    public void changingTheDateReloadsThatDaysTasks() throws Exception {
        HomeActivity home = startLoggedIn();
        home.findViewById(R.id.frag_dashboard_ll_date).performClick();
        pickTomorrow(datePicker());
        View tasks = tasksView(home);
        // Tomorrow holds only task 406, which is unassigned.
        waitFor(() -> counts(tasks).equals("1/0/0"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The date label shows only the day of the month.
        assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)), text(home.getWindow().getDecorView(), R.id.frag_dashboard_tv_date));
        assertNotNull(shown(tasks, "Tomorrow's flowers"));
    }

    @Test
    public void searchNarrowsTheTasksAndClearingItShowsThemAll() throws Exception {
        HomeActivity home = startLoggedIn();
        View tasks = tasksView(home);
        SearchView search = home.findViewById(R.id.search_bar);
        search.setQuery("central park", false);
        // Only one assigned task matches "central park".
        assertEquals("0/1/0", counts(tasks));
        // A submitted query (true) filters too; "Bea Walker" matches both completed tasks.
        search.setQuery("Bea Walker", true);
        assertEquals("0/0/2", counts(tasks));
        search.setQuery("no such place", false);
        assertEquals("0/0/0", counts(tasks));
        // An empty query brings back all five tasks.
        search.setQuery("", false);
        assertEquals("1/2/2", counts(tasks));

        search.setQuery("central park", false);
        // The query is still set when Home is left and returned to, yet the full counts must come
        // back.
        comeBackTo(home);
        assertEquals("the day's tasks outlast a search", "1/2/2", counts(tasks));
    }

    @Test
    public void searchOnTheAgentsTabNarrowsTheAgents() throws Exception {
        HomeActivity home = startLoggedIn();
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabHome)).getTabAt(2).select();
        settle();
        SearchView search = home.findViewById(R.id.search_bar);
        // Part of an email address is enough to match an agent.
        search.setQuery("bea@example", false);
        settle();
        View decor = home.getWindow().getDecorView();
        assertNotNull(shown(decor, "Bea Walker"));
        assertNull(shown(decor, "Carl Stone"));
    }

    @Test
    public void statusFilterShowsARemovableChip() throws Exception {
        HomeActivity home = startLoggedIn();
        View tasks = tasksView(home);
        taskMenu(home, R.id.llFilters);
        Intent started = nextStarted();
        FilterActivity filters = launch(started);
        // Ticks the unassigned status in the filter screen.
        tick(filters, R.id.filter_rv_list, home.getString(R.string.unassigned_text));
        filters.findViewById(R.id.filter_btn_apply).performClick();
        returnResult(home, started, filters);

        // Only the unassigned task remains.
        assertEquals("1/0/0", counts(tasks));
        // The badge shows how many filters are active, here one.
        TextView badge = tasks.findViewById(R.id.tvFilterNumber);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        TextView chip = shown(tasks.findViewById(R.id.flFilters), home.getString(R.string.unassigned_text));
        assertNotNull(chip);
        // Clicking the chip removes that filter at once, without going back through the filter
        // screen.
        chip.performClick();
        assertEquals("1/2/2", counts(tasks));
        assertNull(shown(tasks.findViewById(R.id.flFilters), home.getString(R.string.unassigned_text)));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void teamFilterReloadsHomeWithTheTeamAndShowsItsChip() throws Exception {
        HomeActivity home = startLoggedIn();
        View tasks = tasksView(home);
        taskMenu(home, R.id.menuItemFilterByTeam);
        Intent started = nextStarted();
        FilterByTeamActivity teams = launch(started);
        tick(teams, R.id.rvTeamFilter, "Downtown");
        teams.findViewById(R.id.btnApplyTeamFilter).performClick();
        returnResult(home, started, teams);

        // The Downtown team has id 11, and Home itself now holds the selection.
        assertEquals(11, (int) home.getSelectedTeam().getTeamId());
        assertNotNull(shown(tasks.findViewById(R.id.flFilters), "Downtown"));
        // Reloading for Downtown gives the same counts as the whole day.
        waitFor(() -> counts(tasks).equals("1/2/2"));
    }

    @Test
    public void teamFilterOfflineShowsTheConnectionDialogAndReturnsNothing() throws Exception {
        HomeActivity home = startLoggedIn();
        taskMenu(home, R.id.menuItemFilterByTeam);
        FilterByTeamActivity teams = launch(nextStarted());
        tick(teams, R.id.rvTeamFilter, "Downtown");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        teams.findViewById(R.id.btnApplyTeamFilter).performClick();

        // Without a connection the team screen stays open and shows the connectivity dialog
        // instead of returning.
        assertFalse(teams.isFinishing());
        assertNotNull(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.getString(R.string.internet_connectivity_issue_text)));
        // Home's team stays at id 0, as at start.
        assertEquals(0, (int) home.getSelectedTeam().getTeamId());
    }

    @Test
    public void merchantChoiceReloadsHomeWithThatMerchantsTasks() throws Exception {
        HomeActivity home = startLoggedIn();
        View tasks = tasksView(home);
        home.findViewById(R.id.llmerchant).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choices.getListView();
        // Item 0 is Admin and item 1 is the seeded merchant.
        assertEquals(home.getString(R.string.admin), list.getAdapter().getItem(0));
        assertEquals("Corner Bakery", list.getAdapter().getItem(1));
        // Picks the merchant at position 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Only 402 belongs to the merchant.
        waitFor(() -> counts(tasks).equals("0/1/0"));

        home.findViewById(R.id.llmerchant).performClick();
        // Waits for a dialog other than the first one, since the closed first dialog can still be
        // the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != choices && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView again = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing Admin brings back all of the day's tasks.
        again.performItemClick(again.getChildAt(0), 0, 0);
        waitFor(() -> counts(tasks).equals("1/2/2"));
    }

    @Test
    public void exportedTasksMessageShowsInHome() throws Exception {
        HomeActivity home = startLoggedIn();
        taskMenu(home, R.id.ll_export_task);
        Intent started = nextStarted();
        ExportTaskActivity export = launch(started);
        export.findViewById(R.id.export_task_btn_export).performClick();
        waitFor(export::isFinishing);
        returnResult(home, started, export);

        // The message ends with the exported file's path.
        String message = shownMessage(home);
        assertNotNull(message);
        assertTrue(message, message.startsWith("Tasks exported to "));
        // Everything after the fixed prefix is the file path; the file is read as UTF-8 to find
        // "ORD-401".
        java.io.File file = new java.io.File(message.substring("Tasks exported to ".length()));
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("ORD-401"));
    }

    @Test
    public void exportEndingBeforeItsStartIsRefused() throws Exception {
        HomeActivity home = startLoggedIn();
        taskMenu(home, R.id.ll_export_task);
        ExportTaskActivity export = launch(nextStarted());
        export.findViewById(R.id.export_task_tv_start_date).performClick();
        // Moves the start date to tomorrow and leaves the end date unchanged.
        pickTomorrow(datePicker());
        export.findViewById(R.id.export_task_btn_export).performClick();
        settle();

        // The export is refused: the screen stays open and shows the message.
        assertFalse(export.isFinishing());
        assertEquals("The end date cannot be before the start date", shownMessage(export));
    }

    @Test
    public void counterOpensItsTasksWithTheStatusChip() throws Exception {
        HomeActivity home = startLoggedIn();
        // The day's counters show, counted from the tasks just loaded (today: 6, 0, 1, 2 and 3).
        assertTrue(home.findViewById(R.id.frag_dashboard_rl_unassigned).isShown());
        // Seven counters in display order: unassigned, pending, ongoing, successful and canceled,
        // then on-time and delayed.
        int[] ids = {R.id.frag_dashboard_tv_unassigned_count, R.id.frag_dashboard_tv_pending_count,
                R.id.frag_dashboard_tv_ongoing_count, R.id.frag_dashboard_tv_successful_count,
                R.id.frag_dashboard_tv_canceled_count, R.id.frag_dashboard_tv_ontime_count, R.id.frag_dashboard_tv_delayed_count};
        int[] shownCounts = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shownCounts[i] = Integer.parseInt(((TextView) home.findViewById(ids[i])).getText().toString());
        }
        // Unassigned, pending, ongoing and successful each show 1, and canceled shows 0.
        assertEquals("1 1 1 1 0", shownCounts[0] + " " + shownCounts[1] + " " + shownCounts[2] + " " + shownCounts[3] + " " + shownCounts[4]);
        // Only the sum of the last two is fixed, since each open task falls in one of them.
        assertEquals("the open tasks are on time or delayed", 4, shownCounts[5] + shownCounts[6]);
        home.findViewById(R.id.frag_dashboard_rl_unassigned).performClick();
        Intent started = nextStarted();
        // The counter passes its status code to the task list under selected_filter_first; -1
        // would mean the extra was missing.
        assertEquals(JobStatusLabel.UNASSIGNED.code, started.getIntExtra("selected_filter_first", -1));
        AllTasksActivity all = launch(started);
        View tasks = tasksView(all);
        // The list opens filtered to the one unassigned task.
        assertEquals("1/0/0", counts(tasks));

        // A task opened from the list and changed there (311) reloads the list, now with its status chip.
        View row = shown(tasks, "Two boxes of stationery");
        // Climbs from the title to the row container, the view that takes the click.
        while (row.getId() != R.id.rlTaskPointParent) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent details = nextStarted();
        // Delivers RESULT_OK for the task screen, as if the task had been changed there.
        Shadows.shadowOf(all).receiveResult(details, Activity.RESULT_OK, new Intent());
        waitFor(() -> shown(tasks.findViewById(R.id.flFilters), home.getString(R.string.unassigned_text)) != null);
        assertEquals("1/0/0", counts(tasks));
        // The list passes RESULT_OK on to its own caller.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(all).getResultCode());

        // Removing the status chip shows the whole day again.
        shown(tasks.findViewById(R.id.flFilters), home.getString(R.string.unassigned_text)).performClick();
        assertEquals("1/2/2", counts(tasks));
    }
}
