/*
 * Drives the Agents screens under Robolectric and checks the app's server through `post`. The UI
 * helpers find the `AgentsListFragment` in a host activity. They then reach one of its three
 * status pages in the `ViewPager` and lay that page's `RecyclerView` out at a fixed large size, so
 * rows can be found by name. `agentNamed` reads today's fleet from the server with the logged-in
 * session's token, which lets a test check what an action stored. Results of started activities
 * are handed back by hand with `receiveResult`, using the same intent the caller started them
 * with.
 */
package com.lordato.agents;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.AddAgentActivity;
import com.lordato.activities.AllAgentsActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.MerchantDetailsActivity;
import com.lordato.prefs.AppSettings;
import com.lordato.settings.AgentsListFragment;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's Agents tab, adding an agent, and the all-agents screen. */
public class AgentsTest extends AppTestBase {

    /** Selects Home's Agents tab and returns the agents list it shows. */
    static View agentsTab(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabHome)).getTabAt(2).select();
        // Settling after the tab switch lets it take effect before the host's fragments are
        // searched.
        settle();
        return agentsList(home);
    }

    /**
     * Searches only the host's top-level support fragments, so it works for both `HomeActivity`
     * and `AllAgentsActivity`. It returns the first `AgentsListFragment`'s view and fails the test
     * instead of returning null when there is none.
     */
    static View agentsList(FragmentActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgentsListFragment) {
                return f.getView();
            }
        }
        // Throwing `AssertionError` stops the test at once instead of handing a null view to later
        // `findViewById` calls.
        throw new AssertionError("no agents list");
    }

    /** The agent's row on a status page (0 online, 1 busy, 2 offline), once it shows. */
    static View row(View agents, int page, String name) {
        // A one-element array lets the lambda hand out the row it found, since a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        // Checking `page()` first matters because it returns null until the pager's pages exist,
        // and `rowOf` would fail on a null list. The row is stored as a side effect, so the caller
        // gets the very row that ended the wait.
        waitFor(() -> page(agents, page) != null && (found[0] = rowOf(page(agents, page), name)) != null);
        return found[0];
    }

    /** The list of a status page, or null while the pages are not made yet. */
    static RecyclerView page(View agents, int page) {
        // The pager is looked up fresh on each call, so repeated calls from the wait in `row` see
        // the adapter once it is set.
        ViewPager pager = agents.findViewById(R.id.activity_all_agents_vp_agents);
        // No adapter means the status pages have not been made yet, which callers treat as "not
        // ready".
        if (pager.getAdapter() == null) {
            return null;
        }
        // A page fragment has no view until it is created, and that case also returns null so
        // `row` keeps waiting.
        View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
        return view == null ? null : view.findViewById(R.id.rvAgentImage);
    }

    /** The row showing the name, with the list laid out tall enough for all its rows. */
    static View rowOf(RecyclerView list, String name) {
        // Measuring exactly 1000×4000 and laying out makes `RecyclerView` bind rows beyond the
        // small test window. Only rows that fit in 4000 pixels become children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvName = list.getChildAt(i).findViewById(R.id.agent_item_tv_name);
            // `contentEquals` compares the whole `CharSequence`, so a name must match exactly, not
            // as a part.
            if (name.contentEquals(tvName.getText())) {
                return list.getChildAt(i);
            }
        }
        // Null when the row is not laid out or was filtered away. `row`'s wait relies on this, and
        // so does the search assertion that a row has gone.
        return null;
    }

    /**
     * Returns the counter's text as shown, such as "1", so the tests compare strings, not numbers.
     */
    static String count(View agents, int id) {
        return ((TextView) agents.findViewById(id)).getText().toString();
    }

    static String token() {
        // Reads the token the app saved at login, so it is valid only after `startLoggedIn`.
        return AppSettings.getAccessToken(RuntimeEnvironment.getApplication());
    }

    /** The agent of that username as the server lists it on today's dashboard, or null. */
    static JsonObject agentNamed(String username) throws Exception {
        // Asks for the dashboard of today's date in ISO form, the same day the Home screen shows.
        JsonArray fleet = post("get_task_view_and_fleet_details_manager", "access_token", token(),
                "date", LocalDate.now().toString()).getAsJsonObject("data").getAsJsonArray("fleet");
        for (JsonElement a : fleet) {
            // Usernames are compared exactly, and the first match is returned.
            if (a.getAsJsonObject().get("username").getAsString().equals(username)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void countersSwitchStatusTabsAndTheCallIconDials() throws Exception {
        // The seeded data is expected to put one agent in each status, so every counter reads "1".
        View agents = agentsTab(startLoggedIn());
        assertEquals("1", count(agents, R.id.activity_all_agents_tv_online_count));
        assertEquals("1", count(agents, R.id.activity_all_agents_tv_busy_count));
        assertEquals("1", count(agents, R.id.activity_all_agents_tv_offline_count));

        // Tapping a counter selects its status page: busy is page 1 and offline is page 2,
        // matching the indexes `row` takes.
        agents.findViewById(R.id.activity_all_agents_ll_busy).performClick();
        assertEquals(1, ((ViewPager) agents.findViewById(R.id.activity_all_agents_vp_agents)).getCurrentItem());
        row(agents, 1, "Alex Rider");
        agents.findViewById(R.id.activity_all_agents_ll_offline).performClick();
        assertEquals(2, ((ViewPager) agents.findViewById(R.id.activity_all_agents_vp_agents)).getCurrentItem());

        // The call cell of an offline agent's row is expected to start a dial intent, not a call,
        // carrying the agent's number.
        row(agents, 2, "Carl Stone").findViewById(R.id.agent_item_rl_call).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is read from the scheme-specific part of the dial URI, with its leading plus
        // kept.
        assertEquals("+12125550113", dial.getData().getSchemeSpecificPart());
    }

    /** Fills the add-agent form with what the server needs; the caller changes a field to test it. */
    static void fill(AddAgentActivity add, String username) {
        ((EditText) add.findViewById(R.id.add_agent_et_user_name)).setText(username);
        ((EditText) add.findViewById(R.id.add_agent_et_first_name)).setText("Nina");
        ((EditText) add.findViewById(R.id.add_agent_et_last_name)).setText("Park");
        ((EditText) add.findViewById(R.id.add_agent_et_phone)).setText("2125550177");
        // Tapping the teams field opens a list dialog, and clicking item 0 picks its first team,
        // which the add test then expects to read "Downtown".
        add.findViewById(R.id.add_agent_et_teams).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    static Intent openAddAgent(HomeActivity home) {
        agentsTab(home);
        // The add button is looked up on Home after the Agents tab is selected.
        home.findViewById(R.id.frag_dashboard_add_agent).performClick();
        Intent intent = nextStarted();
        // The add screen must receive the "agentResponse" extra. Tests launch it from this same
        // intent, so it gets exactly what Home sent.
        assertTrue(intent.hasExtra("agentResponse"));
        return intent;
    }

    @Test
    public void addedAgentWithPhotoShowsInTheList() throws Exception {
        HomeActivity home = startLoggedIn();
        Intent addIntent = openAddAgent(home);
        AddAgentActivity add = launch(addIntent);
        fill(add, "nina");
        assertEquals("Downtown", ((EditText) add.findViewById(R.id.add_agent_et_teams)).getText().toString());
        // Tapping the photo cell shows a choice dialog. Its positive button is expected to start
        // the camera intent that `nextStarted` returns.
        add.findViewById(R.id.add_agent_ll_image).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent camera = nextStarted();
        // The camera's reply is faked with an 8×8 bitmap under the "data" extra, the key in which
        // a camera thumbnail intent returns its picture.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        click(add.findViewById(R.id.add_agent_btn_add_agent));
        // The form is sent over the network, so the test waits until the add screen finishes.
        waitFor(add::isFinishing);
        // The add screen's result code and data go back to Home against the intent that started
        // it, as the platform would deliver them.
        shadowOf(home).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> shownMessage(home) != null);
        assertEquals("Agent Nina Park added", shownMessage(home));

        JsonObject agent = agentNamed("nina");
        assertEquals("Nina Park", agent.get("fleet_name").getAsString());
        // The ten digits typed in `fill` come back from the server with a "+1" prefix.
        assertEquals("+12125550177", agent.get("phone").getAsString());
        // A stored photo URL containing "/uploads/" shows that the camera bitmap was uploaded with
        // the form.
        assertTrue(agent.get("fleet_thumb_image").getAsString().contains("/uploads/"));
        // A newly added agent is expected on the offline page, index 2.
        row(agentsList(home), 2, "Nina Park");

        // Added without an email, she doesn't stop Home's search from matching the others by theirs.
        ((android.widget.SearchView) home.findViewById(R.id.search_bar)).setQuery("bea@example", false);
        // Waiting for a match on the online page makes sure the search filter has run before the
        // next assertion.
        row(agentsList(home), 0, "Bea Walker");
        // With the query applied, the new agent's row must be gone from the offline page even
        // though she has no email to compare.
        assertNull(rowOf(page(agentsList(home), 2), "Nina Park"));
    }

    @Test
    public void emptyFirstNameIsRefusedBeforeAnyRequest() throws Exception {
        AddAgentActivity add = launch(openAddAgent(startLoggedIn()));
        fill(add, "nobody");
        EditText firstName = add.findViewById(R.id.add_agent_et_first_name);
        // Two spaces count as an empty first name, so trimming is part of the rule being tested.
        firstName.setText("  ");
        add.findViewById(R.id.add_agent_btn_add_agent).performClick();
        settle();
        // The refusal is shown as an error on the field itself, and the screen stays open.
        assertNotNull(firstName.getError());
        assertFalse(add.isFinishing());
        // No agent with that username reached the server, which proves the form was stopped before
        // any request.
        assertNull(agentNamed("nobody"));
    }

    @Test
    public void takenUsernameShowsTheServersMessage() throws Exception {
        AddAgentActivity add = launch(openAddAgent(startLoggedIn()));
        fill(add, "alex");
        add.findViewById(R.id.add_agent_btn_add_agent).performClick();
        // The server's refusal arrives asynchronously, so the test waits for a message before
        // comparing its text.
        waitFor(() -> shownMessage(add) != null);
        assertEquals("The username alex is already taken", shownMessage(add));
        // A refused add leaves the form open, so the user can change the username.
        assertFalse(add.isFinishing());
    }

    /** A row whose agent has no photo shows the placeholder, not the photo that its view showed before. */
    @Test
    public void aRowWithoutAPhotoShowsThePlaceholder() throws Exception {
        View row = row(agentsTab(startLoggedIn()), 2, "Carl Stone");
        RecyclerView list = (RecyclerView) row.getParent();
        android.widget.ImageView photo = row.findViewById(R.id.agent_item_iv_image);
        // Putting a bitmap into the photo view stands for a recycled row that showed another
        // agent's photo.
        photo.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Rebinding the same holder at its own position runs the adapter's bind on a view that
        // already shows a photo.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), list.getChildAdapterPosition(row));
        // The drawable must come from the placeholder resource, so bind has to reset the image
        // when the agent has no photo.
        assertEquals(R.drawable.ic_agent_placeholder, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeCounterOpensAllAgentsWithSearch() throws Exception {
        HomeActivity home = startLoggedIn();
        home.findViewById(R.id.frag_dashboard_rl_all_agents).performClick();
        Intent intent = nextStarted();
        // Home must pass the chosen day as "selected_date" to the all-agents screen.
        assertNotNull(intent.getStringExtra("selected_date"));
        AllAgentsActivity all = launch(intent);
        View agents = agentsList(all);
        assertEquals("1", count(agents, R.id.activity_all_agents_tv_online_count));
        row(agents, 0, "Bea Walker");

        ((EditText) all.findViewById(R.id.all_agents_host_et_search)).setText("carl");
        assertEquals("0", count(agents, R.id.activity_all_agents_tv_online_count));
        assertEquals("1", count(agents, R.id.activity_all_agents_tv_offline_count));
        // After filtering, the pager is expected to show the offline page, where the one match is.
        assertEquals(2, ((ViewPager) agents.findViewById(R.id.activity_all_agents_vp_agents)).getCurrentItem());

        all.onBackPressed();
        comeBackTo(home);
        // "1/2/2" is the day's task counts as the Home tasks test reads them. They must be the
        // same after the agents search, so that search does not filter Home's tasks.
        assertEquals("the day's tasks outlast the agents' search", "1/2/2",
                com.lordato.home.HomeTasksTest.counts(com.lordato.home.HomeTasksTest.tasksView(home)));
    }

    @Test
    public void merchantsViewAgentsListsOnlyThatMerchantsAgents() throws Exception {
        HomeActivity home = startLoggedIn();
        // As the merchant list's row opens it.
        MerchantDetailsActivity details = launch(new Intent(home, MerchantDetailsActivity.class)
                .putExtra("username", "Corner Bakery").putExtra("merchantid", "3001"));
        // The view-agents button is waited on until visible, since the details screen shows it
        // only after it is ready.
        waitFor(() -> details.findViewById(R.id.merchant_details_btn_view_agents).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.merchant_details_btn_view_agents).performClick();
        AllAgentsActivity all = launch(nextStarted());
        View agents = agentsList(all);
        // The merchant's agent list is expected to hold only the busy agent, so the other two
        // counters read "0".
        row(agents, 1, "Alex Rider");
        assertEquals("0", count(agents, R.id.activity_all_agents_tv_online_count));
        assertEquals("0", count(agents, R.id.activity_all_agents_tv_offline_count));
    }
}
