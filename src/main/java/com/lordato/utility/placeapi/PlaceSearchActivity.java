/*
 * Each edit to the search field sends the trimmed text to the place search and fills the list from
 * the reply. Tapping a row looks that row's place_id up for coordinates and finishes with them.
 * The predictions list and the adapter rows are filled together in the same order, which is what
 * lets a tapped position find its prediction.
 */
package com.lordato.utility.placeapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.lordato.activities.BaseActivity;
import com.lordato.helpers.AppUtils;
import com.lordato.models.Map;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Place search: typed text lists matching places, and a chosen place is looked up for its position.
 * Opened by AppUtils.openPlacePicker (request code 302); returns "address", "selected_latlng" and a
 * PlaceAddress under PlaceAddress.class.getName(), as GetAddressActivity does.
 */
public class PlaceSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText etSearch;
    private ArrayAdapter<String> adapter;
    /**
     * This list stays parallel to the adapter's rows: row i shows
     * predictions.get(i).getDescription().
     */
    private final List<PlaceAutocompleteResponse.Prediction> predictions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_search);
        initViews();
    }

    private void initViews() {
        etSearch = findViewById(R.id.place_search_et_query);
        ListView lvPlaces = findViewById(R.id.place_search_lv_places);
        // The adapter is backed by a growable ArrayList because showPredictions calls clear and
        // add on it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvPlaces.setAdapter(adapter);
        lvPlaces.setOnItemClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change sends a request, with no delay between keystrokes, so out-of-order
                // replies are possible; search filters them out.
                search(s.toString().trim());
            }
        });
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back));
    }

    /**
     * A null list leaves both the rows and predictions empty. Otherwise both are refilled in the
     * list's order, keeping row i matched to prediction i.
     */
    private void showPredictions(List<PlaceAutocompleteResponse.Prediction> list) {
        predictions.clear();
        adapter.clear();
        if (list != null) {
            predictions.addAll(list);
            for (PlaceAutocompleteResponse.Prediction prediction : list) {
                adapter.add(prediction.getDescription());
            }
        }
    }

    private void search(final String input) {
        // Fewer than two characters after trimming clears the list without a request; for example,
        // "a" clears it, while "ab" searches.
        if (input.length() < 2) {
            showPredictions(null);
            return;
        }
        HashMap<String, String> query = new HashMap<>();
        query.put("input", input);
        // Without stored map keys, the request goes out with no key parameter.
        Map mapKeys = AppSettings.getMapKeys(this);
        if (mapKeys != null) {
            query.put("key", AppUtils.emptyIfNull(mapKeys.getGoogleKey()));
        }
        ApiClient.getApiService(this).getAddressFromGooglePlaceApi(query).enqueue(new ApiCallback<PlaceAutocompleteResponse>(
                this, false, false) {
            // Example: typing "par" and then "pari" sends two requests. If the reply for "par"
            // arrives last, the field reads "pari", the strings differ, and that reply is ignored.
            @Override
            public void onSuccess(PlaceAutocompleteResponse response) {
                // A reply for text that has since changed is dropped.
                if (input.equals(AppUtils.getTrimmedText(etSearch))) {
                    showPredictions(response.getPredictions());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes predictions directly, which is valid because showPredictions keeps
        // it in row order. The prediction is captured so the callback can fall back to its
        // description.
        final PlaceAutocompleteResponse.Prediction prediction = predictions.get(position);
        HashMap<String, String> query = new HashMap<>();
        query.put("place_id", prediction.getPlaceId());
        ApiClient.getApiService(this).getPlaceDetailsFromPlaceID(query).enqueue(new ApiCallback<PlaceDetailsResponse>(
                this, true, true) {
            @Override
            public void onSuccess(PlaceDetailsResponse response) {
                PlaceDetailsResponse.Result result = response.getResult();
                // If any level is missing, a message is shown and the screen stays open with no
                // result set.
                if (result == null || result.getGeometry() == null || result.getGeometry().getLocation() == null) {
                    AppUtils.showMessage(PlaceSearchActivity.this, "This place has no position", 0);
                    return;
                }
                PlaceDetailsResponse.Location location = result.getGeometry().getLocation();
                String address = AppUtils.isNullOrEmpty(result.getFormattedAddress())
                        ? prediction.getDescription() : result.getFormattedAddress();
                Intent data = new Intent();
                data.putExtra("address", address);
                // The same position is returned in two forms. PlaceAddress stores the coordinates
                // as the text of the doubles (48.5 becomes "48.5"), which PlaceAddress.getLatLng
                // parses back.
                data.putExtra("selected_latlng", new LatLng(location.getLat(), location.getLng()));
                data.putExtra(PlaceAddress.class.getName(), new PlaceAddress(String.valueOf(location.getLat()),
                        String.valueOf(location.getLng()), address));
                // RESULT_OK is set only here; leaving by the back header finishes with the
                // activity's default result, RESULT_CANCELED.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back header is registered with this listener in initViews.
        if (v.getId() == R.id.header_common_ll_back) {
            finish();
        }
    }
}
