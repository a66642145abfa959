package com.lordato.helpers.pickers;

/**
 * The date picker of com.lordato.helpers.dialogs.DatePickerFragment under the name the custom
 * field views import.
 */
public class DatePickerFragment extends com.lordato.helpers.dialogs.DatePickerFragment {
}
