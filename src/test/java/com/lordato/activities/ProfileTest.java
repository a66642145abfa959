/*
 * Drives the profile area reached from Home's drawer: viewing the account, editing the profile,
 * changing the password, editing settings with a company logo, and the settings screen started
 * directly. Each successful save ends in a message dialog that confirmDialog dismisses. Results
 * are then checked by logging in to the test server again through account, so assertions read what
 * the server stored, not what a screen shows. Refused saves are checked both on screen and by the
 * server's values staying the same.
 */
package com.lordato.activities;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile from the drawer, and the screens it opens: edit profile, change password and edit settings. */
public class ProfileTest extends AppTestBase {

    /**
     * Goes through the drawer the way a user would, and lets the profile's loading finish before
     * returning.
     */
    private static ProfileDetailsActivity openProfile() throws Exception {
        HomeActivity home = startLoggedIn();
        home.findViewById(R.id.tvSliderProfile).performClick();
        ProfileDetailsActivity profile = launch(nextStarted());
        settle();
        return profile;
    }

    /**
     * Works for EditText fields too, since EditText extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the app's message dialog and presses its button; returns the message. */
    private static String confirmDialog() {
        // The dialog already showing is captured first, so the wait can tell the save's new dialog
        // from an old one; without this an earlier dialog could be confirmed instead.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != shown);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null" instead of throwing.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button click posts, such as finishing the activity, before the
        // caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /**
     * Logs in again and returns the server's data object; the password is a parameter because the
     * password tests change it.
     */
    private static JsonObject account(String password) throws Exception {
        return post("manager_login", "email", "manager@example.com", "password", password).getAsJsonObject("data");
    }

    @Test
    public void profileFromTheDrawerShowsTheAccountAsTheServerHoldsIt() throws Exception {
        HomeActivity home = startLoggedIn();
        // Changed on the server after the login: the profile's token login brings it.
        post("edit_profile", "access_token", AppSettings.getAccessToken(home), "name", "Marie Manager",
                "email", "manager@example.com", "first_name", "Marie", "last_name", "Manager");
        home.findViewById(R.id.tvSliderProfile).performClick();
        ProfileDetailsActivity profile = launch(nextStarted());

        // The new name can only come from that server fetch, so it is used as the wait condition.
        waitFor(() -> text(profile, R.id.view_profile_tv_name).equals("Marie Manager"));

        assertEquals("manager@example.com", text(profile, R.id.view_profile_tv_email));
        assertEquals("United States", text(profile, R.id.view_profile_tv_country));
        assertEquals("1001", text(profile, R.id.view_profile_tv_user_id));
        assertEquals("English", text(profile, R.id.view_settings_tv_language));
    }

    @Test
    public void editedProfileIsSavedOnTheServer() throws Exception {
        ProfileDetailsActivity profile = openProfile();
        profile.findViewById(R.id.view_profile_btn_edit).performClick();
        EditProfileActivity edit = launch(nextStarted());
        // The form starts from the name the server holds.
        assertEquals(account("Manager@123").get("name").getAsString(), text(edit, R.id.edit_profile_et_name));
        assertEquals("+1", text(edit, R.id.edit_profile_et_country_Code));
        assertEquals("2125550100", text(edit, R.id.edit_profile_et_phone));

        type(edit, R.id.edit_profile_et_name, "Mia Manager");
        type(edit, R.id.edit_profile_et_company_name, "Example Couriers");
        // Tapping the country code field opens its picker, and GB is then chosen in that picker.
        click(edit.findViewById(R.id.edit_profile_et_country_Code));
        pickCountry(edit, "Country_Code_Picker", "GB");
        edit.findViewById(R.id.edit_profile_btn_save).performClick();

        assertEquals("Profile updated", confirmDialog());
        assertTrue(edit.isFinishing());
        JsonObject account = account("Manager@123");
        assertEquals("Mia Manager", account.get("name").getAsString());
        assertEquals("Example Couriers", account.get("company_name").getAsString());
        // Choosing GB replaces +1 with +44, and the phone is saved with the code in front: +44
        // followed by 2125550100.
        assertEquals("+442125550100", account.get("phone").getAsString());
        assertEquals("+44", account.get("country_phone_code").getAsString());
    }

    @Test
    public void profileWithoutANameIsNotSent() throws Exception {
        EditProfileActivity edit = launch(new Intent(startLoggedIn(), EditProfileActivity.class));
        // A lone space must count as an empty name.
        type(edit, R.id.edit_profile_et_name, " ");
        type(edit, R.id.edit_profile_et_company_name, "Nameless Ltd");
        edit.findViewById(R.id.edit_profile_btn_save).performClick();
        settle();

        assertEquals(edit.getString(R.string.PleaseEnterName),
                String.valueOf(((EditText) edit.findViewById(R.id.edit_profile_et_name)).getError()));
        // No dialog at all shows that no request was sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The company name typed on the same form must not reach the server either.
        assertNotEquals("Nameless Ltd", account("Manager@123").get("company_name").getAsString());
    }

    @Test
    public void changedPasswordStoresTheNewTokenAndLogsIn() throws Exception {
        ProfileDetailsActivity profile = openProfile();
        profile.findViewById(R.id.view_profile_btn_change_password).performClick();
        ChangePasswordActivity change = launch(nextStarted());
        // The token before the change is kept, so the test can show that a new one was stored.
        String before = AppSettings.getAccessToken(change);

        type(change, R.id.change_password_et_current_pass, "Manager@123");
        type(change, R.id.change_password_et_new_pass, "Changed@456");
        change.findViewById(R.id.change_password_btn_save).performClick();

        assertEquals("Password changed", confirmDialog());
        assertTrue(change.isFinishing());
        String token = AppSettings.getAccessToken(change);
        assertNotEquals(before, token);
        // The stored token is the server's new one: it changes the password back.
        assertEquals(200, post("change_password", "access_token", token, "old_password", "Changed@456",
                "new_password", "Manager@123").get("status").getAsInt());
    }

    @Test
    public void wrongCurrentPasswordIsRefusedByTheServer() throws Exception {
        ChangePasswordActivity change = launch(new Intent(startLoggedIn(), ChangePasswordActivity.class));
        String before = AppSettings.getAccessToken(change);

        type(change, R.id.change_password_et_current_pass, "Wrong@123");
        type(change, R.id.change_password_et_new_pass, "Changed@456");
        change.findViewById(R.id.change_password_btn_save).performClick();

        // The server's refusal text is shown to the user unchanged.
        waitFor(() -> shownMessage(change) != null);
        assertEquals("The current password is not correct", shownMessage(change));
        assertFalse(change.isFinishing());
        // A refused change leaves the stored token as it was.
        assertEquals(before, AppSettings.getAccessToken(change));
        // The old password still logs in, so the password was not changed.
        assertNotNull(account("Manager@123"));
    }

    @Test
    public void editedSettingsFromTheProfileAreSavedOnTheServer() throws Exception {
        ProfileDetailsActivity profile = openProfile();
        profile.findViewById(R.id.view_settings_btn_edit).performClick();
        EditSettingsActivity edit = launch(nextStarted());

        // Typed in lower case, it is stored as Courier, capitalised, according to the assertion
        // below.
        type(edit, R.id.edit_settings_et_agentText, "courier");
        edit.findViewById(R.id.edit_settings_et_distance_unit).performClick();
        // Item 0 of the distance-unit list is saved as MILE, according to the assertion below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        edit.findViewById(R.id.edit_settings_btn_save).performClick();

        // startsWith allows more text after the confirmation message.
        assertTrue(confirmDialog().startsWith("Settings updated"));
        assertTrue(edit.isFinishing());
        JsonObject account = account("Manager@123");
        assertEquals("Courier", account.get("call_fleet_as").getAsString());
        assertEquals("MILE", account.get("distance_in").getAsString());
    }

    @Test
    public void companyLogoIsRefusedWithoutAnImageAndUploadedOncePicked() throws Exception {
        EditSettingsActivity edit = launch(new Intent(startLoggedIn(), EditSettingsActivity.class));
        ((RadioButton) edit.findViewById(R.id.edit_settings_rb_company)).setChecked(true);
        edit.findViewById(R.id.edit_settings_btn_save).performClick();

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please select a company logo.", String.valueOf(shadowOf(refused).getMessage()));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's flag stays at 0 after the refusal.
        assertEquals(0, account("Manager@123").get("is_company_image_view").getAsInt());

        // Change image opens an AppCompat dialog, which is why ShadowDialog is used rather than
        // ShadowAlertDialog, and its negative button leads to the gallery.
        edit.findViewById(R.id.edit_settings_btn_change_image).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A real 40 by 40 PNG is encoded, so the app has valid image bytes to decode from the
        // picked URI.
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // The shadow content resolver serves these PNG bytes when the app opens the picked URI.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The picked URI is delivered as the data of a RESULT_OK gallery result.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        edit.findViewById(R.id.edit_settings_btn_save).performClick();

        assertTrue(confirmDialog().startsWith("Settings updated"));
        JsonObject account = account("Manager@123");
        // The server keeps the upload and returns an http URL for it.
        assertTrue(account.get("company_image").getAsString().startsWith("http"));
        assertEquals(1, account.get("is_company_image_view").getAsInt());
    }

    @Test
    public void settingsScreenOpensEditSettingsAndSupportMail() throws Exception {
        // Nothing in the app opens SettingsActivity; it is started here as the system would.
        SettingsActivity settings = launch(new Intent(startLoggedIn(), SettingsActivity.class));
        // Lets the screen's loading fill its fields before they are read.
        settle();
        assertEquals(account("Manager@123").get("call_fleet_as").getAsString(), text(settings, R.id.view_settings_tv_set_agent));

        settings.findViewById(R.id.view_settings_btn_edit).performClick();
        assertTrue(starts(nextStarted(), EditSettingsActivity.class));

        settings.findViewById(R.id.view_settings_btn_email_support).performClick();
        // Support mail goes through a chooser, so the actual ACTION_SEND intent is nested inside
        // it as EXTRA_INTENT.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject carries the account's user id, 1001 as the profile test shows, inside
        // brackets.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("[1001]"));
    }
}
