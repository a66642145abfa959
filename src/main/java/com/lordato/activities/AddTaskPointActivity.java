/*
 * Edits one task point and returns it to the caller as JSON. onCreate binds the views and then
 * loadPoint reads the extras, filling the form for an existing point. The customer look-up,
 * address screen, date and time pickers, image uploads and template requests each write into
 * shared fields (customerId, latitude, longitude, startTime, endTime, images, customFields). On
 * save, validatePoint checks those fields and buildPoint reads them back. The fillingForm flag
 * stops text set from code from starting a customer look-up.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordato.adapters.AddTaskImageAdapter;
import com.lordato.adapters.CustomerSearchAdapter;
import com.lordato.customfield.ui.CalendarFieldView;
import com.lordato.customfield.ui.CheckboxFieldView;
import com.lordato.customfield.ui.ChecklistFieldView;
import com.lordato.customfield.ui.ConditionalFieldView;
import com.lordato.customfield.ui.DisabledFieldView;
import com.lordato.customfield.ui.DropdownFieldView;
import com.lordato.customfield.ui.TableFieldView;
import com.lordato.customfield.ui.TelephoneFieldView;
import com.lordato.customfield.ui.TextFieldView;
import com.lordato.enums.TeamType;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.dialogs.DatePickerFragment;
import com.lordato.helpers.dialogs.ListPickerDialog;
import com.lordato.helpers.images.ImagePathResolver;
import com.lordato.helpers.pickers.PickerDialogFragment;
import com.lordato.models.AddTaskPointsModel;
import com.lordato.models.CustomFieldItem;
import com.lordato.models.CustomerDetails;
import com.lordato.models.CustomerList.CustomerList;
import com.lordato.models.ImagesList;
import com.lordato.models.ReferenceImages;
import com.lordato.models.TemplateData.Template;
import com.lordato.models.TemplateData.TemplateDataResponse;
import com.lordato.models.UserLayoutFields.CustomField;
import com.lordato.models.UserLayoutFields.UserLayoutFieldResponse;
import com.lordato.models.UserLayoutFields.WorkFlowData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.MultipartParams;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

/**
 * Form for one pickup, delivery or appointment point of a task being created: customer (with a
 * look-up by name), address (GetAddressActivity), time, description, order id, reference images
 * and a template's custom fields.
 * <p>
 * In: "is_pickup_point", "layout_type", "task_point_position" (-1 for a new point),
 * "pickup_arraylist" and "deliver_arraylist" (the task's points, to keep deliveries after
 * pickups), and for an existing point "data" (JSON array of the whole points of its list) or
 * "task_point_detail". Out, with RESULT_OK: "task_point_detail" (the point as JSON, keys as in
 * buildPoint), "is_pickup_point" and "task_point_position".
 */
public class AddTaskPointActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also used as the fragment tag for both the date picker and the time picker.
     */
    private static final String TAG = AddTaskPointActivity.class.getSimpleName();
    /**
     * The stored form of startTime and endTime; what is shown in the fields is a reformatted copy.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int REQUEST_ADDRESS = 302;
    /**
     * The table screen's result arrives under this code with the table's index under "position".
     */
    private static final int REQUEST_TABLE = 316;

    /**
     * Any value other than the pickup-and-delivery code gets an end time and skips the
     * pickup-before-delivery check.
     */
    protected int layoutType;
    protected boolean isPickup;
    /**
     * Stays -1 for a new point and is sent back unchanged, so the caller knows which entry it has.
     */
    private int position = -1;

    protected TextView tvHeading;
    private EditText etName, etPhone, etEmail, etAddress, etStartTime, etEndTime, etDescription,
            etOrderId, etTemplate;
    private RecyclerView rvCustomers;
    private LinearLayout llCustomFields;

    /**
     * These start as "" rather than null, so isEmpty checks are safe; latitude and longitude stay
     * "" until an address is picked or a point is filled.
     */
    private String latitude = "", longitude = "", customerId = "", startTime = "", endTime = "",
            templateName = "";
    /**
     * Replaced as a whole when a point is filled or a template is chosen; a table result replaces
     * one entry by index. Its contents go out as meta_data.
     */
    private ArrayList<CustomFieldItem> customFields = new ArrayList<>();
    /**
     * Final and handed to the image adapter, so it is changed in place and every change is
     * followed by refreshImages.
     */
    private final ArrayList<ImagesList> images = new ArrayList<>();
    private AddTaskImageAdapter imageAdapter;
    private CustomerSearchAdapter customerAdapter;
    /**
     * Kept so the next keystroke can cancel a look-up that has not returned yet.
     */
    private Call<CustomerList> customerCall;
    /** Set while the form is filled in code, so that the name field does not start a look-up. */
    private boolean fillingForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task_point);
        // initViews must run first, because loadPoint and fillForm write into the views it binds.
        initViews();
        loadPoint();
    }

    private void initViews() {
        LinearLayout llBack = findViewById(R.id.header_common_ll_back);
        tvHeading = findViewById(R.id.header_common_tv_heading);
        etName = findViewById(R.id.add_task_point_et_name);
        etPhone = findViewById(R.id.add_task_point_et_phone);
        etEmail = findViewById(R.id.add_task_point_et_email);
        etAddress = findViewById(R.id.add_task_point_et_address);
        etStartTime = findViewById(R.id.add_task_point_et_start_time);
        etEndTime = findViewById(R.id.add_task_point_et_end_time);
        etDescription = findViewById(R.id.add_task_point_et_description);
        etOrderId = findViewById(R.id.add_task_point_et_order_id);
        etTemplate = findViewById(R.id.add_task_point_et_template);
        llCustomFields = findViewById(R.id.add_task_point_ll_custom_fields);
        Button btnAddImage = findViewById(R.id.add_task_point_btn_add_image);
        Button btnSave = findViewById(R.id.add_task_point_btn_save);
        AppUtils.setAllOnClickListeners(this, llBack, etAddress, etStartTime, etEndTime, etTemplate,
                btnAddImage, btnSave);

        rvCustomers = findViewById(R.id.add_task_point_rv_customers);
        rvCustomers.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list and gets this activity, so a tapped result comes
        // back through onCustomerSelected.
        customerAdapter = new CustomerSearchAdapter(this, new ArrayList<CustomerDetails>(), this, null);
        rvCustomers.setAdapter(customerAdapter);

        RecyclerView rvImages = findViewById(R.id.add_task_point_rv_images);
        // Reference images run in a single horizontal row.
        rvImages.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imageAdapter = new AddTaskImageAdapter(this, images);
        rvImages.setAdapter(imageAdapter);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText from code also fires this watcher, so the flag is what keeps fillForm
                // and onCustomerSelected from starting a look-up.
                if (!fillingForm) {
                    // Typing a name drops the chosen customer's id, so an edited name is not saved
                    // with another customer's id until a result is picked again.
                    customerId = "";
                    searchCustomers(s.toString().trim());
                }
            }
        });
    }

    /**
     * Reads the extras. An existing point is filled from its whole JSON in "data", or else from the
     * list's own copy in "task_point_detail" (times and address only).
     */
    protected void loadPoint() {
        Intent intent = getIntent();
        // Missing extras default to a pickup point on a pickup-and-delivery task.
        isPickup = intent.getBooleanExtra("is_pickup_point", true);
        layoutType = intent.getIntExtra("layout_type", TeamType.PICKUP_AND_DELIVERY.code);
        position = intent.getIntExtra("task_point_position", -1);
        if (layoutType != TeamType.PICKUP_AND_DELIVERY.code) {
            tvHeading.setText("Task point");
        } else {
            tvHeading.setText(isPickup ? "Pickup point" : "Delivery point");
        }
        // Done before any filling, so the end-time field is hidden or shown to match the layout
        // type even for a new point.
        showTimeFields();
        // A new point stops here and keeps the empty form.
        if (position < 0) {
            return;
        }
        JsonObject point = null;
        String data = intent.getStringExtra("data");
        if (!AppUtils.isNullOrEmpty(data)) {
            JsonArray points = getGson().fromJson(data, JsonArray.class);
            // The index must fall inside the array and point at an object; otherwise the single
            // copy in "task_point_detail" is tried next.
            if (points != null && position < points.size() && points.get(position).isJsonObject()) {
                point = points.get(position).getAsJsonObject();
            }
        }
        if (point == null && !AppUtils.isNullOrEmpty(intent.getStringExtra("task_point_detail"))) {
            point = getGson().fromJson(intent.getStringExtra("task_point_detail"), JsonObject.class);
        }
        if (point != null) {
            fillForm(point);
        }
    }

    /**
     * Appointment and field-workforce points have an end time as well.
     */
    protected void showTimeFields() {
        etEndTime.setVisibility(hasEndTime() ? View.VISIBLE : View.GONE);
        etStartTime.setHint(hasEndTime() ? "Start time" : "Time");
    }

    private boolean hasEndTime() {
        return layoutType != TeamType.PICKUP_AND_DELIVERY.code;
    }

    protected void fillForm(JsonObject point) {
        // Raised only around the setText calls, so no customer look-up is sent while the stored
        // values are written in.
        fillingForm = true;
        etName.setText(text(point, "name"));
        etPhone.setText(text(point, "phone"));
        etEmail.setText(text(point, "email"));
        etAddress.setText(text(point, "address"));
        etDescription.setText(text(point, "description"));
        etOrderId.setText(text(point, "order_id"));
        fillingForm = false;
        customerId = text(point, "customer_id");
        latitude = text(point, "latitude");
        longitude = text(point, "longitude");
        // setTime keeps the raw stored string and shows a formatted copy; an empty value leaves
        // the field blank.
        setTime(true, text(point, "start_time"));
        setTime(false, text(point, "end_time"));

        // Images from a saved point carry only a server URL and no local path, so buildPoint sends
        // them again unchanged.
        images.clear();
        if (point.has("ref_images") && point.get("ref_images").isJsonArray()) {
            for (JsonElement url : point.getAsJsonArray("ref_images")) {
                // Each entry of ref_images has to be a JSON string for getAsString to work.
                images.add(new TaskImage(url.getAsString(), null));
            }
        }
        refreshImages();

        templateName = text(point, "template_name");
        etTemplate.setText(templateName);
        // With no meta_data array the point has no custom fields, and showCustomFields then clears
        // the container.
        customFields = new ArrayList<>();
        if (point.has("meta_data") && point.get("meta_data").isJsonArray()) {
            customFields = getGson().fromJson(point.get("meta_data"), new TypeToken<ArrayList<CustomFieldItem>>() {
            }.getType());
        }
        showCustomFields();
    }

    /**
     * The point as sent to the back end: name, phone, email, customer_id, address, latitude,
     * longitude, start_time, end_time, description, order_id, ref_images (uploaded URLs),
     * template_name and meta_data (the template's fields).
     */
    protected JsonObject buildPoint() {
        // Text fields are read trimmed; latitude, longitude, times and template name come from the
        // stored fields rather than from the views.
        JsonObject point = new JsonObject();
        point.addProperty("name", AppUtils.getTrimmedText(etName));
        point.addProperty("phone", AppUtils.getTrimmedText(etPhone));
        point.addProperty("email", AppUtils.getTrimmedText(etEmail));
        // The key is left out completely when no customer was picked from the look-up.
        if (!customerId.isEmpty()) {
            point.addProperty("customer_id", customerId);
        }
        point.addProperty("address", AppUtils.getTrimmedText(etAddress));
        point.addProperty("latitude", latitude);
        point.addProperty("longitude", longitude);
        point.addProperty("start_time", startTime);
        // A pickup-and-delivery point has a single time, so the same value goes out as both
        // start_time and end_time.
        point.addProperty("end_time", hasEndTime() ? endTime : startTime);
        point.addProperty("description", AppUtils.getTrimmedText(etDescription));
        point.addProperty("order_id", AppUtils.getTrimmedText(etOrderId));
        JsonArray refImages = new JsonArray();
        for (ImagesList image : images) {
            // An image still uploading reports an empty URL, so a save during an upload leaves it
            // out.
            if (!AppUtils.isNullOrEmpty(image.getImageServerUrl())) {
                refImages.add(image.getImageServerUrl());
            }
        }
        point.add("ref_images", refImages);
        point.addProperty("template_name", templateName);
        // The whole list is serialised as it stands at save time.
        point.add("meta_data", getGson().toJsonTree(customFields));
        return point;
    }

    /**
     * Address and time are required; an end time must follow the start; a delivery may not come
     * before a pickup of the same task; an email, when given, must be valid; required template
     * fields must be filled.
     */
    protected boolean validatePoint() {
        // Each check returns at the first failure, so only one message is shown per save attempt.
        if (!getValidator().validateRequired(etAddress, "Please enter the address")) {
            return false;
        }
        // Only the start time is required unless the layout also has an end time.
        if (startTime.isEmpty() || (hasEndTime() && endTime.isEmpty())) {
            AppUtils.showSnackbar(this, "Please select the time");
            return false;
        }
        Date start = DateUtils.getInstance().parseDate(this, startTime);
        // The end must be strictly later: a start and end at the same minute are rejected.
        if (hasEndTime() && !DateUtils.getInstance().parseDate(this, endTime).after(start)) {
            AppUtils.showSnackbar(this, "The end time must be after the start time");
            return false;
        }
        if (!isInOrderWithOtherPoints(start)) {
            AppUtils.showSnackbar(this, "A delivery cannot be before a pickup of the same task");
            return false;
        }
        // An empty email is allowed; a filled one must pass the validator.
        if (!AppUtils.getTrimmedText(etEmail).isEmpty() && !getValidator().validateEmail(etEmail)) {
            return false;
        }
        for (CustomFieldItem item : customFields) {
            // Required is the string "1"; a required field with null or empty data stops the save
            // and names its label.
            if ("1".equals(item.getRequired()) && AppUtils.isNullOrEmpty(item.getData())) {
                AppUtils.showSnackbar(this, item.getLabelName(this) + getString(R.string.required));
                return false;
            }
        }
        return true;
    }

    /**
     * Only pickup-and-delivery tasks are checked. A pickup fails if it starts after any delivery,
     * and a delivery fails if it starts before any pickup. Equal times pass. For example, a pickup
     * at 14:00 with a delivery at 13:00 fails, while a pickup at 13:00 with a delivery at 13:00
     * passes.
     */
    private boolean isInOrderWithOtherPoints(Date start) {
        if (layoutType != TeamType.PICKUP_AND_DELIVERY.code) {
            return true;
        }
        // A pickup is compared with the delivery list and a delivery with the pickup list; without
        // that list there is nothing to check.
        ArrayList<AddTaskPointsModel> others = getIntent().getParcelableArrayListExtra(isPickup ? "deliver_arraylist" : "pickup_arraylist");
        if (others == null) {
            return true;
        }
        for (AddTaskPointsModel other : others) {
            Date otherStart = DateUtils.getInstance().parseDate(this, other.getStart_time());
            if (isPickup ? start.after(otherStart) : start.before(otherStart)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is returned until validation passes; the caller gets the point together with its
     * kind and position to place it.
     */
    protected void savePoint() {
        if (!validatePoint()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("task_point_detail", buildPoint().toString());
        intent.putExtra("is_pickup_point", isPickup);
        intent.putExtra("task_point_position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Looks customers up by the typed name (two characters or more); a newer look-up cancels the
     * one still running.
     */
    private void searchCustomers(String name) {
        // The earlier call is cancelled before the length check, so shortening the name also drops
        // a pending look-up.
        if (customerCall != null) {
            customerCall.cancel();
        }
        // Below two characters no request is sent and the result list is hidden.
        if (name.length() < 2) {
            rvCustomers.setVisibility(View.GONE);
            return;
        }
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        // Needs stored user data with a user id, as uploadImage does.
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("customer_name", name);
        customerCall = ApiClient.getApiService(this).findCustomerWithName(builder.build().getMap());
        customerCall.enqueue(new ApiCallback<CustomerList>(this, false, false) {
            @Override
            public void onSuccess(CustomerList response) {
                // A null data list is treated as no matches, which hides the result list.
                ArrayList<CustomerDetails> customers = new ArrayList<>();
                if (response.getData() != null) {
                    customers.addAll(response.getData());
                }
                customerAdapter.setFilterList(customers);
                rvCustomers.setVisibility(customers.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Called by CustomerSearchAdapter when a customer of the look-up is tapped.
     */
    public void onCustomerSelected(CustomerDetails customer) {
        // The flag keeps these setText calls from clearing customerId and starting a new look-up
        // through the watcher.
        fillingForm = true;
        etName.setText(customer.getName());
        etPhone.setText(customer.getNumber());
        etEmail.setText(customer.getEmail());
        fillingForm = false;
        // Set last, so the picked customer's id goes out as customer_id in buildPoint.
        customerId = String.valueOf(customer.getCustomerId());
        rvCustomers.setVisibility(View.GONE);
        AppUtils.hideKeyboardForView(this, etName);
    }

    /**
     * Called by AddTaskImageAdapter after it removed an image, and after an upload ends.
     */
    public void refreshImages() {
        // Redraws the whole image list; it is used for adds, removals and finished uploads alike.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Uploads a picked image; it shows with a loader until the upload returns its URL, and is
     * dropped when the upload fails.
     */
    private void uploadImage(String path) {
        // Shown at once from its local path with no URL; the URL is filled in once the upload
        // returns.
        final TaskImage image = new TaskImage(null, path);
        images.add(image);
        refreshImages();
        MultipartParams params = new MultipartParams.MultipartParamsBuilder()
                .add("access_token", AppSettings.getAccessToken(this))
                .add("user_id", AppSettings.getUserData(this).getData().getUserId())
                .addFile("ref_image", new File(path))
                .build();
        ApiClient.getApiService(this).getImageUrl(params.getMap()).enqueue(new ApiCallback<ReferenceImages>(this, false) {
            @Override
            public void onSuccess(ReferenceImages response) {
                if (AppUtils.hasItems(response.getData())) {
                    // Writes into the same object held in images, so buildPoint picks it up
                    // without a new list entry.
                    image.url = response.getData().get(0);
                } else {
                    // A reply without any URL counts as a failure and drops the image.
                    images.remove(image);
                }
                refreshImages();
            }

            @Override
            public void onFailure(ApiError error) {
                // A failed upload removes the image, so no entry is left without a URL.
                images.remove(image);
                refreshImages();
            }
        });
    }

    /**
     * Offers the templates of the user's layout type; the chosen one's fields are loaded.
     */
    private void pickTemplate() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        // The layout type comes from the logged-in user's data, not from this point's layoutType
        // extra.
        builder.add("layout_type", AppSettings.getUserData(this).getData().getLayoutType());
        ApiClient.getApiService(this).getTemplatesName(builder.build().getMap()).enqueue(new ApiCallback<TemplateDataResponse>(this, true) {
            @Override
            public void onSuccess(TemplateDataResponse response) {
                ArrayList<String> names = new ArrayList<>();
                if (response.getData() != null) {
                    for (Template template : response.getData()) {
                        names.add(template.getTemplateName());
                    }
                }
                // With no template names the user gets a message and no picker opens.
                if (names.isEmpty()) {
                    AppUtils.showSnackbar(AddTaskPointActivity.this, getString(R.string.no_data_found));
                    return;
                }
                ListPickerDialog.create(AddTaskPointActivity.this).show(getString(R.string.select_template), names,
                        new ListPickerDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position, String item) {
                                // Only the name is passed on; its fields are fetched in a second
                                // request.
                                loadTemplateFields(item);
                            }
                        });
            }
        });
    }

    /**
     * The layout fields name each template with its items under "custom_field"; the items of the
     * chosen template become this point's fields.
     */
    private void loadTemplateFields(final String name) {
        // The template only takes effect when this request succeeds; until then the previous
        // template and fields stay.
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("layout_type", AppSettings.getUserData(this).getData().getLayoutType());
        builder.add("template_name", name);
        ApiClient.getApiService(this).getUserLayoutFields(builder.build().getMap()).enqueue(new ApiCallback<UserLayoutFieldResponse>(this, true) {
            @Override
            public void onSuccess(UserLayoutFieldResponse response) {
                ArrayList<CustomFieldItem> items = new ArrayList<>();
                if (response.getData() != null) {
                    // Every layout and template is scanned, and a later match replaces an earlier
                    // one; with no match the template is set with an empty field list.
                    for (WorkFlowData layout : response.getData()) {
                        if (layout.getCustomField() == null) {
                            continue;
                        }
                        for (CustomField template : layout.getCustomField()) {
                            if (name.equals(template.getTemplate()) && template.getItems() != null) {
                                items = template.getItems();
                            }
                        }
                    }
                }
                templateName = name;
                etTemplate.setText(name);
                customFields = items;
                showCustomFields();
            }
        });
    }

    /**
     * One field view per template item, as ConditionalFieldView renders its children. Tables open
     * SubTaskActivity with their index, which comes back under 316.
     */
    private void showCustomFields() {
        // Views are rebuilt from scratch each time, so one entry replaced by a table result still
        // redraws every field.
        llCustomFields.removeAllViews();
        for (int i = 0; i < customFields.size(); i++) {
            CustomFieldItem item = customFields.get(i);
            View view;
            // A null data type becomes "" and falls through to a plain text field.
            switch (AppUtils.emptyIfNull(item.getDataType())) {
                case "Telephone":
                    view = new TelephoneFieldView(this).bindView(item, false);
                    break;
                case "Checkbox":
                    view = new CheckboxFieldView(this).bindView(item, false);
                    break;
                case "Checklist":
                    view = new ChecklistFieldView(this).bindView(item, false);
                    break;
                case "Dropdown":
                    view = new DropdownFieldView(this).bind(item, false);
                    break;
                case "Conditional-Dropdown":
                case "Conditional-Checkbox":
                    view = new ConditionalFieldView(this).bind(item, false);
                    break;
                case "Date":
                case "Date-Future":
                case "Date-Past":
                case "Date-Today":
                case "Date-Time":
                case "Datetime-Past":
                case "Datetime-Future":
                    view = new CalendarFieldView(this).bindView(item, false, false);
                    break;
                case "Table":
                    // The index i is handed to the table view, and that index is what later comes
                    // back under "position" in a REQUEST_TABLE result.
                    view = new TableFieldView(this).bindTable(item, i);
                    break;
                case "Image":
                case "Audio":
                case "Document":
                    // Image, audio and document fields are shown but cannot be edited on this
                    // form.
                    view = new DisabledFieldView(this).bind(item);
                    break;
                default:
                    view = new TextFieldView(this).bindView(item, false);
            }
            // A binder that returns null simply adds no view for that item.
            if (view != null) {
                llCustomFields.addView(view);
            }
        }
    }

    /**
     * A date pick opens a time pick, and both write into one Calendar; the value is stored only
     * once the time is set, so cancelling either step keeps the old time.
     */
    private void pickDateTime(final boolean isStart) {
        AppUtils.hideKeyboardFromFocus(this);
        // Starts from the current moment, and only the date, hour, minute and second are replaced.
        final Calendar calendar = Calendar.getInstance();
        String current = isStart ? startTime : endTime;
        DatePickerFragment dateFragment = new DatePickerFragment();
        // An existing time is preselected in the date picker.
        if (!current.isEmpty()) {
            dateFragment.setSelectedDate(DateUtils.getInstance().parseDate(this, current));
        }
        dateFragment.setOnDateSetListener((dateView, year, month, day) -> {
            calendar.set(year, month, day);
            PickerDialogFragment timeFragment = new PickerDialogFragment();
            timeFragment.set24HourView(AppSettings.is24HourFormat(this));
            timeFragment.setOnTimeSetListener((timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds are set to zero, so a stored time always ends in ":00".
                calendar.set(Calendar.SECOND, 0);
                // Locale.ENGLISH keeps the stored string in ASCII digits whatever the device
                // locale is.
                setTime(isStart, DateUtils.getInstance().formatDate(calendar.getTime(), TIME_FORMAT, Locale.ENGLISH));
            });
            timeFragment.show(getSupportFragmentManager(), TAG);
        });
        dateFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Times are kept as "yyyy-MM-dd HH:mm:ss" and shown in the user's date-time format.
     */
    private void setTime(boolean isStart, String value) {
        // The stored value is parsed and formatted again in the user's date-time format and locale
        // for display.
        String shown = value.isEmpty() ? "" : DateUtils.getInstance().formatDate(
                DateUtils.getInstance().parseDate(this, value), AppSettings.getDateTimeFormat(this), AppSettings.getLocale(this));
        if (isStart) {
            startTime = value;
            etStartTime.setText(shown);
        } else {
            endTime = value;
            etEndTime.setText(shown);
        }
    }

    /**
     * The current address and coordinates are passed on; empty coordinate strings go through
     * parseDoubleSafe.
     */
    private void openAddressPicker() {
        Bundle bundle = new Bundle();
        bundle.putString("address", AppUtils.getTrimmedText(etAddress));
        bundle.putDouble("latitude", AppUtils.parseDoubleSafe(latitude));
        bundle.putDouble("longitude", AppUtils.parseDoubleSafe(longitude));
        ActivityNavigator.startActivityForResult(this, GetAddressActivity.class, REQUEST_ADDRESS, bundle);
    }

    /**
     * A missing key and a JSON null both read as "".
     */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    @Override
    public void onClick(View view) {
        // Back always responds; every other tap is gated by isMultiClickAllowed.
        if (view.getId() != R.id.header_common_ll_back && !AppUtils.isMultiClickAllowed()) {
            return;
        }
        switch (view.getId()) {
            case R.id.header_common_ll_back:
                onBackPressed();
                break;
            case R.id.add_task_point_et_address:
                openAddressPicker();
                break;
            case R.id.add_task_point_et_start_time:
                pickDateTime(true);
                break;
            case R.id.add_task_point_et_end_time:
                pickDateTime(false);
                break;
            case R.id.add_task_point_et_template:
                pickTemplate();
                break;
            case R.id.add_task_point_btn_add_image:
                // Opens the gallery for a single image, with the camera option hidden.
                ImagePicker.create(this).single().showCamera(false).returnMode(ReturnMode.GALLERY_ONLY).start();
                break;
            case R.id.add_task_point_btn_save:
                savePoint();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data is ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The image picker's own request code is checked first, before the address and table
        // codes.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            if (image != null) {
                uploadImage(new ImagePathResolver(this).resolve(image.getPath()));
            }
        } else if (requestCode == REQUEST_ADDRESS) {
            String address = data.getStringExtra("address");
            LatLng latLng = data.getParcelableExtra("selected_latlng");
            // The address is only changed when both the text and the coordinates came back;
            // otherwise the previous values stay.
            if (!AppUtils.isNullOrEmpty(address) && latLng != null) {
                etAddress.setText(address);
                // Clears any error left on the field by an earlier failed save.
                etAddress.setError(null);
                latitude = String.valueOf(latLng.latitude);
                longitude = String.valueOf(latLng.longitude);
            }
        } else if (requestCode == REQUEST_TABLE) {
            // An index outside the current field list is ignored, for example when the list was
            // replaced while the table screen was open.
            int index = data.getIntExtra("position", -1);
            if (index >= 0 && index < customFields.size()) {
                // The edited table replaces its entry from the "table_fields" JSON, and the form
                // is redrawn.
                customFields.set(index, getGson().fromJson(data.getStringExtra("table_fields"), CustomFieldItem.class));
                showCustomFields();
            }
        }
    }

    /**
     * A reference image: its local file while it uploads, then its URL on the server.
     */
    private static class TaskImage extends ImagesList {
        /**
         * The URL is mutable because the upload callback fills it in; the path is fixed when the
         * image is picked.
         */
        private String url;
        private final String path;

        TaskImage(String url, String path) {
            this.url = url;
            this.path = path;
        }

        @Override
        public boolean isReload() {
            // Always false.
            return false;
        }

        @Override
        public String getImageServerUrl() {
            // Returns "" rather than null while an upload is pending, which is what buildPoint
            // uses to skip the image.
            return AppUtils.emptyIfNull(url);
        }

        @Override
        public String getImageFolderPath() {
            return path;
        }
    }
}
