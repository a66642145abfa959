/*
 * Fragment-hosted date picker. The setters store options on the fragment, and onCreateDialog
 * applies them when the dialog is built, so they must be called before the fragment is shown. The
 * picked date reaches the stored OnDateSetListener through DatePickerDialog itself.
 */
package com.lordato.helpers.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker opening on the selected date (today by default), within the optional minimum
 * and maximum, with the given button texts. The chosen date goes to the OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    private long minDate;
    private long maxDate;
    private Date selectedDate;
    private String positiveText;
    private String negativeText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts from the current date and time, which a selected date replaces. Only the year,
        // the month (0-based, as Calendar gives it) and the day are passed on.
        Calendar calendar = Calendar.getInstance();
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Epoch milliseconds. 0, the field default, means no limit and leaves the picker's own
        // minimum; the maximum below follows the same rule.
        if (minDate != 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate != 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        if (positiveText != null) {
            // The dialog itself is the click handler, so a relabelled positive button still
            // reports the date to the listener as the stock button does.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, dialog);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, dialog);
        }
        return dialog;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        setOnDateSetListener(listener);
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setPositiveButtonText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeButtonText(String negativeText) {
        this.negativeText = negativeText;
    }
}
