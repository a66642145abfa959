/*
 * Exercises sign-up from the splash link through to Home, with the stub server's caller country
 * deciding what follows: by default sign-up leads to AddCardActivity, while a caller placed in US
 * gets SignupSuccessActivity and a token login. openSignUp, clickLink and the fill overloads put
 * the form in a known state; fill with leaveEmail true moves focus off the email field and waits
 * for the email check's progress bar to hide, so the already-exists result is in before the next
 * step. Tests that move the caller restore it to IN in finally, so later tests see the default
 * again.
 */
package com.lordato.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.AddCardActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.SignUpActivity;
import com.lordato.activities.SignupSuccessActivity;
import com.lordato.activities.SplashActivity;
import com.lordato.activities.WebViewActivity;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, its success screen's token login, and the onboarding dialog of a new account. */
public class SignUpTest extends AppTestBase {

    /** The splash's "Sign up" link and the sign-up screen it opens. */
    private static SignUpActivity openSignUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The Sign up link is a span in a text view, not a view of its own, so it is clicked
        // through clickLink.
        clickLink(splash.findViewById(R.id.tvSignUp), splash.getString(R.string.Sign_up));
        return launch(nextStarted());
    }

    /**
     * The label's offset in the plain text picks the span range and the first ClickableSpan found
     * there is clicked; if the label is absent no span may be found and indexing the first element
     * throws.
     */
    private static void clickLink(TextView view, String label) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(label);
        text.getSpans(start, start + label.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** Fills the form, the email last; leaving its field (focus to the password) runs the already-exists check. */
    private static void fill(SignUpActivity signUp, String name, String email, boolean leaveEmail) {
        ((EditText) signUp.findViewById(R.id.signup_et_enter_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.signUp_et_password)).setText("Secret@123");
        ((EditText) signUp.findViewById(R.id.metPhone)).setText("7700900123");
        ((CheckBox) signUp.findViewById(R.id.cbsignupTndC)).setChecked(true);
        // Focus is put on the email field before its text is set, so moving focus to the password
        // afterwards is a focus loss that starts the already-exists check; pbEmail becoming GONE
        // marks that check finished.
        EditText emailField = signUp.findViewById(R.id.signup_et_email);
        emailField.requestFocus();
        emailField.setText(email);
        if (leaveEmail) {
            signUp.findViewById(R.id.signUp_et_password).requestFocus();
            waitFor(() -> signUp.findViewById(R.id.pbEmail).getVisibility() == View.GONE);
        }
    }

    private static void fill(SignUpActivity signUp, String name, String email) {
        // Most tests want the email check run, so this overload always leaves the field.
        fill(signUp, name, email, true);
    }

    /** Signs up from the splash, skips the card and returns the Home screen that follows. */
    private static HomeActivity signUpIntoHome(String email) {
        // Each step launches the intent the previous one started, since Robolectric only records
        // it; the final wait is for the onboarding dialog Home shows to a new account.
        SignUpActivity signUp = openSignUp();
        fill(signUp, "Nina New", email);
        click(signUp.findViewById(R.id.btnSignUp));
        AddCardActivity card = launch(nextStarted());
        card.findViewById(R.id.add_card_btn_skip).performClick();
        HomeActivity home = launch(nextStarted());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return home;
    }

    @Test
    public void signUpStoresTheAccountAndAsksForACardThatMayBeSkipped() throws Exception {
        SignUpActivity signUp = openSignUp();
        fill(signUp, " Nina New", "nina@example.com");
        // Picking GB sets the shown code to +44, and the server later stores it both as the
        // country code and as the prefix of the phone.
        click(signUp.findViewById(R.id.rlCountryCode));
        pickCountry(signUp, "COUNTRY_PICKER", "GB");
        assertEquals("+44", ((TextView) signUp.findViewById(R.id.tvCountryCode)).getText().toString());

        click(signUp.findViewById(R.id.btnSignUp));

        Intent next = nextStarted();
        assertTrue(starts(next, AddCardActivity.class));
        assertTrue(next.getBooleanExtra("skip_card_option", false));
        // A password login returns the stored account, so the checks below read what the server
        // saved, not what the form showed.
        JsonObject account = post("manager_login", "email", "nina@example.com", "password", "Secret@123").getAsJsonObject("data");
        assertEquals("the typed name is trimmed before it is split", "Nina", account.get("first_name").getAsString());
        assertEquals("New", account.get("last_name").getAsString());
        assertEquals("+44", account.get("country_phone_code").getAsString());
        assertEquals("+447700900123", account.get("phone").getAsString());
    }

    @Test
    public void takenEmailIsFlaggedWhenTheFieldIsLeftAndBlocksTheSignUp() {
        SignUpActivity signUp = openSignUp();
        fill(signUp, "Maria Again", "manager@example.com");
        EditText email = signUp.findViewById(R.id.signup_et_email);
        // The error shown on leaving the field carries the server's text; after the click it is
        // the app's own email_alreay_exist string and nothing is started, so the button refuses on
        // the earlier check's result.
        assertEquals("This email is already registered", String.valueOf(email.getError()));

        click(signUp.findViewById(R.id.btnSignUp));

        assertEquals(signUp.getString(R.string.email_alreay_exist), String.valueOf(email.getError()));
        settle();
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void takenEmailLeftInItsFieldIsRefusedByTheServerAndTheFormStaysUsable() {
        SignUpActivity signUp = openSignUp();
        // Without leaving the field the check never runs, so the taken email reaches the sign-up
        // call and the server's refusal appears as a message while the form stays usable.
        fill(signUp, "Maria Again", "manager@example.com", false);

        click(signUp.findViewById(R.id.btnSignUp));

        waitFor(() -> shownMessage(signUp) != null);
        assertEquals("This email is already registered", shownMessage(signUp));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void emptyNameIsRefusedFirst() {
        SignUpActivity signUp = openSignUp();
        // The name is checked before the other fields, which are all filled and valid here.
        fill(signUp, "", "nobody.yet@example.com");

        click(signUp.findViewById(R.id.btnSignUp));

        EditText name = signUp.findViewById(R.id.signup_et_enter_name);
        assertEquals(signUp.getString(R.string.empty_name_string_message), String.valueOf(name.getError()));
        settle();
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void termsLinkOpensThePageInTheApp() {
        SignUpActivity signUp = openSignUp();

        // The terms link opens an in-app WebViewActivity, checked by its heading and the URL the
        // web view last loaded.
        clickLink(signUp.findViewById(R.id.signup_tv_terms_and_conditions), signUp.getString(R.string.terms));

        WebViewActivity page = launch(nextStarted());
        assertEquals(signUp.getString(R.string.terms_of_service),
                ((TextView) page.findViewById(R.id.header_common_tv_heading)).getText().toString());
        assertEquals("https://company.example/terms-of-service/", shadowOf((android.webkit.WebView)
                page.findViewById(R.id.web_view_wv_page)).getLastLoadedUrl());
    }

    @Test
    public void signUpWhereNoCardIsAskedLogsInWithItsTokenIntoHome() {
        // Placing the caller in US makes sign-up lead to the success screen instead of the card
        // screen.
        server.store().placeCaller("127.0.0.1", "US");
        try {
            SignUpActivity signUp = openSignUp();
            fill(signUp, "Uma States", "uma@example.com");
            click(signUp.findViewById(R.id.btnSignUp));

            SignupSuccessActivity success = launch(nextStarted());
            // The token sign-up stored is kept to show the success screen's login leaves it
            // unchanged.
            String token = AppSettings.getAccessToken(signUp);
            // The steps show in turn: each tick and the next step's label only once the step before is done.
            waitFor(() -> success.findViewById(R.id.ivSignUpSuccess).isShown());
            assertTrue(success.findViewById(R.id.tvSettingLandingPage).isShown());
            assertFalse(success.findViewById(R.id.ivSettingLandingPage).isShown());
            assertFalse(success.findViewById(R.id.tvInitiating).isShown());
            waitFor(() -> success.findViewById(R.id.ivSettingLandingPage).isShown());
            assertTrue(success.findViewById(R.id.tvInitiating).isShown());
            assertFalse(success.findViewById(R.id.ivInitiating).isShown());

            // After the last step the success screen starts Home and finishes itself.
            assertTrue(starts(nextStarted(), HomeActivity.class));
            assertTrue(success.isFinishing());
            assertEquals(token, AppSettings.getAccessToken(success));
        } finally {
            server.store().placeCaller("127.0.0.1", "IN");
        }
    }

    @Test
    public void successScreenWhoseTokenLoginFailsGoesBackToTheStart() {
        server.store().placeCaller("127.0.0.1", "US");
        try {
            SignUpActivity signUp = openSignUp();
            fill(signUp, "Uma States", "uma@example.com");
            click(signUp.findViewById(R.id.btnSignUp));
            // The success screen's intent is taken while the server still answers; the address is
            // changed and the client reset only afterwards, so only the success screen's own login
            // fails.
            Intent next = nextStarted();
            // Nothing answers the success screen's token login.
            System.setProperty("manager.server.url", "http://127.0.0.1:1/");
            com.lordato.retrofit2.ApiClient.reset();

            SignupSuccessActivity success = launch(next);

            // A failed token login sends the user back to Splash and finishes the success screen.
            assertTrue(starts(nextStarted(), SplashActivity.class));
            assertTrue(success.isFinishing());
        } finally {
            server.store().placeCaller("127.0.0.1", "IN");
        }
    }

    @Test
    public void onboardingShowsTheSampleAgentAndSkipEndsIt() throws Exception {
        signUpIntoHome("olga@example.com");
        AlertDialog credentials = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(credentials).getMessage().toString();
        // (?s) lets .* cross line breaks, so the pattern finds a sample agent email followed later
        // by a password of the form Agent@ and digits anywhere in the message.
        assertTrue(message, message.matches("(?s).*agent\\d+@example.com.*Agent@\\d+"));

        // The negative button skips onboarding; the stored user data and the server must both show
        // setup_wizard_step 6 for the skip to count.
        credentials.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitFor(() -> AppSettings.getUserData(credentials.getContext()).getData().getSetupWizardStep() == 6);
        assertEquals(6, post("manager_login", "email", "olga@example.com", "password", "Secret@123")
                .getAsJsonObject("data").get("setup_wizard_step").getAsInt());
    }

    @Test
    public void onboardingResendSendsTheCredentialsAgain() {
        signUpIntoHome("rita@example.com");
        AlertDialog credentials = ShadowAlertDialog.getLatestAlertDialog();

        credentials.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // The dialogs are compared by identity, so the wait ends only when a new dialog has
        // replaced the credentials one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != credentials);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sent.getContext().getString(R.string.credentials_were_sent_via_sms_and_email),
                shadowOf(sent).getMessage().toString());
    }

    @Test
    public void onboardingContinueWalksThroughTheTutorialFromTheSampleAgents() {
        HomeActivity home = signUpIntoHome("cleo@example.com");

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click before the next check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.findViewById(R.id.rldummyAgentsPopup).isShown());
        // Continue shows the sample-agents popup with the pager moved to item 2.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.content_home_vp)).getCurrentItem());
        // Each tutorial step's Next button is clicked in order, with an idle after each so the
        // next step's button is in place.
        for (int id : new int[]{R.id.btnDummyAgentsNext, R.id.btnCreateTaskNext, R.id.btnMenuNext, R.id.btnSideMenuNext,
                R.id.btnCongratulationNext}) {
            home.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the last step is passed the walkthrough is hidden, and the stored wizard step
        // reaches 6 as with a skip.
        assertFalse(home.findViewById(R.id.rlWalkthrough).isShown());
        waitFor(() -> AppSettings.getUserData(home).getData().getSetupWizardStep() == 6);
    }
}
