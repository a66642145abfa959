/*
 * Drives the app-update prompt from two entry points: the splash screen with a stored token and a
 * forced newer release, and a fresh login with an optional one. Release 2 is published on the test
 * server's store before any activity starts, so the app's version check already sees it. Each test
 * waits for the newest alert dialog, reads its buttons, presses one and then checks which intent
 * the app starts next.
 */
package com.lordato.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.lordato.AppTestBase;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.LoginActivity;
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

/** The app-update prompt when the store offers a newer version than the installed one. */
public class UpdatePromptTest extends AppTestBase {

    @Test
    public void forcedUpdateOffersOnlyUpdateWhichOpensTheStoreAndGoesNoFurther() throws Exception {
        // The second argument makes the release forced, and the test relies on that to find the
        // negative button hidden below.
        server.store().releaseApp(2, true);
        // A valid stored token sends the splash screen down its stored-login path, where the
        // prompt appears.
        AppSettings.setAccessToken(RuntimeEnvironment.getApplication(), loginToken("manager@example.com", "Manager@123"));
        org.robolectric.android.controller.ActivityController<SplashActivity> started = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = started.get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(prompt).getTitle().toString());
        assertEquals(splash.getString(R.string.update_text), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A forced update gives no way past the prompt, so its negative button is GONE rather than
        // just disabled.
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Update must open the store link as a plain ACTION_VIEW intent.
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://example.com/app", store.getDataString());
        settle();
        // No second activity was started after the store intent, so the app did not go on to Home
        // or Login while the update is pending.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Back from the store without updating: the prompt shows again.
        started.pause().resume();
        settle();
        // A different dialog object must be showing, so the prompt was built again on resume and
        // the old one was not simply left on screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void optionalUpdateAtLoginCanBeCancelledIntoHome() {
        // false makes the release optional, which gives the prompt a cancel button.
        server.store().releaseApp(2, false);
        LoginActivity login = LoginTest.openLogin();
        LoginTest.fill(login, "manager@example.com", "Manager@123");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.cancel_text), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Cancelling lets the login go on as if no update were offered, and the app lands on Home.
        assertTrue(starts(nextStarted(), HomeActivity.class));
    }
}
