/*
 * Lists the parcels for one day. selectedDate comes from the "date" extra or defaults to now; it
 * is shown in the header and sent as an ISO date with the parcel-list request. Each load replaces
 * the adapter's contents through showParcels, which also switches the no-data text. A failed load
 * shows the day as empty. Picking a new day, or an OK result from a parcel's task screen, runs the
 * same load again.
 */
package com.lordato.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.adapters.ParcelListAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.dialogs.DatePickerFragment;
import com.lordato.models.parcel.Datum;
import com.lordato.models.parcel.ParcelData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The parcels of selectedDate. A row opens the parcel's tasks (311), and a change there reloads
 * the list. The date in the header picks another day.
 */
public class ParcelActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Used as the fragment tag of the date picker dialog.
     */
    private static final String TAG = ParcelActivity.class.getName();

    /**
     * Always set after onCreate; loadParcels, showDate and the picker read its current value each
     * time.
     */
    public Date selectedDate;

    private ParcelListAdapter parcelListAdapter;
    private TextView tvDate;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_browse);
        selectedDate = (Date) getIntent().getSerializableExtra("date");
        if (selectedDate == null) {
            // With no date extra, the current moment is used.
            selectedDate = Calendar.getInstance().getTime();
        }
        tvDate = findViewById(R.id.parcel_browse_tv_date);
        tvNoData = findViewById(R.id.parcel_browse_tv_no_data);
        RecyclerView rvParcels = findViewById(R.id.parcel_browse_rv);
        rvParcels.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; rows appear only once loadParcels gets an answer.
        parcelListAdapter = new ParcelListAdapter(this, new ArrayList<Datum>());
        rvParcels.setAdapter(parcelListAdapter);
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.parcel_browse_ll_back),
                findViewById(R.id.parcel_browse_ll_date));
        showDate();
        loadParcels();
    }

    private void loadParcels() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("date", AppUtils.formatIsoDate(selectedDate));
        ApiClient.getApiService(this).getParcelList(builder.build().getMap()).enqueue(new ApiCallback<ParcelData>(this, true, true) {
            @Override
            public void onSuccess(ParcelData parcelData) {
                // A null data field becomes an empty list, so showParcels never receives null.
                showParcels(parcelData.getData() != null ? parcelData.getData() : new ArrayList<Datum>());
            }

            @Override
            public void onFailure(ApiError error) {
                // A failure clears the list, so the previous day's parcels are not left under the
                // new date.
                showParcels(new ArrayList<Datum>());
            }
        });
    }

    private void showParcels(ArrayList<Datum> parcels) {
        parcelListAdapter.updateParcels(parcels);
        tvNoData.setVisibility(parcels.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showDate() {
        // Shows the day and short month in the stored locale, e.g. "05 Mar" for 5 March in
        // English.
        tvDate.setText(DateUtils.getInstance().formatDate(selectedDate, "dd MMM", AppSettings.getLocale(this)));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Calendar.getInstance starts at the current time, and set changes only the year, month
        // and day, so the current hour and minute stay. month is zero-based as the picker gives
        // it, e.g. 2 for March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        selectedDate = calendar.getTime();
        showDate();
        loadParcels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the task screen reloads; a plain back from it leaves the list as
        // is.
        if (requestCode == 311 && resultCode == RESULT_OK) {
            loadParcels();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parcel_browse_ll_back:
                finish();
                break;
            case R.id.parcel_browse_ll_date:
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.setOnDateSetListener(this);
                datePicker.setPositiveButtonText(getString(R.string.date_time_picker_positive_button));
                datePicker.setNegativeButtonText(getString(R.string.date_time_picker_negative_button));
                // The picker opens on the day already shown.
                datePicker.setSelectedDate(selectedDate);
                datePicker.show(getSupportFragmentManager(), TAG);
                break;
        }
    }
}
