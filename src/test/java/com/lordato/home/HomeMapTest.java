/*
 * Exercises the Map tab's filter toggles: each tap on a label must be saved to the user details
 * stored by the app, and a new start must show the saved states. mapTab selects the tab and
 * returns the map fragment's view. toggle clicks a label and waits on a stored flag, and user
 * reads the stored details afresh on every call.
 */
package com.lordato.home;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lordato.AppTestBase;
import com.lordato.activities.HomeActivity;
import com.lordato.prefs.AppSettings;
import com.lordato.settings.AgentDetailsMapFragment2;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home's Map tab: its filter toggles are stored through the server and come back at the next start. */
public class HomeMapTest extends AppTestBase {

    static View mapTab(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabHome)).getTabAt(1).select();
        settle();
        // Finds the map fragment by type among Home's fragments and returns that fragment's own
        // view.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgentDetailsMapFragment2) {
                return f.getView();
            }
        }
        // Fails the test if selecting tab 1 did not add the map fragment.
        throw new AssertionError("no map tab");
    }

    static boolean checked(View map, int id) {
        return ((CheckBox) map.findViewById(id)).isChecked();
    }

    /** Taps a toggle's label and waits until the stored user details hold the change. */
    static void toggle(View map, int labelId, java.util.function.BooleanSupplier stored) {
        // The label is clicked, not the checkbox; waiting on stored makes each toggle finish
        // before the next, so later checks read a settled state.
        map.findViewById(labelId).performClick();
        waitFor(stored);
    }

    static com.lordato.models.userdata.UserData user() {
        // Read fresh each time, so waitFor polls the current stored details.
        return AppSettings.getUserData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mapTogglesAreStoredAndReadBackAtTheNextStart() throws Exception {
        View map = mapTab(startLoggedIn());
        assertFalse(checked(map, R.id.cbShowDarkMap));
        // The account keeps completed tasks flagged (has_completed_tasks 1), which the map shows as "hide completed".
        assertTrue(checked(map, R.id.cbHideCompletedTasks));
        map.findViewById(R.id.tvMapFilter).performClick();
        // Tapping the filter header shows the panel that holds the toggles.
        assertEquals(View.VISIBLE, map.findViewById(R.id.llMapFilter).getVisibility());

        // Each supplier waits for the value its toggle should store: map theme 1, completed flag
        // 0, and 1 for the clustering and marker flags.
        toggle(map, R.id.tvShowDarkMap, () -> user().getData().getMapTheme() == 1);
        toggle(map, R.id.tvHideCompletedTasks, () -> user().getData().getHasCompletedTasks() == 0);
        toggle(map, R.id.tvShowTasksInClusters, () -> user().getData().getIsClusteringEnabled() == 1);
        toggle(map, R.id.tvHideBusyDriver, () -> user().getData().getUserExtras().getDashboardSettings().getHideBusyAgentMarker() == 1);
        toggle(map, R.id.tvHideOfflineDrivers, () -> user().getData().getUserExtras().getDashboardSettings().getHideInactiveAgentMarker() == 1);
        toggle(map, R.id.tvShowDriversInClusters, () -> user().getData().getUserExtras().getDashboardSettings().isAgentClustering() == 1);

        // A fresh start builds Home again from the stored details, so each box shows its toggled
        // state.
        View again = mapTab(startLoggedIn());
        assertTrue(checked(again, R.id.cbShowDarkMap));
        assertFalse(checked(again, R.id.cbHideCompletedTasks));
        assertTrue(checked(again, R.id.cbShowTasksInClusters));
        assertTrue(checked(again, R.id.cbHideBusyDriver));
        assertTrue(checked(again, R.id.cbHideOfflineDrivers));
        assertTrue(checked(again, R.id.cbShowDriversInClusters));
    }
}
