/*
 * Edits a customer through the edit screen opened from their details, then checks both the server
 * and the screens. openEdit reuses CustomersTest.openCustomer, keeps the details screen and the
 * started edit intent in fields, and waits for the pager adapter. Tests then save, read the server
 * through customer or the sign-up request, and where needed feed the edit result back to details.
 */
package com.lordato.customers;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.activities.CustomerDetailsActivity;
import com.lordato.activities.EditCustomerActivity;
import com.wewe.manager.R;

import org.junit.Test;

import static com.lordato.customers.CustomersTest.openCustomer;
import static com.lordato.customers.CustomersTest.profile;
import static com.lordato.customers.CustomersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Editing a customer from their details: the General tab and, for a form customer, the Verification tab. */
public class EditCustomerTest extends AppTestBase {

    /**
     * Both fields are set by openEdit; receiveResult on details needs editIntent to match the
     * request that started the edit screen.
     */
    private CustomerDetailsActivity details;
    private Intent editIntent;

    private EditCustomerActivity openEdit(String name) throws Exception {
        details = openCustomer(name);
        details.findViewById(R.id.customer_detail_tabs_ll_edit).performClick();
        editIntent = nextStarted();
        EditCustomerActivity edit = launch(editIntent);
        // Waiting for the pager's adapter means the tab pages exist before tests read their
        // fields.
        waitFor(() -> ((ViewPager) edit.findViewById(R.id.edit_customer_vp)).getAdapter() != null);
        return edit;
    }

    private static String customer(String id, String field) throws Exception {
        // Reads one field of the first cust_details entry in the server's profile, as a string.
        return profile(id).getAsJsonObject("data").getAsJsonArray("cust_details").get(0).getAsJsonObject().get(field).getAsString();
    }

    /** The input of the Verification tab's field at that index. */
    private static EditText signupField(EditCustomerActivity edit, int index) {
        ViewPager pager = edit.findViewById(R.id.edit_customer_vp);
        // Page 1 is the Verification tab, and its fragment has a view only after that tab has been
        // shown, so callers tap the Verification tab before calling this.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        ViewGroup fields = page.findViewById(R.id.edit_customer_verification_ll_template_field);
        // Each field row is a group whose child 1 is the input; index counts rows in template
        // order, with 0 being Company for Gus.
        return (EditText) ((ViewGroup) fields.getChildAt(index)).getChildAt(1);
    }

    @Test
    public void savedGeneralDetailsShowOnTheDetailsScreen() throws Exception {
        EditCustomerActivity edit = openEdit("Fay Hill");
        EditText name = edit.findViewById(R.id.customer_general_edit_et_name);
        assertEquals("Fay Hill", name.getText().toString());
        name.setText("Fay Hillman");
        ((EditText) edit.findViewById(R.id.customer_general_edit_et_email)).setText("fay.h@example.com");
        edit.findViewById(R.id.customer_general_edit_btn_save).performClick();
        waitFor(edit::isFinishing);
        // Once the edit screen finishes, the server holds the new name and email.
        assertEquals("Fay Hillman", customer("203", "name"));
        assertEquals("fay.h@example.com", customer("203", "email"));

        // Returning the edit result makes the details screen refresh its header.
        shadowOf(details).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "Fay Hillman".equals(text(details.getWindow().getDecorView(), R.id.customer_detail_tabs_tv_name)));
    }

    @Test
    public void emptyNameIsRefusedBeforeAnyRequest() throws Exception {
        EditCustomerActivity edit = openEdit("Dana Fox");
        EditText name = edit.findViewById(R.id.customer_general_edit_et_name);
        // A single space counts as an empty name.
        name.setText(" ");
        edit.findViewById(R.id.customer_general_edit_btn_save).performClick();
        settle();
        assertNotNull(name.getError());
        assertFalse(edit.isFinishing());
        // No request was sent, so the server still has the old name.
        assertEquals("Dana Fox", customer("201", "name"));
    }

    @Test
    public void formCustomersSignUpFieldsAreSavedAndARequiredOneMayNotBeEmpty() throws Exception {
        EditCustomerActivity edit = openEdit("Gus Hale");
        // Only a customer who signed up through the form has the Verification tab.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_customer_ll_verification).getVisibility());
        edit.findViewById(R.id.edit_customer_ll_verification).performClick();
        EditText company = signupField(edit, 0);
        assertEquals("Hale Imports", company.getText().toString());

        company.setText("");
        edit.findViewById(R.id.edit_customer_verification_bt_submit).performClick();
        waitFor(() -> shownMessage(edit) != null);
        // The message joins the field label and the required text with nothing between them.
        assertEquals("Company" + edit.getString(R.string.required), shownMessage(edit));
        assertFalse(edit.isFinishing());

        company.setText("Hale & Sons");
        signupField(edit, 1).setText("4711");
        // Settles so the typed values are in place before submitting.
        settle();
        edit.findViewById(R.id.edit_customer_verification_bt_submit).performClick();
        waitFor(edit::isFinishing);
        JsonObject signup = post("customer/view_signup_vendor", "access_token", CustomersTest.token(), "vendor_id", "204")
                .getAsJsonObject("data");
        // Template items come back in field order, so indexes 0 and 1 match the inputs changed
        // above.
        assertEquals("Hale & Sons", signup.getAsJsonArray("signup_template_items").get(0).getAsJsonObject().get("data").getAsString());
        assertEquals("4711", signup.getAsJsonArray("signup_template_items").get(1).getAsJsonObject().get("data").getAsString());
    }
}
