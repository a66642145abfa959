/*
 * Drives the customer screens through the UI against a seeded server: the drawer's customer list,
 * its search, a customer's details, and the verify and delete actions. The helpers run in a fixed
 * order. openList launches the list and stores it in the static list, search filters it, and
 * openCustomer chains both before opening the first row and storing the started intent in
 * detailsIntent. Tests then read the server through post with the stored access token, so the
 * screen and the server are checked separately. EditCustomerTest reuses openCustomer, profile and
 * text, so these statics and helpers are shared by both classes.
 */
package com.lordato.customers;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.CustomerDetailsActivity;
import com.lordato.activities.CustomerListActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer list from Home's drawer, a customer's details, and deleting or verifying a customer. */
public class CustomersTest extends AppTestBase {

    /**
     * Only openList sets this, so after openCustomer returns it holds the most recently opened
     * list; a later openList overwrites it.
     */
    static CustomerListActivity list;
    /**
     * The intent that opened the current details screen; deletedCustomerLeavesTheList hands it
     * back through receiveResult so the list sees the matching request.
     */
    static Intent detailsIntent;

    /**
     * Taps the drawer's customer item, launches what the tap started, and blocks until the adapter
     * holds at least one row, so callers can read rows at once.
     */
    static CustomerListActivity openList(HomeActivity home) {
        home.findViewById(R.id.tvSliderCustomer).performClick();
        list = launch(nextStarted());
        RecyclerView rows = list.findViewById(R.id.customer_browse_rv);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * After setting the text, fires the keyboard's search action, then settles so the filtered
     * rows are laid out before callers count them.
     */
    static void search(CustomerListActivity list, String text) {
        EditText search = list.findViewById(R.id.customer_browse_et_search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Starts the app, finds the customer in the drawer's customer list and opens their details. */
    static CustomerDetailsActivity openCustomer(String name) throws Exception {
        search(openList(startLoggedIn()), name);
        RecyclerView rows = list.findViewById(R.id.customer_browse_rv);
        // The searched name must be the first laid-out row; a search matching several customers
        // fails here unless the wanted one comes first.
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.customer_item_tv_name)).getText().toString());
        // The click goes to the row's main layout rather than to the row view itself.
        rows.getChildAt(0).findViewById(R.id.customer_item_ll_main).performClick();
        detailsIntent = nextStarted();
        CustomerDetailsActivity details = launch(detailsIntent);
        // Waiting for all three tabs keeps later tab reads from running on a half-built screen.
        waitFor(() -> ((TabLayout) details.findViewById(R.id.customer_detail_tabs_tl)).getTabCount() == 3);
        return details;
    }

    /**
     * Read fresh on each call, so it reflects whichever account was logged in last.
     */
    static String token() {
        return AppSettings.getAccessToken(RuntimeEnvironment.getApplication());
    }

    /**
     * Asks the server for a customer's profile directly, without the UI, so tests can confirm that
     * a change reached the server.
     */
    static JsonObject profile(String customerId) throws Exception {
        return post("customer/view_customer_profile", "access_token", token(), "customer_id", customerId);
    }

    /**
     * The cast is unchecked: the id must name a TextView under the given view, or this throws.
     */
    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerListsTheCustomersAndSearchNarrowsThem() throws Exception {
        CustomerListActivity list = openList(startLoggedIn());
        RecyclerView rows = list.findViewById(R.id.customer_browse_rv);
        // The seeded account has four customers.
        assertEquals(4, rows.getAdapter().getItemCount());

        // Lower-case "hill" still finds "Fay Hill", so the search ignores case.
        search(list, "hill");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Fay Hill", text(rows.getChildAt(0), R.id.customer_item_tv_name));
        assertEquals("+12125550123", text(rows.getChildAt(0), R.id.customer_item_tv_phone));

        // A search with no match empties the adapter and shows the no-data text instead of a blank
        // list.
        search(list, "nobody here");
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.customer_browse_tv_no_data).getVisibility());
    }

    @Test
    public void dispatcherWithoutTheCustomerRuleHasNoCustomersInTheDrawer() throws Exception {
        // This seeded account lacks the customer rule, so the drawer item is gone, not just
        // disabled.
        HomeActivity home = startLoggedIn("dispatcher@example.com", "Dispatcher@123");
        assertEquals(View.GONE, home.findViewById(R.id.tvSliderCustomer).getVisibility());
    }

    @Test
    public void detailsShowTheCustomerAndTheirTasks() throws Exception {
        CustomerDetailsActivity details = openCustomer("Dana Fox");
        assertEquals("Dana Fox", text(details.getWindow().getDecorView(), R.id.customer_detail_tabs_tv_name));
        // Phone and id are only read once the loader is hidden.
        waitFor(() -> details.findViewById(R.id.llLoader).getVisibility() == View.GONE);
        assertEquals("+12125550121", text(details.getWindow().getDecorView(), R.id.tvCustomerPhoneValue));
        assertEquals("201", text(details.getWindow().getDecorView(), R.id.tvCustomerIDValue));
        // Tasks 401 and 404, one job each.
        assertEquals("Tasks (2)", ((TabLayout) details.findViewById(R.id.customer_detail_tabs_tl)).getTabAt(1).getText().toString());
        // Opening the Tasks tab lays out its rows so the task's contact name can be read.
        click(((TabLayout) details.findViewById(R.id.customer_detail_tabs_tl)).getTabAt(1).view);
        assertEquals("each task names its contact", "Dana Fox", text(details.getWindow().getDecorView(), R.id.single_task_tv_client_name));
        assertEquals(View.VISIBLE, details.findViewById(R.id.customer_detail_tabs_ll_edit).getVisibility());
        // Dana did not sign up through the form.
        assertEquals(View.GONE, details.findViewById(R.id.customer_detail_tabs_ll_verify).getVisibility());
    }

    /** A customer without a phone or a position shows no earlier row's phone, and their details fill without an address. */
    @Test
    public void aCustomerWithoutPhoneOrPositionShowsNeither() throws Exception {
        // Clears phone and position on the server before the app loads the customer, using a
        // separately fetched manager token.
        post("customer/edit", "access_token", loginToken("manager@example.com", "Manager@123"), "customer_id", "203",
                "name", "Fay Hill", "phone", "", "latitude", "", "longitude", "");
        CustomerDetailsActivity details = openCustomer("Fay Hill");
        // The row shown for Fay must have an empty phone, not a phone left over from a recycled
        // row.
        assertEquals("", text(((RecyclerView) list.findViewById(R.id.customer_browse_rv)).getChildAt(0), R.id.customer_item_tv_phone));
        waitFor(() -> details.findViewById(R.id.llLoader).getVisibility() == View.GONE);
        assertEquals("203", text(details.getWindow().getDecorView(), R.id.tvCustomerIDValue));
        // A customer without an address shows "-" in its place.
        assertEquals("-", text(details.getWindow().getDecorView(), R.id.tvCustomerAddress));
    }

    @Test
    public void verifyingASignUpUpdatesItsStatus() throws Exception {
        CustomerDetailsActivity details = openCustomer("Gus Hale");
        waitFor(() -> details.findViewById(R.id.llLoader).getVisibility() == View.GONE);
        // Gus (id 204) signed up through the form and is still pending.
        assertEquals(details.getString(R.string.verification_pending), text(details.getWindow().getDecorView(), R.id.tvCustomerStatusValue));
        details.findViewById(R.id.customer_detail_tabs_ll_verify).performClick();
        // Picks the dialog's first item to confirm the verification.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> details.getString(R.string.verified).equals(text(details.getWindow().getDecorView(), R.id.tvCustomerStatusValue)));
        // The server stores the verified state as registration_status "1".
        assertEquals("1", profile("204").getAsJsonObject("data").getAsJsonArray("cust_details").get(0)
                .getAsJsonObject().get("registration_status").getAsString());
    }

    @Test
    public void deletedCustomerLeavesTheList() throws Exception {
        CustomerDetailsActivity details = openCustomer("Eli Grant");
        assertEquals(View.VISIBLE, details.findViewById(R.id.customer_detail_tabs_ll_delete).getVisibility());
        details.findViewById(R.id.customer_detail_tabs_ll_delete).performClick();
        // Confirms the deletion with the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // After the deletion the server answers a profile request for 202 with a not-found
        // message.
        assertEquals("Customer 202 not found", profile("202").get("message").getAsString());

        // The details screen flags the change in its result so the list can reload.
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("is_customer_updated", false));
        RecyclerView rows = list.findViewById(R.id.customer_browse_rv);
        // The list, still filtered to Eli Grant, keeps the deleted row until it receives that
        // result.
        assertEquals(1, rows.getAdapter().getItemCount());
        // Delivers the details screen's result to the list as if the activity had returned, which
        // triggers the reload that drops the count to zero.
        shadowOf(list).receiveResult(detailsIntent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }
}
