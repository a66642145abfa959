/*
 * Builds and drives one editable row for a merchant custom field, where a type spinner sets the
 * kind of field and the value input is reshaped to match. A type chosen through the dropdown
 * reaches onItemSelected, while getFieldView applies a type directly. Both paths end in
 * configureForType, which records dataType and sets the value input's visibility, focusability and
 * keyboard type. Taps on a non-editable value input then open a date picker, time picker or image
 * chooser according to dataType. The picker callbacks write a localized display string into the
 * input's text and an offset-shifted timestamp into its hint, with lastPosition keeping spinner
 * callbacks from re-applying a type already in place.
 */
package com.lordato.customfield.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import com.lordato.activities.AddMerchantActivity
import com.lordato.enums.CustomFieldType
import com.lordato.helpers.AppUtils
import com.lordato.helpers.DateUtils
import com.lordato.helpers.pickers.DatePickerFragment
import com.lordato.helpers.pickers.PickerDialogFragment
import com.lordato.prefs.AppSettings
import com.lordato.prefs.TextFormatter
import com.lordato.utility.plugin.MaterialEditText
import com.wewe.manager.R
import java.util.Calendar
import java.util.Locale

/**
 * Acts as its own listener for the spinner, the value input's clicks and both picker dialogs, so
 * every callback reads and writes the same fields; the context must be an AppCompatActivity for
 * the pickers and an AddMerchantActivity for image selection.
 */
class MerchantAdditionalDataView(private val mContext: Context) : AdapterView.OnItemSelectedListener,
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * Used as the fragment tag for both picker dialogs.
     */
    private val TAG = MerchantAdditionalDataView::class.java.simpleName

    private val mView: View
    /**
     * Spinner position whose type is already applied; onItemSelected ignores a selection equal to
     * it. Starting at 0 means a callback for position 0 is skipped until the view getter resets
     * this to -1.
     */
    private var lastPosition: Int = 0
    /**
     * Type labels indexed by type code; the spinner adapter and tvSelectedItem both read from this
     * one list.
     */
    private val fieldTypeList: ArrayList<String>
    private val etLabel: MaterialEditText
    private val etFieldName: MaterialEditText
    private val etLabelValue: MaterialEditText
    private val cbLabelValue: CheckBox
    private val spnFieldType: Spinner
    /**
     * Shows the label of the applied type, since the spinner is only opened programmatically from
     * llDropdownView.
     */
    private val tvSelectedItem: TextView

    private val llDropdownView: LinearLayout

    /**
     * Date from onDateSet as year/month/day with a one-based month and no zero padding; onTimeSet
     * appends a time to it, so the date picker must finish before the time picker.
     */
    private var dateSelected: String? = null
    private val mLocale: Locale

    private var dataTypeStatus = 1
    /**
     * Type name last applied by configureForType; onClick, onDateSet and onTimeSet branch on it,
     * and while it is null a tap on the value input opens nothing.
     */
    private var dataType: String? = null


    /**
     * Constructor to initialize
     */
    init {
        val inflater = LayoutInflater.from(mContext)
        // Inflated without a parent; callers attach it after taking it from view or getFieldView.
        mView = inflater.inflate(R.layout.content_merchant_additional_data, null)
        fieldTypeList = ArrayList<String>()

        etLabel = mView.findViewById(R.id.add_merchant_additional_et_label)
        etFieldName = mView.findViewById(R.id.add_merchant_additional_et_field_name)
        etLabelValue = mView.findViewById(R.id.add_merchant_additional_et_value)
        cbLabelValue = mView.findViewById(R.id.add_merchant_additional_cb_value)
        spnFieldType = mView.findViewById(R.id.add_merchant_additional_dropdown_sp_values)
        tvSelectedItem = mView.findViewById(R.id.add_merchant_additional_dropdown_tv_value)
        llDropdownView = mView.findViewById(R.id.add_merchant_additional__dropdown_ll_parent)

        // Read once here, so later formatting in the picker callbacks keeps this locale.
        mLocale = AppSettings.getLocale(mContext)

        // Fills fieldTypeList before the adapter below is built over it, so the spinner holds all
        // fourteen labels from the start.
        populateFieldTypes()
        tvSelectedItem?.setText(mContext.getString(R.string.custom_date))
        etLabelValue.isFocusable = false
        dataTypeStatus = 1
        // Taps on the value input go to this class's onClick, which acts only for date and image
        // types.
        etLabelValue.setOnClickListener(this)

        etLabelValue.isFocusableInTouchMode = true
        etLabelValue.isFocusable = true

        llDropdownView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Smart-casts mContext to Activity for the keyboard helper below; a context that
                // is not an Activity throws ClassCastException here.
                mContext as Activity
                // field type of the item currently shown in the dropdown
                val fieldType: CustomFieldType = CustomFieldType.fromTypeName(tvSelectedItem?.getText().toString())

                //set last position with the type of the shown item
                lastPosition = fieldType.typeCode
                AppUtils.setupHideKeyboardOnTouch(llDropdownView, mContext)

                // Opens the spinner list; the setSelection that follows moves it to the shown type
                // without animation, and because lastPosition already equals that position the
                // resulting callback leaves the entered value alone.
                spnFieldType?.performClick()

                spnFieldType.setSelection(lastPosition, false)
            }

        })

        // The adapter wraps fieldTypeList directly, so list index, spinner position and type code
        // are one and the same number.
        val fieldAdapter =
            ArrayAdapter<String?>(
                mContext,
                R.layout.layout_custom_field_dropdown_item, fieldTypeList
            )
        spnFieldType?.setAdapter(fieldAdapter)
        // Every selection, whether made by the user or by setSelection, arrives at onItemSelected.
        spnFieldType?.setOnItemSelectedListener(this)
    }

    /**
     * @return view
     */
    val view: View
        get() {
            // Resetting to -1 makes the next onItemSelected apply its position even when it is 0,
            // so a freshly shown view is configured by the spinner's first callback; getFieldView
            // does not reset it.
            lastPosition = -1
            return mView
        }


    /**
     * @return view
     */
    fun getFieldView(newFieldTypeSelected: String): View {
        // find selected field type
        val fieldType: CustomFieldType = CustomFieldType.fromTypeName(newFieldTypeSelected)

        // Setting the requested type's position means the spinner's first callback for it is
        // ignored, so it does not reset the value field after configureForType below has already
        // set up the requested type.
        lastPosition = fieldType.typeCode
        // fieldTypeList.get throws IndexOutOfBoundsException for any type code outside 0 to 13, as
        // the list holds fourteen labels.
        tvSelectedItem?.setText(fieldTypeList.get(fieldType.typeCode))
        spnFieldType.setSelection(fieldType.typeCode, false)

        // update ui after field type selected
        configureForType(fieldType)
        return mView
    }

    /**
     * Add custom field type labels in the order used to map a selected position to its field type
     */
    private fun populateFieldTypes() {
        // Entry order is the type-code mapping: onItemSelected turns a position into a type with
        // fromTypeCode and getFieldView indexes this list by typeCode, so inserting or reordering
        // a line here shifts every mapping.
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_DATE.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_DATE_FUTURE.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_DATE_PAST.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_DATE_TIME.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_DATETIME_FUTURE.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_DATETIME_PAST.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_EMAIL.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_NUMBER.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_TELEPHONE.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_TEXT.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_CHECKBOX.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_IMAGE.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_SINGLE_SELECT.labelResId))
        fieldTypeList.add(mContext.getString(CustomFieldType.MERCHANT_MULTI_SELECT.labelResId))
    }

    /**
     * @param type select for custom field
     */
    private fun configureForType(type: CustomFieldType) {
        // cache data type name
        dataType = type.typeName
        // show and hide data views accordingly
        when (type) {
            // Date and image types get a non-focusable value input, so a tap reaches onClick and
            // opens a picker instead of a keyboard.
            CustomFieldType.MERCHANT_DATE -> {
                resetValueField(false)
            }

            CustomFieldType.MERCHANT_DATE_FUTURE -> {
                resetValueField(false)
            }

            CustomFieldType.MERCHANT_DATE_PAST -> {
                resetValueField(false)
            }

            CustomFieldType.MERCHANT_DATE_TIME -> {
                resetValueField(false)
            }

            CustomFieldType.MERCHANT_DATETIME_FUTURE -> {
                resetValueField(false)
            }

            CustomFieldType.MERCHANT_DATETIME_PAST -> {
                resetValueField(false)
            }
            // Text-like types get an editable input; resetValueField runs first so the cleared
            // text and focusability are in place before the keyboard type is set.
            CustomFieldType.MERCHANT_EMAIL -> {
                resetValueField(true)
                etLabelValue?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            }

            CustomFieldType.MERCHANT_NUMBER -> {
                resetValueField(true)
                etLabelValue?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            }

            CustomFieldType.MERCHANT_TELEPHONE -> {
                resetValueField(true)
                etLabelValue?.setInputType(InputType.TYPE_CLASS_NUMBER)
            }

            CustomFieldType.MERCHANT_TEXT -> {
                resetValueField(true)
                etLabelValue?.setInputType(InputType.TYPE_CLASS_TEXT)
            }

            // Checkbox skips resetValueField, so the hidden text input keeps whatever text it had
            // and the checkbox keeps its checked state.
            CustomFieldType.MERCHANT_CHECKBOX -> {
                etLabelValue.isFocusableInTouchMode = true
                etLabelValue.isFocusable = true
                cbLabelValue.visibility = View.VISIBLE
                etLabelValue.visibility = View.GONE
            }

            // Image keeps the input non-focusable too; onClick sends its taps to pickImage.
            CustomFieldType.MERCHANT_IMAGE -> {
                resetValueField(false)
            }

            CustomFieldType.MERCHANT_SINGLE_SELECT -> {
                resetValueField(true)
                etLabelValue?.setInputType(InputType.TYPE_CLASS_TEXT)
            }
            CustomFieldType.MERCHANT_MULTI_SELECT -> {
                resetValueField(true)
                etLabelValue?.setInputType(InputType.TYPE_CLASS_TEXT)
            }
            else -> {}
        }

    }

    /**
     * Reset cached value and visibility of value field
     *
     * @param enabled is field enabled for edit
     */
    private fun resetValueField(enabled: Boolean) {
        // Clears the previous value and shows the text input in place of the checkbox, so a type
        // change never carries an old value across.
        etLabelValue.setText("")
        etLabelValue.setHint(mContext.getString(R.string.value))
        etLabelValue.visibility = View.VISIBLE
        cbLabelValue.visibility = View.GONE
        cbLabelValue.setChecked(false)
        if (enabled) {
            etLabelValue.setFocusableInTouchMode(true)
            etLabelValue.setFocusable(true)
        } else {
            etLabelValue.setFocusable(false)
        }
    }

    /**
     * method to show date time picker
     *
     * @param minDate non-zero to use the current time as minimum date
     * @param maxDate non-zero to use the current time as maximum date
     */
    private fun showDateTimePicker(minDate: Long, maxDate: Long) {
        // Requires mContext to be an Activity and, when showing, an AppCompatActivity; any other
        // context throws ClassCastException, which nothing here catches.
        AppUtils.hideKeyboardFromFocus(mContext as Activity)
        // date picker dialog
        val datePickerFragment = DatePickerFragment()
        datePickerFragment.setOnDateSetListener(this)
        datePickerFragment.setPositiveButtonText(mContext.getString(R.string.date_time_picker_positive_button))
        datePickerFragment.setNegativeButtonText(mContext.getString(R.string.date_time_picker_negative_button))
        if (minDate != 0L) {
            datePickerFragment.setMinDate(System.currentTimeMillis())
        }
        if (maxDate != 0L) {
            datePickerFragment.setMaxDate(System.currentTimeMillis())
        }
        datePickerFragment.show((mContext as AppCompatActivity).supportFragmentManager, TAG)
    }

    /**
     * method to open a picker for image selection
     */
    private fun pickImage() {

        val formatter = TextFormatter.getInstance()
        val perms = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        // The same number serves as both the permission request code and the activity request
        // code, so the hosting activity receives the permission result and the picked content
        // under it.
        val readAndWritePermissionGrant = 551
        try {
            // The cast requires an AddMerchantActivity; any other context throws
            // ClassCastException, which the catch below prints, and no chooser opens.
            if (formatter.checkPermissions(
                    mContext as AddMerchantActivity, perms,
                    mContext.getString(R.string.please_grant_read_and_write_permission),
                    readAndWritePermissionGrant
                )
            ) {
                val mineTypes = arrayOf("image/*")
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                // The intent type accepts everything, and on API 19 and above EXTRA_MIME_TYPES
                // narrows the chooser to images; below that any file can be picked.
                intent.setType("*/*")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mineTypes)
                }
                (mContext as Activity).startActivityForResult(intent, readAndWritePermissionGrant)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * method to show the calendar view
     *
     * @param type type is the field data type
     */
    private fun showDatePicker(type: String) {
        // Switches to plain text input before a date string is written into the field.
        etLabelValue.inputType = InputType.TYPE_CLASS_TEXT
        val datePickerFragment = DatePickerFragment()

        datePickerFragment.setOnDateSetListener(this)

        when {
            // Plain date and date-time open unbounded, the future types get a minimum and the past
            // types a maximum, and showDateTimePicker turns each non-zero bound into the current
            // time.
            type == CustomFieldType.MERCHANT_DATE.typeName || type == CustomFieldType.MERCHANT_DATE_TIME.typeName -> {
                showDateTimePicker(0, 0)
            }
            type == CustomFieldType.MERCHANT_DATE_FUTURE.typeName -> {
                showDateTimePicker(System.currentTimeMillis(), 0)
            }
            type == CustomFieldType.MERCHANT_DATE_PAST.typeName -> {
                showDateTimePicker(
                    0,
                    System.currentTimeMillis() + 86340000L
                )
            }
            type == CustomFieldType.MERCHANT_DATETIME_FUTURE.typeName -> {
                showDateTimePicker(System.currentTimeMillis(), 0)
            }
            type == CustomFieldType.MERCHANT_DATETIME_PAST.typeName -> {
                showDateTimePicker(0, System.currentTimeMillis() + 60000)
            }
        }
    }

    /**
     * Method to show time picker
     */
    private fun showPickerDialog() {
        val pickerDialogFragment = PickerDialogFragment()
        pickerDialogFragment.setOnTimeSetListener(this)
        // Follows the app's 24-hour setting; onTimeSet still receives hours from 0 to 23.
        pickerDialogFragment.setIs24Hour(AppSettings.is24HourFormat(mContext))
        pickerDialogFragment.show((mContext as AppCompatActivity).supportFragmentManager, TAG)
    }

    /**
     * Only the value input is handled: the six date types open the date picker and image opens the
     * chooser, while text, number, telephone, select and checkbox types ignore the tap.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.add_merchant_additional_et_value) {
            if (dataType == CustomFieldType.MERCHANT_DATE.typeName) {
                showDatePicker(dataType.toString())
            } else if (dataType == CustomFieldType.MERCHANT_DATE_FUTURE.typeName) {
                showDatePicker(dataType.toString())
            } else if (dataType == CustomFieldType.MERCHANT_DATE_PAST.typeName) {
                showDatePicker(dataType.toString())
            } else if (dataType == CustomFieldType.MERCHANT_DATE_TIME.typeName) {
                showDatePicker(dataType.toString())
            } else if (dataType == CustomFieldType.MERCHANT_DATETIME_FUTURE.typeName) {
                showDatePicker(dataType.toString())
            } else if (dataType == CustomFieldType.MERCHANT_DATETIME_PAST.typeName) {
                showDatePicker(dataType.toString())
            } else if (dataType == CustomFieldType.MERCHANT_IMAGE.typeName) {

                pickImage()
            }
        }
    }
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, hence the +1 in the stored string.
        dateSelected = "$year/${month + 1}/$dayOfMonth"
        val cal = Calendar.getInstance()
        // Sets only year, month and day, so the calendar keeps the current time of day, which then
        // shows up in the hint timestamp for date-only types.
        cal[year, month] = dayOfMonth
        // Date-time types defer writing the field until onTimeSet; isShown keeps the time picker
        // from opening when the date picker view is no longer on screen.
        if (dataType == CustomFieldType.MERCHANT_DATE_TIME.typeName || dataType == CustomFieldType.MERCHANT_DATETIME_FUTURE.typeName || dataType == CustomFieldType.MERCHANT_DATETIME_PAST.typeName) {
            if (view.isShown()) {
                showPickerDialog()
            }
        } else {
            val time = cal.time
            // The hint carries a UTC-style timestamp shifted back by the app's offset in minutes,
            // for example 120 moves it back two hours, while the visible text is formatted from
            // cal.time in the user's date format.
            DateUtils.getInstance().shiftByMinutes(time, -AppSettings.getTimeZoneOffsetMinutes())
            etLabelValue.hint =
                DateUtils.getInstance().formatToPattern(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            etLabelValue.setText(
                DateUtils.getInstance().formatLocalized(
                    cal.time,
                    AppSettings.getDateFormat(mContext), mLocale
                )
            )
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Makes repeat or programmatic selections of the applied position no-ops, so
        // configureForType, which clears the value, runs only on a real type change.
        if (lastPosition != position) {
            lastPosition = position
            // show the label of the selected field type
            tvSelectedItem?.setText(fieldTypeList.get(position))

            // use position in field array as type code to get proper field
            val type: CustomFieldType = CustomFieldType.fromTypeCode(position)

            // show and hide data views accordingly
            configureForType(type)

        }
    }

    /**
     * Leaves the applied type and value unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    override fun onTimeSet(view: TimePicker, h: Int, m: Int) {
        // Builds h:m from the 24-hour callback, e.g. 14 and 5 give 14:5, then converts it to a
        // 12-hour clock with an AM/PM marker to match the pattern parsed below.
        val hhmm = h.toString() + ":" + m
        val time = DateUtils.convertTime(hhmm, "HH:mm", "hh:mm aa")
        // Depends on onDateSet having run first; an unset dateSelected contributes the text null
        // to this string.
        val dateTime = dateSelected + " " + time
        val pasteDate =
            DateUtils.getInstance().parseDate(dateTime, "yyyy/MM/dd hh:mm aa")
        // Computed for every type but only written into the field by the three date-time branches
        // below.
        val formatDateTime = DateUtils.getInstance().formatLocalized(
            pasteDate,
            AppSettings.getDateTimeFormat(mContext), mLocale
        )
        // Plain date-time takes any moment: the hint gets the offset-shifted UTC-style stamp and
        // the text the localized date-time, as in onDateSet.
        if (dataType == CustomFieldType.MERCHANT_DATE_TIME.typeName) {
            val date = DateUtils.getInstance().parseDate(dateTime, "yyyy/MM/dd hh:mm aa")
            DateUtils.getInstance().shiftByMinutes(date, -AppSettings.getTimeZoneOffsetMinutes())
            etLabelValue.hint =
                DateUtils.getInstance().formatToPattern(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            etLabelValue.setText(formatDateTime)
        } else if (dataType == CustomFieldType.MERCHANT_DATETIME_FUTURE.typeName) {
            // A chosen moment already behind the current time is rejected with a message and the
            // field keeps its old value; a moment equal to now passes.
            val timePast = System.currentTimeMillis() > DateUtils.parseToMillis(dateTime, "yyyy/MM/dd hh:mm aa")
            if (timePast) {
                AppUtils.showSuccessSnackbar(
                    mContext as Activity,
                    mContext.getString(R.string.please_select_future_date_time),
                    etLabelValue
                )
            } else {
                val date = DateUtils.getInstance().parseDate(dateTime, "yyyy/MM/dd hh:mm aa")
                DateUtils.getInstance().shiftByMinutes(date, -AppSettings.getTimeZoneOffsetMinutes())
                etLabelValue.hint =
                    DateUtils.getInstance().formatToPattern(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                etLabelValue.setText(formatDateTime)
            }
        } else if (dataType == CustomFieldType.MERCHANT_DATETIME_PAST.typeName) {
            // Mirror of the future check: a moment ahead of now is rejected, while one equal to or
            // before now is written to the hint and text.
            val timeFuture = System.currentTimeMillis() < DateUtils.parseToMillis(dateTime, "yyyy/MM/dd hh:mm aa")
            if (timeFuture) {
                AppUtils.showSuccessSnackbar(
                    mContext as Activity,
                    mContext.getString(R.string.please_select_past_date_time),
                    etLabelValue
                )
            } else {
                val date = DateUtils.getInstance().parseDate(dateTime, "yyyy/MM/dd hh:mm aa")
                DateUtils.getInstance().shiftByMinutes(date, -AppSettings.getTimeZoneOffsetMinutes())
                etLabelValue.hint =
                    DateUtils.getInstance().formatToPattern(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                etLabelValue.setText(formatDateTime)

            }
        }
    }
}
