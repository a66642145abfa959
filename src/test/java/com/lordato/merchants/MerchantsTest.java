/*
 * Drives the merchant screens reached from Home's drawer under Robolectric. Each screen is
 * launched from the intent the previous screen started, and results are handed back by hand.
 * Results are checked in the views and also in the server's stored data through direct posts.
 * openMerchants must run first in every test: it sets home, listIntent and list, which row,
 * openDetails, openAdd and returnToList all read. openDetails records detailsIntent so that a
 * finished details screen's result can be delivered back to the list. Server checks find a
 * merchant by email in the list endpoint, with 0 meaning not found, and then fetch its full record
 * by id.
 */
package com.lordato.merchants;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.AddMerchantActivity;
import com.lordato.activities.AllAgentsActivity;
import com.lordato.activities.AllMerchantActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.MerchantDetailsActivity;
import com.lordato.prefs.DashboardCache;
import com.lordato.utility.placeapi.PlaceSearchActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant screens from Home's drawer: list and search, report, add, edit, block, delete and agents. */
public class MerchantsTest extends AppTestBase {

    /**
     * Set by openMerchants; the filter test taps Home's merchant filter on it and hands it the
     * list's result.
     */
    private HomeActivity home;
    /**
     * The intent that opened the list, kept so the list's result can be delivered to Home as the
     * answer to it.
     */
    private Intent listIntent;
    /**
     * The current list screen; returnToList may replace it with a new instance, so helpers read
     * this field again instead of keeping old rows.
     */
    private AllMerchantActivity list;
    /**
     * Set by openDetails, so a details screen's result can be handed to the list as the answer to
     * this intent.
     */
    private Intent detailsIntent;

    /** Starts the app and opens Merchants from Home's drawer. */
    private AllMerchantActivity openMerchants() throws Exception {
        home = startLoggedIn();
        // The drawer tap only records a start intent; launch builds the list activity from it, and
        // the wait holds until at least one row is bound, so row() has children to scan.
        click(home.findViewById(R.id.tvSliderMerchant));
        listIntent = nextStarted(AllMerchantActivity.class);
        list = launch(listIntent);
        RecyclerView rows = list.findViewById(R.id.rvAllMerchant);
        waitFor(() -> rows.getChildCount() > 0);
        return list;
    }

    /** The list's row that shows the name, or null. */
    private View row(String name) {
        // Only the children attached to the RecyclerView are scanned, so a merchant outside the
        // laid-out rows reads as absent; null both when no row matches and when the list is empty.
        RecyclerView rows = list.findViewById(R.id.rvAllMerchant);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), R.id.merchant_item_tv_name))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private MerchantDetailsActivity openDetails(String name) {
        // Requires a visible row with this name, since a null row is clicked as is; the report
        // counts as loaded once the View Agents button is visible.
        click(row(name));
        detailsIntent = nextStarted(MerchantDetailsActivity.class);
        MerchantDetailsActivity details = launch(detailsIntent);
        waitFor(() -> details.findViewById(R.id.merchant_details_btn_view_agents).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Taps the details screen's options and then the item, and answers its confirm dialog with OK. */
    private static String confirmMenuItem(MerchantDetailsActivity details, String item) {
        click(details.findViewById(R.id.merchant_details_ll_options));
        pickMenuItem(item);
        // The message is captured before OK is pressed, so callers can assert the wording after
        // the dialog has closed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(confirm).getMessage().toString();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    /**
     * Goes back to the merchants list as the system does with the intent's flags for the list below:
     * with FLAG_ACTIVITY_SINGLE_TOP it hands the intent to that list (onNewIntent), otherwise
     * FLAG_ACTIVITY_CLEAR_TOP closes it and starts the list anew.
     */
    private void returnToList(Intent intent) {
        // Both paths require CLEAR_TOP, so an intent without it fails here instead of being
        // treated as a fresh start.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            // onNewIntent is protected, so it is called through reflection on the existing list,
            // which stays the current screen.
            ReflectionHelpers.callInstanceMethod(list, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        } else {
            // Finishing the old list and launching the intent mirrors CLEAR_TOP without
            // SINGLE_TOP, where the list is recreated; the field then points to the new instance.
            list.finish();
            list = launch(intent);
        }
    }

    private AddMerchantActivity openAdd() {
        // Needs list set by openMerchants; the add screen is built from the intent that the tap
        // started.
        click(list.findViewById(R.id.activity_all_merchants_ll_add_merchant));
        return launch(nextStarted(AddMerchantActivity.class));
    }

    /** Fills the add form's required fields, the address picked from the place search. */
    private static void fillRequired(AddMerchantActivity add, String name, String email) {
        // The name may be empty for the validation test. The phone is typed without a code, and
        // the picker adds it: with IN picked, 2125550199 is stored as +912125550199.
        type(add, R.id.add_merchant_et_full_name, name);
        type(add, R.id.add_merchant_et_phone, "2125550199");
        type(add, R.id.add_merchant_et_email, email);
        type(add, R.id.add_merchant_et_password, "Rolls@123");
        type(add, R.id.add_merchant_et_company_name, "Rita's Rolls");
        type(add, R.id.add_merchant_et_commission, "12");
        // The address is not typed: tapping it starts the place search, whose first match for the
        // query is picked once the adapter has entries.
        click(add.findViewById(R.id.add_mechant_et_company_address));
        Intent search = nextStarted(PlaceSearchActivity.class);
        PlaceSearchActivity places = launch(search);
        type(places, R.id.place_search_et_query, "Times");
        ListView found = places.findViewById(R.id.place_search_lv_places);
        waitFor(() -> found.getAdapter().getCount() > 0);
        // Clicks position 0 with no view, so the item listener receives only the position and id.
        found.performItemClick(null, 0, 0);
        waitFor(places::isFinishing);
        // The finished search's code and data are given to the add screen as the answer to the
        // search intent, which fills the address field.
        shadowOf(add).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    private static JsonObject merchantData(int merchantId) throws Exception {
        // Reads the server's stored record directly, apart from anything the screens show.
        return post("manager/merchant/get_merchant_data", "access_token", token(), "user_id", String.valueOf(merchantId)).getAsJsonObject("data");
    }

    private static JsonArray merchants() throws Exception {
        // No paging or filter fields are sent, so only merchants this call returns can be found by
        // merchantId.
        return post("manager/merchant/view_merchant_with_pagination_filter", "access_token", token())
                .getAsJsonObject("data").getAsJsonArray("merchant");
    }

    private static int merchantId(String email) throws Exception {
        JsonArray merchants = merchants();
        for (int i = 0; i < merchants.size(); i++) {
            JsonObject m = merchants.get(i).getAsJsonObject();
            // The email match is exact and case-sensitive; the first match wins.
            if (m.get("email").getAsString().equals(email)) {
                return m.get("id").getAsInt();
            }
        }
        // 0 means no merchant on the returned list has the email; the refusal tests use it to mean
        // nothing was created.
        return 0;
    }

    private static String token() throws Exception {
        // Logs in again on each call as the manager account; every server check in this class uses
        // this token.
        return loginToken("manager@example.com", "Manager@123");
    }

    @Test
    public void listsSearchesAndCallsMerchants() throws Exception {
        openMerchants();
        assertNotNull(row("Corner Bakery"));
        EditText search = list.findViewById(R.id.activity_all_merchant_et_search);
        // Each query is followed by settle, so the filtered rows are rebuilt before they are
        // scanned.
        search.setText("Corner");
        settle();
        assertNotNull(row("Corner Bakery"));
        search.setText("corner");
        settle();
        assertNotNull("the search ignores case", row("Corner Bakery"));
        // No row name contains this query, so Corner Bakery must drop out.
        search.setText("Rita");
        settle();
        assertNull(row("Corner Bakery"));
        search.setText("");
        // An empty query brings the full list back; this waits until the row reappears instead of
        // settling once.
        waitFor(() -> row("Corner Bakery") != null);

        // The call icon inside the row starts ACTION_DIAL; the dialled number is the stored phone
        // with its code, +12125550131 for Corner Bakery.
        click(row("Corner Bakery").findViewById(R.id.merchant_item_rl_call));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+12125550131", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void aRowShowsTheMerchantsReport() throws Exception {
        openMerchants();
        MerchantDetailsActivity details = openDetails("Corner Bakery");
        // The expected values are the ones the server holds for Corner Bakery, including its one
        // agent.
        assertEquals("Corner Bakery", text(details, R.id.merchant_details_tv_merchant_name));
        assertEquals("bakery@example.com", text(details, R.id.merchant_details__et_merchant_email));
        assertEquals("+12125550131", text(details, R.id.merchant_details__et_merchant_phone));
        assertEquals("Active", text(details, R.id.merchant_details__et_merchant_status));
        assertEquals("1", text(details, R.id.merchant_details__et_merchant_total_agents));
    }

    @Test
    public void viewAgentsListsTheAgentsOfTheMerchantsTasks() throws Exception {
        openMerchants();
        MerchantDetailsActivity details = openDetails("Corner Bakery");
        click(details.findViewById(R.id.merchant_details_btn_view_agents));
        AllAgentsActivity agents = launch(nextStarted(AllAgentsActivity.class));
        settle();
        // Summing the online, busy and offline counts keeps the check independent of the state the
        // single agent is in; the total 1 matches the report's total agents.
        int shown = Integer.parseInt(text(agents, R.id.activity_all_agents_tv_online_count))
                + Integer.parseInt(text(agents, R.id.activity_all_agents_tv_busy_count))
                + Integer.parseInt(text(agents, R.id.activity_all_agents_tv_offline_count));
        assertEquals(1, shown);
    }

    @Test
    public void addsAMerchantWithAnAddressFromThePlaceSearch() throws Exception {
        openMerchants();
        AddMerchantActivity add = openAdd();
        fillRequired(add, "Rita Rolls", "rolls@example.com");
        // The picked place's full description becomes the company address, as shown in the field
        // and later stored.
        assertEquals("Times Square, Manhattan, New York, NY, USA", text(add, R.id.add_mechant_et_company_address));
        click(add.findViewById(R.id.add_merchant_et_country_code));
        // Picks India by its ISO code, which turns the stored code into +91.
        pickCountry(add, "Country_Code_Picker", "IN");
        click(add.findViewById(R.id.add_merchant_btn_add_merchant));

        // The add screen ends by starting the list; returnToList applies that intent's flags, and
        // the list must show both the new row and the added message.
        Intent back = nextStarted(AllMerchantActivity.class);
        returnToList(back);
        waitFor(() -> row("Rita Rolls") != null);
        waitFor(() -> "Merchant added".equals(shownMessage(list)));
        JsonObject rita = merchantData(merchantId("rolls@example.com"));
        assertEquals("Rita's Rolls", rita.get("company_name").getAsString());
        assertEquals("Times Square, Manhattan, New York, NY, USA", rita.get("company_address").getAsString());
        // The stored phone joins the picked code and the typed number: +91 and 2125550199 give
        // +912125550199.
        assertEquals("+912125550199", rita.getAsJsonObject("phone_directory").get("phone").getAsString());
        assertEquals("+91", rita.getAsJsonObject("phone_directory").get("country_code").getAsString());
    }

    @Test
    public void anEmptyFullNameIsRefusedBeforeAnythingIsSent() throws Exception {
        openMerchants();
        AddMerchantActivity add = openAdd();
        fillRequired(add, "", "nameless@example.com");
        click(add.findViewById(R.id.add_merchant_btn_add_merchant));
        settle();

        // String.valueOf turns a missing error into the text "null", so the assert fails on the
        // message instead of on a null.
        assertEquals("Full name cannot be empty", String.valueOf(((EditText) add.findViewById(R.id.add_merchant_et_full_name)).getError()));
        assertFalse(add.isFinishing());
        // The refusal happens on the device: the screen stays open and the server has no merchant
        // with this email.
        assertEquals(0, merchantId("nameless@example.com"));
    }

    @Test
    public void extraRowsWithoutLabelsAreRefused() throws Exception {
        openMerchants();
        AddMerchantActivity add = openAdd();
        fillRequired(add, "Rowan Rows", "rows@example.com");
        // Adds an extra-field row and leaves its label and name empty, which blocks the whole
        // submission.
        click(add.findViewById(R.id.add_merchant_ll_add_additional_fields));
        click(add.findViewById(R.id.add_merchant_btn_add_merchant));
        waitFor(() -> shownMessage(add) != null);

        assertEquals("Please fill in the required details.", shownMessage(add));
        assertEquals(0, merchantId("rows@example.com"));
    }

    /** An extra Date-Time row (built by MerchantAdditionalDataView) and a document row with an uploaded file and its expiry go out with the merchant. */
    @Test
    public void addsAMerchantWithAnExtraFieldAndADocument() throws Exception {
        // Storage permissions are granted before any screen opens, ahead of the document upload
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMerchants();
        AddMerchantActivity add = openAdd();
        fillRequired(add, "Dora Docs", "docs@example.com");
        click(add.findViewById(R.id.add_merchant_ll_add_additional_fields));
        ((android.widget.Spinner) firstRow(add.findViewById(R.id.add_merchant_additional_field_layout))
                .findViewById(R.id.add_merchant_additional_dropdown_sp_values)).setSelection(3, false);
        settle();
        // The row is made again for its Date-Time type.
        View extra = firstRow(add.findViewById(R.id.add_merchant_additional_field_layout));
        type(extra, R.id.add_merchant_additional_et_label, "Licence");
        type(extra, R.id.add_merchant_additional_et_field_name, "Licence no.");
        // Tapping the value opens a date picker and, after its OK is pressed and the loop settles,
        // a time picker; both are accepted unchanged.
        click(extra.findViewById(R.id.add_merchant_additional_et_value));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The upload list already holds one document row without any tap, so firstRow can reach it
        // after layout.
        View document = firstRow(add.findViewById(R.id.add_merchant_upload_field_layout));
        type(document, R.id.add_merchant_upload_et_label, "Permit");
        click(document.findViewById(R.id.add_merchant_upload_et_value));
        // Tapping the value starts a GET_CONTENT pick; a small temporary PDF is returned to the
        // add screen as the chosen content.
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File permit = File.createTempFile("permit", ".pdf");
        Files.write(permit.toPath(), "permit".getBytes());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(permit)));
        RecyclerView documents = add.findViewById(R.id.add_merchant_upload_field_layout);
        // The value field switches to an http URL once the upload has finished, so this waits for
        // that server round trip.
        waitFor(() -> text(firstRow(documents), R.id.add_merchant_upload_et_value).startsWith("http"));

        click(firstRow(documents).findViewById(R.id.add_merchant_upload_et_expiry_date));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog expiry = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar nextYear = Calendar.getInstance();
        // Month 0 is January, so this picks 31 January of next year; the check below only looks at
        // the year and the -01- month prefix.
        expiry.updateDate(nextYear.get(Calendar.YEAR) + 1, 0, 31);
        expiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        click(add.findViewById(R.id.add_merchant_btn_add_merchant));
        // This only consumes the list intent; the test checks the server, not the list.
        nextStarted(AllMerchantActivity.class);

        JsonArray fields = merchantData(merchantId("docs@example.com")).getAsJsonArray("custom_fields");
        // Two custom fields are stored: the Date-Time row first, then the document.
        assertEquals(2, fields.size());
        assertEquals("Licence no.", fields.get(0).getAsJsonObject().get("display_name").getAsString());
        String issued = fields.get(0).getAsJsonObject().get("value").getAsString();
        // The value must be in ISO form in UTC, with the seconds and milliseconds always zero.
        assertTrue("a Date-Time row goes out as its ISO value: " + issued, issued.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:00\\.000Z"));
        JsonObject sent = fields.get(1).getAsJsonObject();
        assertEquals("document", sent.get("data_type").getAsString());
        assertEquals("Permit", sent.get("label").getAsString());
        // The uploaded file's URL must begin with the test server's base URL, with the trailing
        // slash removed.
        assertTrue(sent.get("value").getAsString().startsWith(server.url().replaceAll("/$", "")));
        assertTrue(sent.get("expiry_date").getAsString().startsWith((nextYear.get(Calendar.YEAR) + 1) + "-01-"));
    }

    @Test
    public void editsAMerchantFromItsReport() throws Exception {
        openMerchants();
        MerchantDetailsActivity details = openDetails("Corner Bakery");
        click(details.findViewById(R.id.merchant_details_ll_options));
        pickMenuItem("Update merchant");
        // Update merchant opens the add screen in edit mode, filled from the merchant's data.
        AddMerchantActivity edit = launch(nextStarted(AddMerchantActivity.class));
        assertEquals("Corner Bakery", text(edit, R.id.add_merchant_et_full_name));
        // The email cannot be changed in edit mode, and the phone is shown without its +1 code.
        assertFalse(edit.findViewById(R.id.add_merchant_et_email).isEnabled());
        assertEquals("2125550131", text(edit, R.id.add_merchant_et_phone));

        type(edit, R.id.add_merchant_et_full_name, "Corner Bakehouse");
        type(edit, R.id.add_merchant_et_company_name, "Corner Bakery Ltd");
        click(edit.findViewById(R.id.add_merchant_btn_add_merchant));
        Intent back = nextStarted(AllMerchantActivity.class);
        // The result message travels to the list as the merchant_message extra on the started
        // intent.
        assertEquals("Merchant updated", back.getStringExtra("merchant_message"));
        // The server record with id 3001 is the merchant edited here.
        assertEquals("Corner Bakery Ltd", merchantData(3001).get("company_name").getAsString());
        returnToList(back);
        waitFor(() -> row("Corner Bakehouse") != null);
    }

    @Test
    public void blocksAndUnblocksAMerchantAfterAConfirm() throws Exception {
        openMerchants();
        MerchantDetailsActivity details = openDetails("Corner Bakery");
        assertEquals("Are you sure you want to block this merchant?", confirmMenuItem(details, "Block merchant"));
        // The status text follows the server's answer; is_active 0 in the report confirms that the
        // block was stored, not only shown.
        waitFor(() -> "Blocked".equals(text(details, R.id.merchant_details__et_merchant_status)));
        assertEquals(0, post("manager/merchant/report", "access_token", token(), "merchant_id", "3001")
                .getAsJsonObject("data").get("is_active").getAsInt());

        // After a block, the menu offers Unblock merchant in its place, with its own confirm
        // wording.
        assertEquals("Are you sure you want to unblock this merchant?", confirmMenuItem(details, "Unblock merchant"));
        waitFor(() -> "Active".equals(text(details, R.id.merchant_details__et_merchant_status)));
    }

    /** Deleting the merchant that Home's merchant filter has selected puts the filter back to Admin. */
    @Test
    public void deletingTheSelectedMerchantResetsHomesFilter() throws Exception {
        // The merchant is created through the server, so deleting it leaves the other merchants
        // untouched.
        post("manager/merchant/sign_up", "access_token", token(), "name", "Temp Traders", "email", "temp@example.com",
                "password", "Temp@123");
        openMerchants();
        // Home's merchant filter opens a list dialog, and the Temp Traders entry is clicked by
        // matching its text.
        click(home.findViewById(R.id.llmerchant));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < choices.getListView().getCount(); i++) {
            if ("Temp Traders".equals(choices.getListView().getItemAtPosition(i))) {
                shadowOf(choices).clickOnItem(i);
            }
        }
        // The new merchant has no tasks, so an empty task list in the cached dashboard shows that
        // the filter applied.
        waitFor(() -> DashboardCache.getDashboardData() != null && DashboardCache.getDashboardData().getTasks().isEmpty());

        MerchantDetailsActivity details = openDetails("Temp Traders");
        assertEquals("Are you sure you want to delete this merchant?", confirmMenuItem(details, "Delete merchant"));
        // Deleting finishes the details screen, and the server must no longer list the email.
        waitFor(details::isFinishing);
        assertEquals(0, merchantId("temp@example.com"));
        // The details result is handed to the list as the answer to detailsIntent, which drops the
        // row.
        shadowOf(list).receiveResult(detailsIntent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitFor(() -> row("Temp Traders") == null);
        // Going back from the list ends it, and its result is delivered to Home as the answer to
        // listIntent.
        list.onBackPressed();
        shadowOf(home).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // The dashboard reloads for Admin, with the tasks of every merchant and none.
        waitFor(() -> !DashboardCache.getDashboardData().getTasks().isEmpty());
    }

    /** The list's first row, laid out as the screen would. */
    private static View firstRow(RecyclerView rows) {
        // A RecyclerView creates no children until it is measured and laid out; a fixed 1000x2000
        // box forces that. The result is null when the adapter is empty.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        return rows.getChildAt(0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Searches the window's decor view through the View overload, so a missing id gives null
        // here too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null rather than throwing when the id is absent; row() relies on this, since
        // name.equals(null) is simply false.
        return view == null ? null : view.getText().toString();
    }
}
