/*
 * Checks the splash screen's three outcomes. With no stored token it shows its login and sign-up
 * buttons, and login opens LoginActivity. A valid token logs in through the server and moves to
 * Home. An unknown token is refused, the stored token is cleared and the splash screen restarts
 * itself.
 */
package com.lordato.activities;

import android.content.Intent;
import android.view.View;

import com.lordato.AppTestBase;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withoutStoredLoginShowsLoginAndOpensIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View buttons = splash.findViewById(R.id.splash_ll_buttons);
        // The buttons become visible only after a delay, so their visibility is polled.
        waitFor(() -> buttons.getVisibility() == View.VISIBLE);
        View login = splash.findViewById(R.id.splash_btn_login);
        assertTrue(login.isShown());
        assertTrue(splash.findViewById(R.id.tvSignUp).isShown());

        login.performClick();
        // The click starts the next activity right away, so the splash screen's own shadow already
        // holds it.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedTokenLogsInThroughTheServerAndMovesOn() throws Exception {
        String token = loginToken("manager@example.com", "Manager@123");
        AppSettings.setAccessToken(org.robolectric.RuntimeEnvironment.getApplication(), token);

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertTrue(starts(nextStarted(), HomeActivity.class));
    }

    @Test
    public void unknownStoredTokenIsRefusedAndTheStoredLoginCleared() {
        AppSettings.setAccessToken(org.robolectric.RuntimeEnvironment.getApplication(), "no-such-token");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The refused login restarts the splash screen instead of showing the buttons on the
        // current one.
        assertTrue(starts(nextStarted(), SplashActivity.class));
        assertTrue(splash.isFinishing());
        // The cleared token reads back as an empty string, not null.
        assertEquals("", AppSettings.getAccessToken(splash));
    }
}
