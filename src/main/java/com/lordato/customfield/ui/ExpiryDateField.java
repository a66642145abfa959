/*
 * Builds a document-upload form view with a file field and an expiry-date field, both made
 * non-focusable so taps reach onClick instead of opening the keyboard. onClick handles only the
 * expiry field's id and opens a date picker limited to dates from now on. onDateSet then shows the
 * chosen date in the user's format and locale as the text. It stores a
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z' timestamp as the field's hint. The context must be a BaseActivity,
 * because the picker is shown through its fragment manager.
 */
package com.lordato.customfield.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.lordato.activities.BaseActivity;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.pickers.DatePickerFragment;
import com.lordato.prefs.AppSettings;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExpiryDateField implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = ExpiryDateField.class.getSimpleName();

    private Context mContext;
    private View mView;
    private MaterialEditText expiryDate;
    private Locale mLocale;

    public ExpiryDateField(Context context){
        this.mContext = context;

        mView = LayoutInflater.from(mContext).inflate(R.layout.content_merchant_upload_documents, null);
        MaterialEditText filePicker = mView.findViewById(R.id.add_merchant_upload_et_value);
        expiryDate = mView.findViewById(R.id.add_merchant_upload_et_expiry_date);
        mLocale = AppSettings.getLocale(mContext);

        filePicker.setFocusable(false);
        expiryDate.setFocusable(false);

        filePicker.setOnClickListener(this);
        expiryDate.setOnClickListener(this);
    }

    // A non-zero bound limits the picker to the current time on that side.
    private void showDateTimePicker(final long minDate, final long maxDate){
        AppUtils.hideKeyboardFromFocus((Activity) mContext);
        DatePickerFragment mDatePickerFragment = new DatePickerFragment();
        mDatePickerFragment.setOnDateSetListener(this);
        mDatePickerFragment.setPositiveButtonText(mContext.getString(R.string.date_time_picker_positive_button));
        mDatePickerFragment.setNegativeButtonText(mContext.getString(R.string.date_time_picker_negative_button));
        if(minDate != 0){
            mDatePickerFragment.setMinDate(System.currentTimeMillis());
        }
        if(maxDate != 0){
            mDatePickerFragment.setMaxDate(System.currentTimeMillis());
        }
        mDatePickerFragment.show((((BaseActivity) mContext)).getSupportFragmentManager(), TAG);
    }

    public View getView(){
        return  mView;
    }

    @Override
    public void onClick(View v) {
        // The file field also has this listener but matches no case, so only the expiry field
        // opens a picker, bounded below by the current time.
        switch (v.getId()){
            case R.id.add_merchant_upload_et_expiry_date:
                showDateTimePicker(System.currentTimeMillis(), 0);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String dateSelected = year + "/" + (month + 1) + "/" + dayOfMonth;
        Calendar mCalendar = Calendar.getInstance();
        // Only year, month and day change, so the time of day stays at the moment of the callback
        // and ends up in the hint's timestamp.
        mCalendar.set(year, month, dayOfMonth);

        Date time = mCalendar.getTime();
        // The date is shifted by the negated app time-zone offset before the hint is formatted.
        // For example, an offset of 330 minutes shifts it by -330 minutes.
        DateUtils.getInstance().shiftMinutes(time, -AppSettings.getTimeZoneOffsetMinutes());
        expiryDate.setHint(DateUtils.getInstance().format(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        // The visible text formats mCalendar's date, which does not take part in the shift above,
        // in the user's date format and locale.
        expiryDate.setText(DateUtils.getInstance().formatWithLocale(mCalendar.getTime(), AppSettings.getDateFormat(mContext), mLocale));
    }
}
