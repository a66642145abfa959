/*
 * Runs the address picker end to end as edit profile uses it: it opens on the stored company
 * address, hands off to the place search, gets the chosen place back and returns its text and
 * coordinates to edit profile, which saves them on the test server. Robolectric does not pass a
 * finished activity's result back to its caller, so each hop is delivered by hand with
 * receiveResult and the original request intent. Other tests cover a map tap that is resolved to
 * an address and Done pressed with no address.
 */
package com.lordato.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.lordato.AppTestBase;
import com.lordato.utility.placeapi.PlaceAddress;
import com.lordato.utility.placeapi.PlaceSearchActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address picker (GetAddressActivity) with its place search, as the edit-profile screen opens it. */
public class AddressPickerTest extends AppTestBase {

    /**
     * Reads an EditText's current text, and fails with a ClassCastException if the id points at
     * any other view type.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchedPlaceReturnsItsAddressAndPositionToTheProfile() throws Exception {
        // The activity returned by startLoggedIn serves only as the Context for the intent.
        EditProfileActivity edit = launch(new Intent(startLoggedIn(), EditProfileActivity.class));
        edit.findViewById(R.id.edit_profile_et_company_address).performClick();
        Intent pickerIntent = nextStarted();
        GetAddressActivity picker = launch(pickerIntent);
        // The picker opens already filled with the stored address, before any search is made.
        assertEquals("89 E 42nd St, New York, NY 10017, USA", text(picker, R.id.get_address_et_address));

        picker.findViewById(R.id.get_address_btn_search).performClick();
        Intent searchIntent = nextStarted();
        PlaceSearchActivity search = launch(searchIntent);
        ((EditText) search.findViewById(R.id.place_search_et_query)).setText("brooklyn");
        ListView places = search.findViewById(R.id.place_search_lv_places);
        // Places arrive asynchronously after the query is typed, so the test polls until the
        // adapter holds a row.
        waitFor(() -> places.getAdapter().getCount() > 0);
        assertEquals("Brooklyn Bridge, New York, NY, USA", places.getAdapter().getItem(0));
        // A null view and an id of 0 are enough here, because the list's item click only needs
        // position 0.
        places.performItemClick(null, 0, 0);
        waitFor(search::isFinishing);

        ShadowActivity searchShadow = shadowOf(search);
        // The search's result code and data are passed to the picker under the same intent the
        // picker used to start the search.
        shadowOf(picker).receiveResult(searchIntent, searchShadow.getResultCode(), searchShadow.getResultIntent());
        assertEquals("Brooklyn Bridge, New York, NY, USA", text(picker, R.id.get_address_et_address));
        picker.findViewById(R.id.get_address_btn_done).performClick();
        assertTrue(picker.isFinishing());
        LatLng returned = shadowOf(picker).getResultIntent().getParcelableExtra("selected_latlng");
        // The latitude travels as a double, so it is compared with a tolerance of 1e-6.
        assertEquals(40.7061, returned.latitude, 1e-6);

        // The same hand-back is done one level up, from the picker to edit profile.
        shadowOf(edit).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Brooklyn Bridge, New York, NY, USA", text(edit, R.id.edit_profile_et_company_address));
        edit.findViewById(R.id.edit_profile_btn_save).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirms the save dialog, then idles the main looper so that the click's follow-up work
        // runs before the server is queried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh login reads the account back from the server, so the assertions check what was
        // saved, not what the screen shows.
        JsonObject account = post("manager_login", "email", "manager@example.com", "password", "Manager@123")
                .getAsJsonObject("data");
        assertEquals("Brooklyn Bridge, New York, NY, USA", account.get("company_address").getAsString());
        // The server returns the latitude as the string 40.7061, the same value the picker
        // returned.
        assertEquals("40.7061", account.get("company_latitude").getAsString());
    }

    @Test
    public void tappedPositionIsLookedUpForItsAddress() throws Exception {
        startLoggedIn();
        GetAddressActivity picker = launch(new Intent(RuntimeEnvironment.getApplication(),
                GetAddressActivity.class));
        // The map click callback is called directly, because no map is drawn in the test.
        picker.onMapClick(new LatLng(40.7585, -73.9850));
        // The reverse lookup fills the field asynchronously, so an empty field means it has not
        // answered yet.
        waitFor(() -> !text(picker, R.id.get_address_et_address).isEmpty());
        assertEquals("Times Square, Manhattan, New York, NY, USA", text(picker, R.id.get_address_et_address));

        picker.findViewById(R.id.get_address_btn_done).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(40.7585, result.<LatLng>getParcelableExtra("selected_latlng").latitude, 1e-6);
        // The address is also returned as a PlaceAddress extra, keyed by that class's name.
        assertEquals("Times Square, Manhattan, New York, NY, USA",
                result.<PlaceAddress>getParcelableExtra(PlaceAddress.class.getName()).getAddress());
    }

    @Test
    public void doneWithoutAnAddressReturnsNothing() throws Exception {
        startLoggedIn();
        GetAddressActivity picker = launch(new Intent(RuntimeEnvironment.getApplication(),
                GetAddressActivity.class));
        // Done is pressed before any position or address has been chosen.
        picker.findViewById(R.id.get_address_btn_done).performClick();

        // The refusal shows up as a message on screen, and the picker stays open instead of
        // finishing.
        waitFor(() -> shownMessage(picker) != null);
        assertFalse(picker.isFinishing());
    }
}
