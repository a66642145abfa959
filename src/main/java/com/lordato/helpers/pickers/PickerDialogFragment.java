package com.lordato.helpers.pickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A time picker opening on the current time, in 24-hour or 12-hour form. The chosen time goes to
 * the OnTimeSetListener.
 */
public class PickerDialogFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener listener;
    private boolean is24Hour;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(requireContext(), listener, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), is24Hour);
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void set24HourView(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public void setIs24Hour(boolean is24Hour) {
        set24HourView(is24Hour);
    }
}
