/*
 * Covers the password login, its field checks, the server picker, forgot password and token login
 * on restart, all against the stub server. openLogin, fill and tokenRefused are package-level
 * helpers that BillingTest and HomeAccountTest reuse, so changing them changes those tests too.
 * Each test opens Login from a fresh Splash through its Login button, acts through views, and
 * reads outcomes from the next started intent, the shown message, stored settings or a direct post
 * to the server.
 */
package com.lordato.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lordato.AppTestBase;
import com.lordato.activities.ForgetPasswordActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.LoginActivity;
import com.lordato.activities.SplashActivity;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiClient;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the server list, forgot password, and the login token logging in again. */
public class LoginTest extends AppTestBase {

    /** The splash without a stored login, its Login button, and the login screen it opens. */
    static LoginActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View button = splash.findViewById(R.id.splash_btn_login);
        // The splash does not show its Login button at once, so the helper waits until it is shown
        // before clicking.
        waitFor(button::isShown);
        button.performClick();
        return launch(nextStarted());
    }

    static void fill(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_et_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
    }

    /** Whether stubs/server now refuses the token (the app's code for an expired session). */
    static boolean tokenRefused(String token) {
        // post declares a checked exception, so any failure is rethrown as AssertionError and
        // callers that poll this helper need no throws clause.
        try {
            return post("manager_login_via_access_token", "access_token", token).get("status").getAsInt() == 101;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void emailAndPasswordLogInToHome() {
        LoginActivity login = openLogin();
        fill(login, "manager@example.com", "Manager@123");

        login.findViewById(R.id.login_btn_login).performClick();

        assertTrue(starts(nextStarted(), HomeActivity.class));
        // A successful login leaves a non-empty token in AppSettings, which the restart test
        // relies on.
        assertFalse(AppSettings.getAccessToken(login).isEmpty());
    }

    @Test
    public void doneKeyLogsInAndItsTokenLogsInAgainOnTheNextStart() {
        LoginActivity login = openLogin();
        fill(login, "manager@example.com", "Manager@123");

        ((EditText) login.findViewById(R.id.login_et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(starts(nextStarted(), HomeActivity.class));
        String token = AppSettings.getAccessToken(login);

        // A new splash with the stored token goes straight to Home, and the token is the same
        // string afterwards, so logging in by token does not replace it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(starts(nextStarted(), HomeActivity.class));
        assertEquals(token, AppSettings.getAccessToken(login));
    }

    @Test
    public void wrongPasswordIsRefusedByTheServer() {
        LoginActivity login = openLogin();
        fill(login, "manager@example.com", "Manager@124");

        login.findViewById(R.id.login_btn_login).performClick();

        // The refusal comes back asynchronously; by then the latest dialog is no longer showing,
        // nothing is started and no token is stored.
        waitFor(() -> shownMessage(login) != null);
        assertEquals("Invalid email or password", shownMessage(login));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppSettings.getAccessToken(login).isEmpty());
    }

    @Test
    public void badEmailThenEmptyPasswordAreRefusedBeforeAnyCall() {
        LoginActivity login = openLogin();
        EditText email = login.findViewById(R.id.login_et_email);
        EditText password = login.findViewById(R.id.login_et_password);
        // A bad email together with an empty password shows the check order: only the email is
        // flagged on the first click.
        fill(login, "manager@example", "");

        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals(login.getString(R.string.PleaseEnterValidEmail), String.valueOf(email.getError()));
        assertNull(password.getError());

        // With the email fixed, the second click moves on to flag the empty password.
        email.setText("manager@example.com");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals(login.getString(R.string.PleaseEnterPassword), String.valueOf(password.getError()));

        // After settling, no dialog was ever created and nothing started, so neither refusal sent
        // a request.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pickedServerTakesTheNextCall() {
        // This property gives the TEST entry an address where the call fails, which the
        // connectivity message below shows.
        System.setProperty("manager.server.url.TEST", "http://127.0.0.1:9/");
        try {
            LoginActivity login = openLogin();
            TextView server = login.findViewById(R.id.login_tv_server);
            fill(login, "manager@example.com", "Manager@123");

            server.performClick();
            // Item 2 of the list is TEST and item 3 is LIVE, as the label check after each pick
            // confirms.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals("TEST", server.getText().toString());
            login.findViewById(R.id.login_btn_login).performClick();
            waitFor(() -> shownMessage(login) != null);
            assertEquals(login.getString(R.string.internet_connectivity_issue_text), shownMessage(login));

            server.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
            assertEquals("LIVE", server.getText().toString());
            // After picking LIVE the very next login succeeds, so the pick takes effect on the
            // following call.
            login.findViewById(R.id.login_btn_login).performClick();
            assertTrue(starts(nextStarted(), HomeActivity.class));
        } finally {
            // The property is cleared and the client reset even when an assertion fails, so the
            // changed address does not carry into other tests.
            System.clearProperty("manager.server.url.TEST");
            ApiClient.reset();
        }
    }

    @Test
    public void forgotPasswordSendsTheLinkAndHandsTheEmailBack() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_tv_forget_password).performClick();
        // The intent is kept so it can be passed to receiveResult once the forgot screen finishes.
        Intent intent = nextStarted();
        ForgetPasswordActivity forget = launch(intent);
        ((EditText) forget.findViewById(R.id.forget_password_et_email)).setText("manager@example.com");

        forget.findViewById(R.id.forget_password_btn_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A link to reset your password has been sent to manager@example.com",
                shadowOf(sent).getMessage().toString());
        // Robolectric does not deliver results between activities by itself, so the result code
        // and intent the forgot screen set on finishing are handed to Login, which fills its email
        // field from them.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(forget::isFinishing);
        ShadowActivity result = shadowOf(forget);
        shadowOf(login).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        assertEquals("manager@example.com", ((EditText) login.findViewById(R.id.login_et_email)).getText().toString());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailIsRefused() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_et_email)).setText("nobody@example.com");
        login.findViewById(R.id.login_tv_forget_password).performClick();
        ForgetPasswordActivity forget = launch(nextStarted());
        assertEquals("nobody@example.com", ((EditText) forget.findViewById(R.id.forget_password_et_email)).getText().toString());

        forget.findViewById(R.id.forget_password_btn_submit).performClick();

        waitFor(() -> shownMessage(forget) != null);
        assertEquals("No account is registered with nobody@example.com", shownMessage(forget));
        // A refused email shows only the error message: no confirmation dialog appears and the
        // screen stays open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(forget.isFinishing());
    }
}
