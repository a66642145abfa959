/*
 * Builds an inflated row that shows a custom field's date or date-time value and lets the user
 * change it through picker dialogs. bindView fills the label and the displayed value from the
 * CustomFieldItem and makes the row its own click target. onClick opens a date picker whose bounds
 * depend on the field's data type. onDateSet either commits a date-only value at once or, for
 * date-time types, keeps the date in dateSelected and opens a time picker. onTimeSet then joins
 * date and time, applies the past or future rule and commits. A committed value is written to the
 * item's data, input and fleet data together, in the yyyy/MM/dd or yyyy/MM/dd hh:mm aa pattern,
 * while the row shows it in the user's format and locale.
 */
package com.lordato.customfield.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.pickers.DatePickerFragment;
import com.lordato.helpers.pickers.PickerDialogFragment;
import com.lordato.models.CustomFieldItem;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import java.util.Calendar;
import java.util.Locale;

public class CalendarFieldView implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final String TAG = CalendarFieldView.class.getSimpleName();

    /**
     * Must be an AppCompatActivity, because the picker methods cast it to Activity to hide the
     * keyboard and to AppCompatActivity to reach the fragment manager.
     */
    private Context mContext;
    private View mView;
    private TextView tvCustomFieldLabel;
    private TextView tvValue;
    private LinearLayout llRoot;
    /**
     * Set by bindView, which also registers the click listener, so onClick and the picker
     * callbacks always find an item whose data type they can switch on.
     */
    private CustomFieldItem mCustomFieldItem;
    /**
     * Date chosen in onDateSet, in yyyy/MM/dd form, kept so onTimeSet can append the time for the
     * date-time types.
     */
    private String dateSelected;
    /**
     * Read once in the constructor, so this instance does not pick up a locale change made
     * afterwards.
     */
    private Locale mLocale;

    public CalendarFieldView(Context context) {
        this.mContext = context;

        // Inflated without a parent, so the caller attaches the view returned by bindView to its
        // own container.
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_field_calendar, null);

        ImageView ivLock = mView.findViewById(R.id.custom_field_calendar_iv_lock);
        llRoot = mView.findViewById(R.id.custom_field_calendar_ll_root);
        tvCustomFieldLabel = mView.findViewById(R.id.custom_field_calendar_tv_label);
        tvValue = mView.findViewById(R.id.custom_field_calendar_tv_value);
        mLocale = AppSettings.getLocale(mContext);
    }

    // A non-zero bound limits the picker to the current time on that side.
    private void showDateTimePicker(final long minDate, final long maxDate) {
        AppUtils.hideKeyboardFromFocus((Activity) mContext);
        DatePickerFragment mDatePickerFragment = new DatePickerFragment();
        mDatePickerFragment.setOnDateSetListener(this);
        mDatePickerFragment.setPositiveButtonText(mContext.getString(R.string.date_time_picker_positive_button));
        mDatePickerFragment.setNegativeButtonText(mContext.getString(R.string.date_time_picker_negative_button));
        if (minDate != 0) {
            mDatePickerFragment.setMinDate(System.currentTimeMillis());
        }
        if (maxDate != 0) {
            mDatePickerFragment.setMaxDate(System.currentTimeMillis());
        }
        mDatePickerFragment.show((((AppCompatActivity) mContext)).getSupportFragmentManager(), TAG);
    }

    private void showTimePicker() {
        PickerDialogFragment mPickerDialogFragment = new PickerDialogFragment();
        mPickerDialogFragment.setOnTimeSetListener(this);
        mPickerDialogFragment.set24HourView(AppSettings.is24HourFormat(mContext));
        mPickerDialogFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), TAG);
    }

    public View bindView(CustomFieldItem customFieldItem, boolean isInitialiazed, final boolean isPreview) {
        this.mCustomFieldItem = customFieldItem;
        tvCustomFieldLabel.setText(mCustomFieldItem.getLabelName(mContext));
        llRoot.setOnClickListener(this);

        // The all-zero timestamp is a sentinel for "no value". When fleet data and data are both
        // empty, the test below fails and the value text keeps whatever the layout gave it.
        String fleetData = AppUtils.firstNonEmpty(customFieldItem.getFleetData(), customFieldItem.getData(), "0000-00-00 00:00:00");
        if (!fleetData.equalsIgnoreCase("0000-00-00 00:00:00")) {
            // Outside preview, the stored string is parsed with the storage pattern and
            // re-rendered in the user's date or date-time format. In preview, and for any other
            // data type, the raw string is shown unchanged.
            switch (customFieldItem.getDataType()) {
                case "Date":
                case "Date-Future":
                case "Date-Today":
                case "Date-Past":
                    if (!isPreview) {
                        fleetData = DateUtils.getInstance().formatWithLocale(DateUtils.getInstance().parse(fleetData, "yyyy/MM/dd"), AppSettings.getDateFormat(mContext), AppSettings.getLocale(mContext));
                    }
                    break;

                case "Datetime-Past":
                case "Datetime-Future":
                case "Date-Time":
                    if (!isPreview) {
                        fleetData = DateUtils.getInstance().formatWithLocale(DateUtils.getInstance().parse(fleetData, "yyyy/MM/dd hh:mm aa"), AppSettings.getDateTimeFormat(mContext), AppSettings.getLocale(mContext));
                    }
                    break;
            }

            tvValue.setText(fleetData);
        }

        // On initialisation the chosen stored value is copied into data, fleet data and input, so
        // all three agree before any edit. An empty value leaves the item untouched.
        if (isInitialiazed) {
            final String mFleetDataValue = AppUtils.valueOrDefault(customFieldItem.getFleetData(), customFieldItem.getData());
            if (!AppUtils.isNullOrEmpty(mFleetDataValue)) {
                mCustomFieldItem.setData(mFleetDataValue);
                mCustomFieldItem.setFleetData(mFleetDataValue);
                mCustomFieldItem.setInput(mFleetDataValue);
            }
        }

        return mView;
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps, so a second picker is not stacked on the first.
        if (!AppUtils.isMultiClickAllowed()) {
            return;
        }

        DatePickerFragment mDatePickerFragment = new DatePickerFragment();
        mDatePickerFragment.setOnDateSetListener(this);

        // Only whether each argument is zero matters to showDateTimePicker. Date-Today therefore
        // bounds both sides, Date-Past and Datetime-Past bound only the upper side, and the future
        // types bound only the lower side. An unlisted data type opens no picker.
        switch (mCustomFieldItem.getDataType()) {
            case "Date":
            case "Date-Time":
                showDateTimePicker(0, 0);
                break;
            case "Datetime-Past":
                showDateTimePicker(0, System.currentTimeMillis() + 60 * 1000);
                break;
            case "Datetime-Future":
                showDateTimePicker(System.currentTimeMillis(), 0);
                break;
            case "Date-Today":
                showDateTimePicker(System.currentTimeMillis(), System.currentTimeMillis());
                break;
            case "Date-Past":
                showDateTimePicker(0, System.currentTimeMillis() + ((24 * 60 - 1) * 60 * 1000));
                break;
            case "Date-Future":
                showDateTimePicker(System.currentTimeMillis(), 0);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        final String dataType = mCustomFieldItem.getDataType();
        // Calendar.set changes only year, month and day. The month arrives zero-based from
        // DatePicker, and the time of day stays at the moment of the callback.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(year, month, dayOfMonth);
        // Stored in the same yyyy/MM/dd pattern that bindView parses for date-only types and
        // onTimeSet extends for date-time types.
        dateSelected = DateUtils.getInstance().format(mCalendar.getTime(), "yyyy/MM/dd");
        switch (dataType) {
            case "Date-Time":
            case "Datetime-Past":
            case "Datetime-Future":
                // The time picker opens only while the date picker's view is still shown.
                // Otherwise the date stays in dateSelected and nothing is committed.
                if (view.isShown())
                    showTimePicker();
                break;
            // Every other type, meaning the date-only types, commits the date to all three item
            // fields at once.
            default:
                mCustomFieldItem.setData(dateSelected);
                mCustomFieldItem.setInput(dateSelected);
                mCustomFieldItem.setFleetData(dateSelected);
                tvValue.setText(DateUtils.getInstance().formatWithLocale(mCalendar.getTime(), AppSettings.getDateFormat(mContext), mLocale));
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The hour and minute are joined unpadded, e.g. hour 14 and minute 5 give "14:5". That
        // string is parsed with the 24-hour HH:mm pattern and rewritten in the 12-hour hh:mm aa
        // pattern used for storage.
        final String time = DateUtils.convertFormat(hourOfDay + ":" + minute, "HH:mm", "hh:mm aa");
        // Relies on onDateSet having set dateSelected first. The result has the yyyy/MM/dd hh:mm
        // aa pattern that bindView parses back for date-time types.
        String fullDateTime = dateSelected + " " + time;
        String formattedDateTime = DateUtils.getInstance().formatWithLocale(DateUtils.getInstance().parse(fullDateTime, "yyyy/MM/dd hh:mm aa"), AppSettings.getDateTimeFormat(mContext), mLocale);

        switch (mCustomFieldItem.getDataType()) {
            case "Datetime-Past":
                // A chosen moment later than now shows a snackbar and commits nothing. The item
                // and the displayed text keep their previous value.
                if ((System.currentTimeMillis()) < DateUtils.parseToMillis(fullDateTime, "yyyy/MM/dd hh:mm aa")) {
                    AppUtils.showSuccessSnackbar((Activity) mContext, mContext.getString(R.string.please_select_past_date_time), tvCustomFieldLabel);
                } else {
                    mCustomFieldItem.setData(fullDateTime);
                    mCustomFieldItem.setInput(fullDateTime);
                    mCustomFieldItem.setFleetData(fullDateTime);
                    tvValue.setText(formattedDateTime);
                }
                break;
            case "Datetime-Future":
                // The reverse of the past check: a moment earlier than now is refused with a
                // snackbar and leaves the item unchanged.
                if ((System.currentTimeMillis()) > DateUtils.parseToMillis(fullDateTime, "yyyy/MM/dd hh:mm aa")) {
                    AppUtils.showSuccessSnackbar((Activity) mContext, mContext.getString(R.string.please_select_future_date_time), tvCustomFieldLabel);
                } else {
                    mCustomFieldItem.setData(fullDateTime);
                    mCustomFieldItem.setInput(fullDateTime);
                    mCustomFieldItem.setFleetData(fullDateTime);
                    tvValue.setText(formattedDateTime);
                }
                break;
            // Plain Date-Time has no past or future rule and always commits the picked moment.
            case "Date-Time":
                mCustomFieldItem.setData(fullDateTime);
                mCustomFieldItem.setInput(fullDateTime);
                mCustomFieldItem.setFleetData(fullDateTime);
                tvValue.setText(formattedDateTime);
                break;
        }
    }
}
