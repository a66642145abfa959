/*
 * Checks two account steps on the Home screen against the stub server: the terms dialog that must
 * be accepted before the dashboard pager gets its adapter, and the drawer logout that clears the
 * stored session and has the server refuse the old token. The first test starts from a stored
 * token through Splash, the second from startLoggedIn.
 */
package com.lordato.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.lordato.AppTestBase;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.SplashActivity;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms consent that Home asks for first and logging out from the drawer. */
public class HomeAccountTest extends AppTestBase {

    @Test
    public void termsMustBeAcceptedBeforeTheDashboardLoads() throws Exception {
        AppSettings.setAccessToken(RuntimeEnvironment.getApplication(), loginToken("consent@example.com", "Consent@123"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With a token stored, the splash starts Home, whose recorded intent is then launched by
        // the test.
        HomeActivity home = launch(nextStarted());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.agree_text), shadowOf(terms).getTitle().toString());
        ViewPager dashboard = home.findViewById(R.id.content_home_vp);
        // settle runs pending work first, so a null adapter means the dashboard waits for consent
        // and not merely for a response.
        settle();
        assertNull(dashboard.getAdapter());

        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> dashboard.getAdapter() != null);
        // The server now reports terms_and_conditions as 1, so acceptance was sent and not only
        // kept locally.
        assertEquals(1, post("manager_login", "email", "consent@example.com", "password", "Consent@123")
                .getAsJsonObject("data").get("terms_and_conditions").getAsInt());
    }

    @Test
    public void logoutFromTheDrawerEndsTheSessionAndReturnsToTheSplash() throws Exception {
        HomeActivity home = startLoggedIn();
        // The stored value carries a "Bearer " prefix; the server check is given the bare token.
        String token = AppSettings.getAccessToken(home).replace("Bearer ", "");

        home.findViewById(R.id.tvSliderLogout).performClick();

        Intent next = nextStarted();
        assertTrue(starts(next, SplashActivity.class));
        // The flag is tested with a bit mask because other flags may be set alongside it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertEquals("", AppSettings.getAccessToken(home));
        // User data is removed as well as the token, so nothing of the session is left stored.
        assertNull(AppSettings.getUserData(home));
        waitFor(() -> LoginTest.tokenRefused(token));
    }
}
