package com.lordato.settings;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.HomeActivity;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Opening a screen of Home's Settings sub-menu and reading what stubs/server then holds. */
abstract class SettingsTestBase extends AppTestBase {

    /** Opens the drawer, its Settings sub-menu and the item, and returns the view of the fragment it shows. */
    static View openSettings(HomeActivity home, int item, Class<? extends Fragment> screen) {
        home.findViewById(R.id.frag_dashboard_rl_menu).performClick();
        home.findViewById(R.id.tvSliderSettings).performClick();
        home.findViewById(item).performClick();
        waitFor(() -> screen.isInstance(shown(home)) && shown(home).getView() != null);
        return shown(home).getView();
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frag_container);
    }

    /** Pulls the screen down, as a user does to reload it. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Waits until what stubs/server holds passes the check. */
    static void waitForServer(Callable<Boolean> check) {
        waitFor(() -> {
            try {
                return check.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    static String token() {
        return AppSettings.getAccessToken(RuntimeEnvironment.getApplication());
    }

    /** The signed-in account as stubs/server now holds it. */
    static JsonObject account() throws Exception {
        return post("manager_login_via_access_token", "access_token", token()).getAsJsonObject("data");
    }

    static JsonObject extras() throws Exception {
        return post("manager/get_user_extras", "access_token", token()).getAsJsonObject("data");
    }

    /** The optional workflow step of the label in the account's current workflow. */
    static int step(String label) throws Exception {
        for (JsonElement e : post("get_user_layout_fields_manager", "access_token", token()).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonObject("fields").getAsJsonArray("app_optional_fields")) {
            if (e.getAsJsonObject().get("label").getAsString().equals(label)) {
                return e.getAsJsonObject().get("value").getAsInt();
            }
        }
        throw new AssertionError("no step " + label);
    }
}
