/*
 * Edits a task's repetition rule and returns it to the caller as a RepeatTaskModel under the
 * "repeat_task_detail" extra, the same key it reads an earlier rule from at start. onCreate fills
 * defaults in initViews, wires the radio and text listeners, lays any incoming model over the
 * defaults, then rebuilds the summary line. Weekday selection is held only in each day view's tag,
 * which holds the yes or no string. The save, summary and validation code all read those tags by
 * child index. The end date is kept twice: as display text in etEndsOnDate and as a Date in
 * endsOnDate, which also preselects the picker.
 */
package com.lordato.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.helpers.dialogs.DatePickerFragment;
import com.lordato.helpers.dialogs.ListPickerDialog;
import com.lordato.models.RepeatTaskModel;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.TextFormatter;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RepeatTaskActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = RepeatTaskActivity.class.getSimpleName();
    private LinearLayout llBack;
    private MaterialEditText etRepeatMode;
    private LinearLayout llWeeklyDaysLayout;
    private LinearLayout llWeeklyDaysLayoutChild;
    private RadioButton rbEndsOn;
    private MaterialEditText etEndsOnDate;
    private RadioButton rbEndsAfter;
    private MaterialEditText etEndsAfterOccurence;
    private TextView tvOccurence;
    private MaterialEditText etSummary;
    /**
     * Holds the rule read from the launching intent until restoreRepeatTask applies it;
     * saveRepeatTask replaces it with the rule that is returned.
     */
    private RepeatTaskModel repeatTaskModel;
    /**
     * Loaded from the repeat_task_mode array. Index 1 is the mode that shows the weekday row, and
     * every weekly check compares the field text against that entry.
     */
    private String[] repeatModes;
    /**
     * Stays null until a date is picked or restored. A model saved with neither carries null here
     * while etEndsOnDate still shows the default date from initViews.
     */
    private Date endsOnDate;

    /**
     * Runs only after validateInputs passes. The weekday list always has one entry per day view, 1
     * for selected and 0 otherwise, so restoreRepeatTask can index it by child position. If the
     * row holds seven views in Sunday-first order, picking Monday and Friday gives 0,1,0,0,0,1,0.
     */
    private void saveRepeatTask() {
        List<Integer> weekDays = new ArrayList<>();
        if (etRepeatMode.getText().toString().equals(repeatModes[1])) {
            for (int i = 0; i < llWeeklyDaysLayoutChild.getChildCount(); i++) {
                View tv = llWeeklyDaysLayoutChild.getChildAt(i);
                if (tv.getTag().equals(getString(R.string.yes_text))) {
                    weekDays.add(1);
                } else {
                    weekDays.add(0);
                }
            }
        } else {
            // Outside the index-1 mode, any day selections left in the tags are ignored and every
            // slot is saved as 0.
            for (int i = 0; i < llWeeklyDaysLayoutChild.getChildCount(); i++) {
                weekDays.add(0);
            }
        }
        // Both radio flags are stored. The listeners uncheck one button whenever the other is
        // checked, so at most one flag is true.
        repeatTaskModel = new RepeatTaskModel(etRepeatMode.getText().toString(),
                weekDays,
                rbEndsOn.isChecked(),
                rbEndsAfter.isChecked(),
                etEndsOnDate.getText().toString(),
                endsOnDate,
                etEndsAfterOccurence.getText().toString(),
                etSummary.getText().toString()
        );

        Intent intent = new Intent();
        intent.putExtra("repeat_task_detail", repeatTaskModel);
        // The caller gets the model back under the same extra key that onCreate reads.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sets the screen's defaults: the index-1 mode, end by date with tomorrow's date, and the
     * end-after field disabled. The radio buttons are set before setupListeners attaches their
     * listeners, so these calls fire no callbacks and the field states are set directly here.
     */
    private void initViews() {
        repeatModes = getResources().getStringArray(R.array.repeat_task_mode);
        llBack = findViewById(R.id.header_common_ll_back);
        TextView tvHeading = findViewById(R.id.header_common_tv_heading);
        tvHeading.setText(AppUtils.capitalizeWords(TextFormatter.formatTitle(this, getString(R.string.repeat_this_task), true, true)));
        etRepeatMode = findViewById(R.id.etRepeatMode);
        etRepeatMode.setText(repeatModes[1]);
        llWeeklyDaysLayout = findViewById(R.id.llWeeklyDaysLayout);
        llWeeklyDaysLayoutChild = findViewById(R.id.llWeeklyDaysLayoutChild);
        TextView tvSunday = findViewById(R.id.tvSunday);
        TextView tvMonday = findViewById(R.id.tvMonday);
        TextView tvTuesday = findViewById(R.id.tvTuesday);
        TextView tvWednesday = findViewById(R.id.tvWednesday);
        TextView tvThursday = findViewById(R.id.tvThursday);
        TextView tvFriday = findViewById(R.id.tvFriday);
        TextView tvSaturday = findViewById(R.id.tvSaturday);
        rbEndsOn = findViewById(R.id.rbEndsOn);
        etEndsOnDate = findViewById(R.id.etEndsOnDate);
        rbEndsAfter = findViewById(R.id.rbEndsAfter);
        etEndsAfterOccurence = findViewById(R.id.etEndsAfterOccurence);
        tvOccurence = findViewById(R.id.tvOccurence);
        etSummary = findViewById(R.id.etSummary);
        etSummary.setTextColor(getResources().getColor(R.color.black));
        Button btnSave = findViewById(R.id.btnSaveRepetition);
        // The weekday views, the mode field and the date field act as click targets rather than
        // typed input; every click goes to onClick.
        AppUtils.setAllOnClickListeners(this, llBack, etRepeatMode, tvSunday, tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday, etEndsOnDate, btnSave);

        setEditTextEnabled(etEndsOnDate, true);
        setEditTextEnabled(etEndsAfterOccurence, false);

        rbEndsOn.setChecked(true);
        rbEndsAfter.setChecked(false);

        // Tomorrow is the default end date. Calendar months are zero-based, so the month is
        // shifted up by one. The string has no zero padding: day 5 of Calendar month 2 gives
        // "5/3/" plus the year. It is then read with the pattern dd/MM/yyyy and rewritten in the
        // user's date format and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        String dateString = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        etEndsOnDate.setText(DateUtils.getInstance().convertDateFormat(dateString, "dd/MM/yyyy", AppSettings.getDateFormat(this), (AppSettings.getLocale(this))));
    }

    /**
     * Opens the end-date picker with now as its earliest date, preselected to endsOnDate once one
     * exists; the chosen date arrives in onDateSet.
     */
    private void showEndsOnDatePicker() {
        AppUtils.hideKeyboardForView(this, llBack);
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setDateSetListener(this);
        datePickerFragment.setMinDate(System.currentTimeMillis());
        datePickerFragment.setPositiveButtonText(getString(R.string.date_time_picker_positive_button));
        datePickerFragment.setNegativeButtonText(getString(R.string.date_time_picker_negative_button));
        if (endsOnDate != null) {
            datePickerFragment.setSelectedDate(endsOnDate);
        }
        datePickerFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Lays the incoming rule over the defaults from initViews and does nothing when the activity
     * was opened without one. Checking a radio button here fires the listeners from
     * setupListeners, which uncheck the other button, switch the matching field and rebuild the
     * summary.
     */
    private void restoreRepeatTask() {
        if (repeatTaskModel != null) {
            etRepeatMode.setText(repeatTaskModel.getRepeatTaskMode());

            if (etRepeatMode.getText().toString().equals(repeatModes[1])) {
                llWeeklyDaysLayout.setVisibility(View.VISIBLE);
                // The saved list is indexed by child position, so it needs at least as many
                // entries as the row has day views; lists built by saveRepeatTask have exactly
                // that many.
                List<Integer> weekDays = new ArrayList<>(repeatTaskModel.getRepeatTaskWeekDays());
                for (int i = 0; i < llWeeklyDaysLayoutChild.getChildCount(); i++) {
                    if (weekDays.get(i).equals(1)) {
                        // Each day view gets the same tag, color, background and text style that
                        // toggleWeekDay gives it, so later reads of the tag match what is shown.
                        llWeeklyDaysLayoutChild.getChildAt(i).setTag(getString(R.string.yes_text));
                        ((TextView)llWeeklyDaysLayoutChild.getChildAt(i)).setTextColor(getResources().getColor(R.color.colorPrimary));
                        llWeeklyDaysLayoutChild.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.drawable_weekly_days_selected_bg));
                        ViewUtils.applyTextStyle(this, 0, (TextView) llWeeklyDaysLayoutChild.getChildAt(i));
                    } else {
                        llWeeklyDaysLayoutChild.getChildAt(i).setTag(getString(R.string.no_text));
                        ((TextView)llWeeklyDaysLayoutChild.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
                        llWeeklyDaysLayoutChild.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.drawable_weekly_days_bg));
                        ViewUtils.applyTextStyle(this, 3, (TextView) llWeeklyDaysLayoutChild.getChildAt(i));
                    }
                }
            } else {
                llWeeklyDaysLayout.setVisibility(View.GONE);
            }

            if (repeatTaskModel.isEndsOn()) {
                rbEndsOn.setChecked(true);
                etEndsOnDate.setText(repeatTaskModel.getEndsOnDateString());
                // endsOnDate is restored only for the end-by-date choice, so the picker preselects
                // the saved date.
                endsOnDate = repeatTaskModel.getEndsOnDate();
            }
            if (repeatTaskModel.isEndsAfter()) {
                rbEndsAfter.setChecked(true);
                etEndsAfterOccurence.setText(repeatTaskModel.getEndsAfterOccurances());
            }

            // This saved summary is replaced at once by the updateSummary call that follows in
            // onCreate.
            etSummary.setText(repeatTaskModel.getSummary());
        }
    }

    /**
     * Enables or disables a field and uses the lighter hint color when it is disabled; for the
     * occurrences field the label beside it changes color too.
     */
    private void setEditTextEnabled(MaterialEditText editText, boolean enabled) {
        editText.setEnabled(enabled);
        editText.setMetHintTextColor(getResources().getColor(enabled ? R.color.black : R.color.light_black));
        if (editText == etEndsAfterOccurence)
            tvOccurence.setTextColor(getResources().getColor(enabled ? R.color.black : R.color.light_black));
    }

    /**
     * The two radio buttons are kept mutually exclusive here. Checking one unchecks the other,
     * whose own listener then disables its field. Every change rebuilds the summary.
     */
    private void setupListeners() {
        rbEndsOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    rbEndsAfter.setChecked(false);
                }
                setEditTextEnabled(etEndsOnDate, isChecked);
                updateSummary();
            }
        });

        rbEndsAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbEndsOn.setChecked(false);
                }
                setEditTextEnabled(etEndsAfterOccurence, isChecked);
                updateSummary();
            }
        });

        etEndsAfterOccurence.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty count hides the occurrences label and shows the hint. Any text shows
                // the label and clears the hint, so the two never show together.
                tvOccurence.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
                etEndsAfterOccurence.setHint(s.toString().isEmpty() ? getString(R.string.occurences) : "");
                updateSummary();
            }
        });
    }

    /**
     * Rebuilds the read-only summary from the current mode, weekday tags and end choice, and skips
     * when no mode is set. For example, the index-1 mode with Monday and Wednesday tagged yes and
     * an end date gives the mode text, the on_text string, the two day names joined by a comma,
     * then the till string and the date text.
     */
    private void updateSummary() {
        if (etRepeatMode.getText().toString().isEmpty()) {
            return;
        }
        StringBuilder summary = new StringBuilder(etRepeatMode.getText().toString());
        if (etRepeatMode.getText().toString().equals(repeatModes[1])) {
            List<String> weekDays = new ArrayList<>();
            for (int i = 0; i < llWeeklyDaysLayoutChild.getChildCount(); i++) {
                View tv = llWeeklyDaysLayoutChild.getChildAt(i);
                // Child index decides the day name, so the row must run from Sunday at 0 to
                // Saturday at 6; an index past 6 adds no name.
                if (tv.getTag().equals(getString(R.string.yes_text))) {
                    switch (i) {
                        case 0:
                            weekDays.add(getString(R.string.sunday));
                            break;
                        case 1:
                            weekDays.add(getString(R.string.monday));
                            break;
                        case 2:
                            weekDays.add(getString(R.string.tuesday));
                            break;
                        case 3:
                            weekDays.add(getString(R.string.wednesday));
                            break;
                        case 4:
                            weekDays.add(getString(R.string.thursday));
                            break;
                        case 5:
                            weekDays.add(getString(R.string.friday));
                            break;
                        case 6:
                            weekDays.add(getString(R.string.saturday));
                            break;
                    }
                }
            }
            // All seven days become the on_all_days phrase. With none selected, nothing is added
            // after the mode text.
            if (weekDays.size() == 7) {
                summary.append(" ");
                summary.append(getString(R.string.on_all_days));
            } else if (weekDays.size() == 0) {
                Log.v(TAG, weekDays.size() + "");
            } else {
                summary.append(" ");
                summary.append(getString(R.string.on_text));
                for (int i = 0; i < weekDays.size(); i++) {
                    summary.append(" ");
                    summary.append(weekDays.get(i));
                    // A comma follows every day except the last.
                    summary.append(i == weekDays.size() - 1 ? "" : ", ");
                }
            }
        }
        // Only the checked end choice is described, and only when its field has text. The
        // occurrence case adds the count followed by the label's text.
        if (rbEndsOn.isChecked() && !etEndsOnDate.getText().toString().isEmpty()) {
            summary.append(" ");
            summary.append(getString(R.string.till));
            summary.append(" ");
            summary.append(etEndsOnDate.getText().toString());
        } else if (rbEndsAfter.isChecked() && !etEndsAfterOccurence.getText().toString().isEmpty()) {
            summary.append(" ");
            summary.append(getString(R.string.till));
            summary.append(" ");
            summary.append(etEndsAfterOccurence.getText().toString());
            summary.append(" ");
            summary.append(tvOccurence.getText().toString());
        }
        etSummary.setText(summary.toString());
    }

    /**
     * Flips one day by its tag: the no string becomes yes, and any other tag becomes no. Text
     * style 0 marks a selected day and 3 an unselected one, the same pair restoreRepeatTask uses.
     */
    private void toggleWeekDay(int weekDayViewId) {
        TextView tvWeekDay = findViewById(weekDayViewId);
        if (tvWeekDay.getTag().toString().equals(getString(R.string.no_text))) {
            tvWeekDay.setTag(getString(R.string.yes_text));
            tvWeekDay.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvWeekDay.setBackground(getResources().getDrawable(R.drawable.drawable_weekly_days_selected_bg));
            ViewUtils.applyTextStyle(this, 0, tvWeekDay);
        } else {
            tvWeekDay.setTag(getString(R.string.no_text));
            tvWeekDay.setTextColor(getResources().getColor(R.color.black));
            tvWeekDay.setBackground(getResources().getDrawable(R.drawable.drawable_weekly_days_bg));
            ViewUtils.applyTextStyle(this, 3, tvWeekDay);
        }
        updateSummary();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own message. The mode is
     * required, the index-1 mode needs at least one day, ending by date needs date text, and
     * ending after occurrences needs a count of at least 2.
     */
    private boolean validateInputs() {
        if (!getValidator().validateRequired(etRepeatMode, getString(R.string.PleaseEnterRepeatMode))) {
            return false;
        }

        if (etRepeatMode.getText().toString().equals(repeatModes[1])) {
            int weekDaysCount = 0;
            for (int i = 0; i < llWeeklyDaysLayoutChild.getChildCount(); i++) {
                View tv = llWeeklyDaysLayoutChild.getChildAt(i);
                if (tv.getTag().equals(getString(R.string.yes_text))) {
                    weekDaysCount += 1;
                }
            }
            if (weekDaysCount == 0) {
                AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
                dialogBuilder.setMessage(getString(R.string.PleaseSelectAtleastOneWeekDay));
                dialogBuilder.build().show();
                return false;
            }

        }

        if (rbEndsOn.isChecked() && etEndsOnDate.getText().toString().isEmpty()) {
            AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
            dialogBuilder.setMessage(getString(R.string.PleaseEnterEndsOnDate));
            dialogBuilder.build().show();
            return false;
        }

        if (rbEndsAfter.isChecked() && etEndsAfterOccurence.getText().toString().isEmpty()) {
            AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
            dialogBuilder.setMessage(getString(R.string.PleaseEnterEndsAfterOccurance));
            dialogBuilder.build().show();
            return false;
        }
        // Reached only with a non-empty count, because the check above returns first; a count of 1
        // is rejected and 2 passes.
        if (rbEndsAfter.isChecked() && Integer.parseInt(etEndsAfterOccurence.getText().toString()) < 2) {
            AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
            dialogBuilder.setMessage(getString(R.string.EndsAfterOccuranceMinimum2));
            dialogBuilder.build().show();
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back, the date field, save and the mode field are guarded by isMultiClickAllowed and ignore
     * the click when it returns false. Weekday toggles have no such guard.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_common_ll_back:
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }
                onBackPressed();
                break;

            case R.id.tvSunday:
            case R.id.tvMonday:
            case R.id.tvTuesday:
            case R.id.tvWednesday:
            case R.id.tvThursday:
            case R.id.tvFriday:
            case R.id.tvSaturday:
                toggleWeekDay(view.getId());
                break;

            case R.id.etEndsOnDate:
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }
                showEndsOnDatePicker();
                break;

            case R.id.btnSaveRepetition:
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }

                // Save is refused without a network connection, before any validation runs.
                if (!AppUtils.isNetworkConnected(this)) {
                    AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
                    dialogBuilder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    dialogBuilder.build().show();
                    return;
                }

                if (validateInputs()) {
                    saveRepeatTask();
                }
                break;

            case R.id.etRepeatMode:
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }
                // The picker gets the mode array as a list. Choosing an item sets the field, shows
                // the weekday row only for the index-1 mode and rebuilds the summary.
                final ArrayList<String> repeatTaskModes = new ArrayList<>(Arrays.asList(repeatModes));
                ListPickerDialog.create(this).show(getString(R.string.set_repeat_mode), repeatTaskModes, new ListPickerDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        etRepeatMode.setText(item);
                        llWeeklyDaysLayout.setVisibility(item.equals(repeatModes[1]) ? View.VISIBLE : View.GONE);
                        updateSummary();
                    }
                });
                break;
        }
    }

    /**
     * Order matters here. The incoming model is read first. Listeners are attached after the
     * defaults are set but before the restore, so restored radio states drive which fields are
     * enabled. The last updateSummary replaces any stored summary with one built from the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_task);
        attachActivity(this);
        if (getIntent() != null) {
            repeatTaskModel = getIntent().getParcelableExtra("repeat_task_detail");
        }
        initViews();
        setupListeners();
        restoreRepeatTask();
        updateSummary();
    }

    /**
     * The selected Calendar keeps the current time of day and is created after calendarToday, so
     * picking today gives a time at or after now and passes. Only earlier days fail, which shows a
     * message whose OK button reopens the picker.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarSelected = Calendar.getInstance();
        calendarSelected.set(year, monthOfYear, dayOfMonth);

        if (calendarSelected.getTime().equals(calendarToday.getTime())
                || calendarSelected.getTime().after(calendarToday.getTime())) {
            endsOnDate = calendarSelected.getTime();
        } else {
            String invalidTimeMessage = getString(R.string.invalid_selected_date);
            AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
            dialogBuilder.setMessage(invalidTimeMessage);
            dialogBuilder.setPositiveButton(R.string.ok_text);
            dialogBuilder.setDialogListener(new AlertDialogHelper.DialogListener() {
                @Override
                public void onConfirm() {
                    showEndsOnDatePicker();
                }
            });
            dialogBuilder.build().show();
            return;
        }

        // endsOnDate is already stored at this point, but the date text and summary change only
        // while the picker view is shown.
        if (view.isShown()) {
            String dateString = calendarSelected.get(Calendar.DAY_OF_MONTH) + "/" + (calendarSelected.get(Calendar.MONTH) + 1) + "/" + calendarSelected.get(Calendar.YEAR);
            etEndsOnDate.setText(DateUtils.getInstance().convertDateFormat(dateString, "dd/MM/yyyy", AppSettings.getDateFormat(this), (AppSettings.getLocale(this))));
            updateSummary();
        }
    }
}
