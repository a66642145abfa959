/*
 * Drives the add-card screen and the trial-expired notice against the stub server held by the test
 * base, checking both the screens the app starts and what the server stores afterwards. The three
 * card tests reach the card screen through logInToTheCardScreen, which chains LoginTest's
 * openLogin and fill helpers, so a change to the login flow affects each of them. Results are read
 * from started intents via nextStarted, from shown messages via shownMessage, and from server
 * state via post or the store's markPaid.
 */
package com.lordato.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lordato.AppTestBase;
import com.lordato.activities.AddCardActivity;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-card screen after a login without a card, and the trial-expired notice. */
public class BillingTest extends AppTestBase {

    /** Logs in with the seeded account of a country where a card is asked but may be skipped. */
    private static AddCardActivity logInToTheCardScreen() {
        LoginActivity login = LoginTest.openLogin();
        LoginTest.fill(login, "card@example.com", "Card@123");
        login.findViewById(R.id.login_btn_login).performClick();
        // The login must start the card screen directly, with skip_card_option true, before the
        // helper launches it; skipOpensHome depends on reaching the screen this way.
        Intent next = nextStarted();
        assertTrue(starts(next, AddCardActivity.class));
        assertTrue(next.getBooleanExtra("skip_card_option", false));
        return launch(next);
    }

    /**
     * Expiry and CVC are fixed, so the tests differ only by name and number; an empty number trips
     * the form check before any request.
     */
    private static void fillCard(AddCardActivity card, String name, String number) {
        ((EditText) card.findViewById(R.id.add_card_et_name)).setText(name);
        ((EditText) card.findViewById(R.id.add_card_et_number)).setText(number);
        ((EditText) card.findViewById(R.id.add_card_et_month)).setText("12");
        ((EditText) card.findViewById(R.id.add_card_et_year)).setText("2030");
        ((EditText) card.findViewById(R.id.add_card_et_cvc)).setText("123");
    }

    @Test
    public void cardGoesToTheBillingServiceWhichDeclinesIt() throws Exception {
        AddCardActivity card = logInToTheCardScreen();
        fillCard(card, "Cara Newman", "4242424242424242");

        card.findViewById(R.id.add_card_btn_save).performClick();

        // The decline arrives asynchronously, so the test polls until a message shows and only
        // then compares its text.
        waitFor(() -> shownMessage(card) != null);
        assertEquals("Your card was declined", shownMessage(card));
        // A declined card keeps the user here: the activity does not finish and no next screen is
        // started.
        assertFalse(card.isFinishing());
        assertNull(shadowOf(card).getNextStartedActivity());
        // A fresh password login still reports show_card_popup as true, so the declined card was
        // not recorded for the account.
        assertTrue(post("manager_login", "email", "card@example.com", "password", "Card@123").getAsJsonObject("data")
                .getAsJsonObject("billing_popup").get("show_card_popup").getAsBoolean());
    }

    @Test
    public void emptyCardNumberIsRefusedBeforeAnyCall() {
        AddCardActivity card = logInToTheCardScreen();
        fillCard(card, "Cara Newman", "");

        card.findViewById(R.id.add_card_btn_save).performClick();

        // The error is set during the click itself, so it is read without waiting.
        assertEquals("Please enter the card number",
                String.valueOf(((EditText) card.findViewById(R.id.add_card_et_number)).getError()));
        // settle lets queued work run first, so a null message afterwards means no request was
        // answered.
        settle();
        assertNull(shownMessage(card));
    }

    @Test
    public void skipOpensHome() {
        AddCardActivity card = logInToTheCardScreen();

        card.findViewById(R.id.add_card_btn_skip).performClick();

        assertTrue(starts(nextStarted(), HomeActivity.class));
        assertTrue(card.isFinishing());
    }

    @Test
    public void trialExpiredNoticeLogsOutUntilTheBillingServiceHasThePayment() throws Exception {
        // The token is fetched and stored before the splash is built, so the splash takes its
        // stored-login path instead of offering the Login button.
        String token = loginToken("expired@example.com", "Expired@123");
        AppSettings.setAccessToken(RuntimeEnvironment.getApplication(), token);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.admin_trail_period_expired), shadowOf(notice).getMessage().toString());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the notice restarts the splash and empties the stored token; the server is
        // then polled until it too refuses the old token.
        assertTrue(starts(nextStarted(), SplashActivity.class));
        assertEquals("", AppSettings.getAccessToken(splash));
        waitFor(() -> LoginTest.tokenRefused(token));

        // Once the store marks the account paid, the same password login reaches Home.
        server.store().markPaid("expired@example.com");
        LoginActivity login = LoginTest.openLogin();
        LoginTest.fill(login, "expired@example.com", "Expired@123");
        login.findViewById(R.id.login_btn_login).performClick();
        assertTrue(starts(nextStarted(), HomeActivity.class));
    }
}
