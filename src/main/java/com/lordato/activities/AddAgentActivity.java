/*
 * Runs the form for creating a new agent: a name, contact details, login credentials, team,
 * schedule permission, vehicle, tags and an optional photo. The form is validated and then sent as
 * one multipart request; on success the server's message goes back to the caller as an OK result.
 * Team and tag choices come from an AssignAgentResponse passed as JSON in the "agentResponse"
 * extra. Tag state lives in two lists. mTagArrayList holds the committed selection, which is drawn
 * as chips and sent with the request. tagTempArrayList is a working copy behind the slide-up tag
 * panel; it is rebuilt from the committed list whenever the panel opens or is dismissed with back.
 */
package com.lordato.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.google.gson.JsonSyntaxException;
import com.lordato.adapters.TagListAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.helpers.dialogs.ListPickerDialog;
import com.lordato.helpers.image.ImageChooser;
import com.lordato.helpers.image.ImagePathResolver;
import com.lordato.helpers.views.TagChipView;
import com.lordato.models.TagModel;
import com.lordato.models.fleetdetailmanager.AssignAgentResponse;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.TextFormatter;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.MultipartParams;
import com.lordato.utility.plugin.MaterialEditText;
import com.lordato.view.FlowLayout;
import com.wewe.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

public class AddAgentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Duration in milliseconds for both the slide-in and the slide-out of the tag panel.
     */
    private static final int ANIMATION_TIME = 400;
    private MaterialEditText etEmail, etCountryCode, etPhone, etPassword,
            etUserName, etFirstName, etLastName, etTransportDescription,
            etLicencePlate, etColor, etScheduledPermissions, etTeams, etNewTag;
    private FlowLayout flTags;
    private LinearLayout llVehicleLayout, llTagsLayout;
    private ImageView ivVehicleTruck, ivVehicleCar, ivVehicleBike, ivVehicleScooter,
            ivVehicleCycle, ivVehicleWalking, ivAvtar;
    private TextView tvHeading, tvAddPhoto, tvNoTagsFound;
    private RecyclerView rvTagsList;
    private ScrollView svMain;
    private EditText etTagSearch;
    /**
     * Formatted schedule permission labels. The picker's position 0, 1 and 2 or above map to the
     * canView/canEdit pairs set in onClick, and index 1 is the label shown by default.
     */
    private String[] schedulePermissions;
    private ImageChooser mImageChooser;
    private AlertDialog mAlertDialog;
    private File imageFile;
    private AssignAgentResponse fleetResponse;
    private UserData userData;
    private TagListAdapter tagsCheckListAdapter;
    /**
     * Committed tag selection: refreshTagChips draws chips from its selected entries, and
     * submitAgent joins their names into the "tags" field.
     */
    private ArrayList<TagModel> mTagArrayList = new ArrayList<>();
    /**
     * Working copy of the tags for the tag panel's list. It is refilled with fresh TagModel
     * copies, so toggles in the panel leave the committed list alone until done or close is
     * pressed.
     */
    private ArrayList<TagModel> tagTempArrayList = new ArrayList<>();
    /**
     * These defaults equal schedule option 1 (view only), which matches the label bindAgentData
     * shows at start. They are sent only when the calendar availability status is 1.
     */
    private Integer canView = 1;
    private Integer canEdit = 0;
    /**
     * 0 means no vehicle has been picked. selectVehicle sets a value from 1 to 6, and submitAgent
     * sends the vehicle fields only when the value is above 0.
     */
    private Integer transportType = 0;
    /**
     * Stays null until a team is picked, and "team_ids" is left out of the request while it is
     * null.
     */
    private Integer teamId;
    private country.code.picker.CountryCodePicker picker;
    /**
     * Flipped on each tap of the password field to switch between masked and plain text.
     */
    private boolean isPasswordShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_agent);
        this.attachActivity(this);
        userData = AppSettings.getUserData(this);
        // The labels are formatted once here, so the picker items and the default text set in
        // bindAgentData use the same strings.
        schedulePermissions = getResources().getStringArray(R.array.schedule_permission_list);
        for (int i = 0; i < schedulePermissions.length; i++) {
            schedulePermissions[i] = TextFormatter.formatText(this, schedulePermissions[i], true, true);
        }
        // A malformed extra only prints a stack trace and leaves fleetResponse null. With no
        // response, no tag adapter is created and the team picker never opens.
        try {
            if (getIntent().hasExtra("agentResponse")) {
                String groupsResponse = getIntent().getStringExtra("agentResponse");
                fleetResponse = getGson().fromJson(groupsResponse, AssignAgentResponse.class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // The order matters: the views must exist before bindAgentData fills them and seeds the
        // tag lists, and chips can be drawn only after the lists are seeded.
        initViews();
        bindAgentData();
        refreshTagChips();
    }

    private void initViews() {
        svMain = findViewById(R.id.add_agent_sv_main);
        LinearLayout llBack = findViewById(R.id.header_common_ll_back);
        tvHeading = findViewById(R.id.header_common_tv_heading);
        LinearLayout llImage = findViewById(R.id.add_agent_ll_image);
        ivAvtar = findViewById(R.id.add_agent_iv_avtar);
        tvAddPhoto = findViewById(R.id.add_agent_tv_add_photo);
        etUserName = findViewById(R.id.add_agent_et_user_name);
        etFirstName = findViewById(R.id.add_agent_et_first_name);
        etLastName = findViewById(R.id.add_agent_et_last_name);
        etEmail = findViewById(R.id.add_agent_et_email);
        etCountryCode = findViewById(R.id.add_agent_et_country_code);
        etPhone = findViewById(R.id.add_agent_et_phone);
        etPassword = findViewById(R.id.add_agent_et_password);
        etTeams = findViewById(R.id.add_agent_et_teams);
        etScheduledPermissions = findViewById(R.id.add_agent_et_scheduled_permissions);
        llVehicleLayout = findViewById(R.id.add_agent_ll_vehicle_layout);
        RelativeLayout rlVehicleTruck = findViewById(R.id.add_agent_rl_vehicle_truck);
        ivVehicleTruck = findViewById(R.id.add_agent_iv_vehicle_truck);
        RelativeLayout rlVehicleCar = findViewById(R.id.add_agent_rl_vehicle_car);
        ivVehicleCar = findViewById(R.id.add_agent_iv_vehicle_car);
        RelativeLayout rlVehicleBike = findViewById(R.id.add_agent_rl_vehicle_bike);
        ivVehicleBike = findViewById(R.id.add_agent_iv_vehicle_bike);
        RelativeLayout rlVehicleScooter = findViewById(R.id.add_agent_rl_vehicle_scooter);
        ivVehicleScooter = findViewById(R.id.add_agent_iv_vehicle_scooter);
        RelativeLayout rlVehicleCycle = findViewById(R.id.add_agent_rl_vehicle_cycle);
        ivVehicleCycle = findViewById(R.id.add_agent_iv_vehicle_cycle);
        RelativeLayout rlVehicleWalking = findViewById(R.id.add_agent_rl_vehicle_walking);
        ivVehicleWalking = findViewById(R.id.add_agent_iv_vehicle_walking);
        etTransportDescription = findViewById(R.id.add_agent_et_transport_description);
        etLicencePlate = findViewById(R.id.add_agent_et_licence_plate);
        etColor = findViewById(R.id.add_agent_et_color);
        // Every vehicle starts with its inactive icon, matching transportType 0 (no vehicle
        // chosen).
        ivVehicleTruck.setImageResource(R.drawable.ic_delivery_truck_inactive);
        ivVehicleBike.setImageResource(R.drawable.ic_bike_inactive);
        ivVehicleCar.setImageResource(R.drawable.ic_car_inactive);
        ivVehicleCycle.setImageResource(R.drawable.ic_cycle_inactive);
        ivVehicleWalking.setImageResource(R.drawable.ic_walk_inactive);
        ivVehicleScooter.setImageResource(R.drawable.ic_scooter_inactive);
        flTags = findViewById(R.id.add_agent_fl_tags);
        llTagsLayout = findViewById(R.id.add_tags_ll_tags_layout);
        tvNoTagsFound = findViewById(R.id.add_tags_tv_no_tags_found);
        etTagSearch = findViewById(R.id.add_tags_et_tag_search);
        ImageView ivCloseTag = findViewById(R.id.add_tags_iv_close_tag);
        etNewTag = findViewById(R.id.add_tags_et_new_tag);
        ImageView ivAddNew = findViewById(R.id.add_tags_iv_add_new);
        rvTagsList = findViewById(R.id.add_tags_rv_tags_list);
        Button btnDone = findViewById(R.id.add_tags_btn_done_tag);
        rvTagsList.setLayoutManager(new LinearLayoutManager(this));
        Button btnAddAgent = findViewById(R.id.add_agent_btn_add_agent);


        // The tag panel stays hidden until the add chip is tapped; showView and hideView then
        // slide it in and out.
        llTagsLayout.setVisibility(View.GONE);

        // Every listed view sends its clicks to this activity's onClick, which dispatches on the
        // view id.
        AppUtils.setAllOnClickListeners(this,
                llBack, btnAddAgent, llImage, etCountryCode, etTeams,
                etScheduledPermissions, etTransportDescription, rlVehicleCycle, rlVehicleBike,
                rlVehicleCar, rlVehicleTruck, rlVehicleScooter, rlVehicleWalking,
                btnDone, ivCloseTag, ivAddNew);

        // A picker is built here, but onClick builds a new one on every country code tap before
        // showing it.
        picker = country.code.picker.CountryCodePicker.newInstance(getString(R.string.country_code_tv_title));
        picker.setCountriesList(AppUtils.getCountryList());

        setupTagSearch();

        setupPasswordToggle();
    }

    /**
     * Offers a camera or gallery choice. Both buttons dismiss mAlertDialog, which is assigned
     * before show, and the picked image comes back through onActivityResult.
     */
    private void showImageChooser() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.image_chooser_tv_title));
        dialog.setPositiveButton(getString(R.string.image_chooser_btn_camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
                ImagePicker.cameraOnly().start(AddAgentActivity.this);
            }
        });
        // The gallery path allows a single image, hides the in-gallery camera tile and returns
        // only from the gallery.
        dialog.setNegativeButton(getString(R.string.image_chooser_btn_gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
                ImagePicker imagePicker = ImagePicker.create(AddAgentActivity.this);
                imagePicker.single();
                imagePicker.showCamera(false);
                imagePicker.returnMode(ReturnMode.GALLERY_ONLY);
                imagePicker.start();
            }
        });
        mAlertDialog = dialog.create();
        mAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent triggers the snackbar whatever the request code is.
        if (data == null) {
            AppUtils.showSnackbar(this, getString(R.string.unable_to_fetch_file));
        } else {
            // Only results that ImagePicker recognises are handled; any other non-null result is
            // ignored.
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                com.esafirm.imagepicker.model.Image image = ImagePicker.getFirstImageOrNull(data);
                ImagePathResolver pathResolver = new ImagePathResolver(this);
                // The resolved file path becomes imageFile. submitAgent attaches this file as
                // "fleet_image" and sets "is_image" to 1.
                String dataImage = pathResolver.resolvePath(image.getPath());
                imageFile = new File(dataImage);
                RequestOptions cropOptions = new RequestOptions().centerCrop();
                // Glide loads the original image path with a center crop. setResource then wraps
                // the bitmap in a circular drawable for the avatar and relabels the prompt as
                // changing the photo.
                RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap().apply(cropOptions);
                builder.load(image.getPath());
                builder.into(new BitmapImageViewTarget(ivAvtar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        roundedBitmapDrawable.setCircular(true);
                        ivAvtar.setImageDrawable(roundedBitmapDrawable);
                        tvAddPhoto.setText(getString(R.string.change_profile_photo));
                    }
                });
            }
        }
    }


    private void bindAgentData() {
        // The same calendar availability check in submitAgent decides whether can_view and
        // can_edit are sent, so the field and those parameters appear together.
        etScheduledPermissions.setVisibility(userData.getData().getCalendarAvailabilityStatus() == 1 ?
                View.VISIBLE : View.GONE);
        etScheduledPermissions.setText(schedulePermissions[1]);
        country.code.picker.CountryDetector detector = country.code.picker.CountryDetector.getInstance(this);
        // Uses the detector's dial code, or "+1" when getInstance returns null.
        etCountryCode.setText(detector != null ? detector.getDialCode() : "+1");
        // Builds two separate lists of new, unselected TagModel objects from the response tags. A
        // toggle in the panel's list therefore does not change the committed list directly.
        if (fleetResponse != null) {
            for (int i = 0; i < fleetResponse.getData().getTags().size(); i++) {
                TagModel model = new TagModel(fleetResponse.getData().getTags().get(i), false);
                mTagArrayList.add(model);
            }
            for (int i = 0; i < fleetResponse.getData().getTags().size(); i++) {
                TagModel model = new TagModel(fleetResponse.getData().getTags().get(i), false);
                tagTempArrayList.add(model);
            }
            // The adapter is created only when a response is present; without one,
            // tagsCheckListAdapter stays null until setTagAdapter runs.
            tagsCheckListAdapter = new TagListAdapter(getActivityContext(), tagTempArrayList);
            rvTagsList.setAdapter(tagsCheckListAdapter);
        }

        String titleText = getString(R.string.add_agent);
        tvHeading.setText(TextFormatter.formatText(this, titleText, true, true));
    }

    private void setupTagSearch() {
        etTagSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query shows the whole working list. Otherwise each tag is trimmed,
                // lowercased and tested for containing the lowercased query: "Van" matches "
                // Delivery Van " because "delivery van" contains "van".
                String text = s.toString();
                if (null == tagTempArrayList)
                    return;
                // filteredList holds the same TagModel objects as tagTempArrayList, not copies.
                ArrayList<TagModel> filteredList = new ArrayList<>();
                if ("".equalsIgnoreCase(text)) {
                    tvNoTagsFound.setVisibility(View.GONE);
                    setTagAdapter(tagTempArrayList);
                } else {
                    for (TagModel model : tagTempArrayList) {
                        if (model.getTag().trim().toLowerCase().contains(text.toLowerCase())) {
                            filteredList.add(model);
                        }
                    }
                    // The "no tags found" label is shown only when a non-empty query matches
                    // nothing.
                    if (filteredList.size() == 0) {
                        tvNoTagsFound.setVisibility(View.VISIBLE);
                    } else {
                        tvNoTagsFound.setVisibility(View.GONE);
                    }
                    // setTagAdapter replaces tagsCheckListAdapter, so from here on that field
                    // refers to the filtered list and not the full working list.
                    setTagAdapter(filteredList);
                }
            }
        });
    }

    private void setupPasswordToggle() {
        etPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The relative drawable setter, used on API 17 and above, places the eye icon at
                // the end side in right-to-left layouts.
                int sdk = Build.VERSION.SDK_INT;
                // When text is showing, the field goes back to masked password input with the
                // "show" icon; otherwise it becomes plain text with the "hide" icon.
                if (isPasswordShowing) {
                    isPasswordShowing = false;

                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    } else {
                        etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                    }

                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isPasswordShowing = true;

                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    } else {
                        etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                    }

                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);

                }
                // Keeps the cursor at the end of the text after the input type changes.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
    }

    /**
     * Rebuilds the flow layout from scratch: one chip for each selected entry in mTagArrayList, in
     * list order, then a trailing add chip that shows the selected count.
     */
    private void refreshTagChips() {
        flTags.removeAllViews();

        int selectedCount = 0;
        for (final TagModel tag : mTagArrayList) {
            if (tag.isSelected()) {
                selectedCount++;
                TagChipView chip = new TagChipView(this);

                chip.setOnTagRemoveListener(new TagChipView.OnTagRemoveListener() {
                    @Override
                    public void onRemove() {
                        // Deselects every committed entry whose tag text equals the removed
                        // chip's, so duplicate names are all cleared. The chips are then redrawn.
                        for (int j = 0; j < mTagArrayList.size(); j++) {
                            if (mTagArrayList.get(j).getTag().equals(tag.getTag())) {
                                mTagArrayList.get(j).setSelected(false);
                            }
                        }

                        refreshTagChips();
                    }
                });

                View tagView = chip.createTagView(tag);
                flTags.addView(tagView);
            }
        }

        TagChipView addChip = new TagChipView(this);

        // Tapping the add chip opens the tag list with the current selection
        addChip.setOnTagDoneListener(new TagChipView.OnTagDoneListener() {
            @Override
            public void onDone() {
                // Rebuilds the working list from the committed selection, so the panel opens
                // showing exactly what the chips show.
                tagTempArrayList.clear();
                for (int i = 0; i < mTagArrayList.size(); i++) {
                    TagModel model = new TagModel(mTagArrayList.get(i).getTag(), mTagArrayList.get(i).isSelected());
                    tagTempArrayList.add(model);
                }
                if (tagsCheckListAdapter != null) {
                    tagsCheckListAdapter.notifyDataSetChanged();
                }
                // Setting the search text fires afterTextChanged with an empty query, which
                // rebinds the list to the full working list and hides the "no tags found" label.
                etTagSearch.setText("");
                showView(llTagsLayout);
            }
        });

        View addTagView = addChip.createAddTagView(this, selectedCount);
        flTags.addView(addTagView);
    }

    /**
     * Resets every child of the vehicle row to unselected, then marks the tapped one. The resets
     * cover visible detail fields, elevation 0, the "no" tag, the unselected background and
     * inactive icons.
     */
    private void selectVehicle(int id) {
        int sdk = Build.VERSION.SDK_INT;
        RelativeLayout view = findViewById(id);

        // The loop restores the description, colour and plate fields, so a field hidden by an
        // earlier cycle or walking choice comes back before the new choice applies.
        for (int i = 0; i < llVehicleLayout.getChildCount(); i++) {
            AppUtils.setAllVisibility(View.VISIBLE, etTransportDescription, etColor, etLicencePlate);
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                llVehicleLayout.getChildAt(i).setElevation(0);
            }
            llVehicleLayout.getChildAt(i).setTag(getString(R.string.no_text));
            llVehicleLayout.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.bg_vehicle_unselected));
            ivVehicleTruck.setImageResource(R.drawable.ic_delivery_truck_inactive);
            ivVehicleBike.setImageResource(R.drawable.ic_bike_inactive);
            ivVehicleCar.setImageResource(R.drawable.ic_car_inactive);
            ivVehicleCycle.setImageResource(R.drawable.ic_cycle_inactive);
            ivVehicleWalking.setImageResource(R.drawable.ic_walk_inactive);
            ivVehicleScooter.setImageResource(R.drawable.ic_scooter_inactive);
            etColor.requestFocus();

        }
        // Elevation is set only on API 21 and above. The "yes" tag and the selected background
        // mark the chosen vehicle on every version.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(6);
        }
        view.setTag(getString(R.string.yes_text));
        view.setBackground(getResources().getDrawable(R.drawable.bg_vehicle_selected));
        // Transport codes: car 1, bike 2, cycle 3, scooter 4, walking 5, truck 6. Cycle hides the
        // licence plate field, and walking hides the description, colour and plate fields.
        switch (id) {
            case R.id.add_agent_rl_vehicle_truck:
                ivVehicleTruck.setImageResource(R.drawable.ic_delivery_truck_active);
                transportType = 6;
                break;
            case R.id.add_agent_rl_vehicle_car:
                ivVehicleCar.setImageResource(R.drawable.ic_car_active);
                transportType = 1;
                break;
            case R.id.add_agent_rl_vehicle_bike:
                ivVehicleBike.setImageResource(R.drawable.ic_bike_active);
                transportType = 2;
                break;
            case R.id.add_agent_rl_vehicle_scooter:
                ivVehicleScooter.setImageResource(R.drawable.ic_scooter_active);
                transportType = 4;
                break;
            case R.id.add_agent_rl_vehicle_cycle:
                AppUtils.setAllVisibility(View.GONE, etLicencePlate);
                ivVehicleCycle.setImageResource(R.drawable.ic_cycle_active);
                transportType = 3;
                break;
            case R.id.add_agent_rl_vehicle_walking:
                AppUtils.setAllVisibility(View.GONE, etTransportDescription, etColor, etLicencePlate);
                ivVehicleWalking.setImageResource(R.drawable.ic_walk_active);
                transportType = 5;
                break;
        }
        llVehicleLayout.setFocusable(true);
        // Scrolls to the bottom so the vehicle detail fields below the row come into view.
        svMain.fullScroll(ScrollView.FOCUS_DOWN);
        etColor.requestFocus();
    }

    /**
     * A new adapter is made on each call, so whichever list the panel shows last is what
     * tagsCheckListAdapter refers to when done, close or back is handled.
     */
    private void setTagAdapter(ArrayList<TagModel> filteredList) {
        tagsCheckListAdapter = new TagListAdapter(getActivityContext(), filteredList);
        rvTagsList.setAdapter(tagsCheckListAdapter);
    }


    /**
     * The checks run in form order and stop at the first failure. First name, country code, phone,
     * username and team are always checked. Email and password are checked only when they are not
     * empty, and last name is never checked.
     */
    private boolean validateInputs() {
        if (!(getValidator().validateRequired(etFirstName, getString(R.string.PleaseEnterFirstName)))) {
            return false;
        } else if (!etEmail.getText().toString().isEmpty() && !(getValidator().validateEmail(etEmail))) {
            return false;
        } else if (!(getValidator().validateRequired(etCountryCode, getString(R.string.PleaseEnterCountryCode)))) {
            return false;
        } else if (!(getValidator().validatePhone(etPhone))) {
            return false;
        } else if (!(getValidator().validateUserName(etUserName))) {
            return false;
        } else if (!etPassword.getText().toString().isEmpty() && !(getValidator().validatePassword(etPassword))) {
            return false;
        }
        return (getValidator().validateRequired(etTeams, getString(R.string.PleaseSelectTeamName)));
    }

    private void submitAgent() {
        MultipartParams.MultipartParamsBuilder builder = new MultipartParams.MultipartParamsBuilder();
        // The first name is sent as both "name" and "first_name", and the username as both
        // "username" and "login_id".
        builder.add("app_device_type", 6);
        builder.add("access_token", AppSettings.getAccessToken(this));
        // The offset is negated before sending: an offset of 330 minutes is sent as -330.
        builder.add("timezone", -AppSettings.getTimeZoneOffsetMinutes());
        builder.add("name", etFirstName.getText().toString().trim());
        builder.add("first_name", etFirstName.getText().toString().trim());
        builder.add("last_name", etLastName.getText().toString().trim());
        builder.add("email", etEmail.getText().toString());
        builder.add("username", etUserName.getText().toString().trim());
        builder.add("login_id", etUserName.getText().toString().trim());
        builder.add("password", etPassword.getText().toString());
        // The dial code and number are joined with no separator: "+1" and "5550100" become
        // "+15550100".
        builder.add("phone", etCountryCode.getText().toString() + etPhone.getText().toString());
        builder.add("is_image", imageFile != null ? 1 : 0);
        if (imageFile != null) {
            builder.addFile("fleet_image", imageFile);
        }
        if (teamId != null) {
            builder.add("team_ids", teamId);
        }
        if (userData.getData().getCalendarAvailabilityStatus() == 1) {
            builder.add("can_view", canView);
            builder.add("can_edit", canEdit);
        }
        // The description, plate and colour are sent whenever a vehicle is picked, even for
        // vehicle types whose fields selectVehicle hid.
        if (transportType > 0) {
            builder.add("transport_type", transportType);
            builder.add("transport_desc", etTransportDescription.getText().toString().trim());
            builder.add("license", etLicencePlate.getText().toString().trim());
            builder.add("color", etColor.getText().toString().trim());
        }
        // Joins the selected tag names with commas in list order. Selected "a" and "c" out of a,
        // b, c gives "a,c", and no selection still sends an empty "tags" field.
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < mTagArrayList.size(); i++) {
            if (mTagArrayList.get(i).isSelected()) {
                if (tags.length() > 0) {
                    tags.append(",");
                }
                tags.append(mTagArrayList.get(i).getTag());
            }
        }
        builder.add("tags", tags.toString());
        HashMap<String, RequestBody> params = builder.build().getMap();
        ApiClient.getInstance(this)
                 .addFleetManager(params)
                 .enqueue(new ApiCallback<BaseResponse>(this, true, true) {
                     @Override
                     public void onSuccess(BaseResponse response) {
                         // On success the server message goes back as "success_message" with
                         // RESULT_OK, and the activity finishes.
                         Intent intent = new Intent();
                         intent.putExtra("success_message", response.getMessage());
                         setResult(Activity.RESULT_OK, intent);
                         finish();
                     }

                     @Override
                     public void onFailure(ApiError error) {

                     }
                 });
    }

    /**
     * The view is set to GONE only when the slide-out ends, so it stays on screen for the whole
     * animation.
     */
    private void hideView(final View v) {
        YoYo.with(Techniques.SlideOutDown)
            .withListener(new Animator.AnimatorListener() {
                @Override

                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            })
            .duration(ANIMATION_TIME)
            .playOn(v);
    }

    /**
     * The view is made visible as the slide-in starts; a GONE view would show no animation.
     */
    private void showView(final View v) {
        YoYo.with(Techniques.SlideInUp)
            .withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            })
            .duration(ANIMATION_TIME)
            .playOn(v);
    }

    @Override
    public void onBackPressed() {
        // While the tag panel is open, back closes it and drops any toggles made in it by
        // rebuilding the working list from the committed selection. Otherwise back behaves
        // normally, and the header back button also routes here.
        if (llTagsLayout.getVisibility() == View.VISIBLE) {
            hideView(llTagsLayout);
            tagTempArrayList.clear();
            for (int i = 0; i < mTagArrayList.size(); i++) {
                TagModel model = new TagModel(mTagArrayList.get(i).getTag(), mTagArrayList.get(i).isSelected());
                tagTempArrayList.add(model);
            }
            tagsCheckListAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            mImageChooser.handlePermissionResult(requestCode, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_ll_back:
                onBackPressed();
                break;
            case R.id.add_agent_btn_add_agent:
                // Repeated taps on the submit button are ignored while AppUtils blocks multiple
                // clicks.
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }
                // Connectivity is checked before validation, so an offline tap shows the
                // connectivity dialog and no field errors.
                if (AppUtils.isNetworkConnected(this)) {
                    if (validateInputs()) {
                        submitAgent();
                    }
                } else {
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    builder.build().show();
                }
                break;
            case R.id.add_agent_ll_image:
                showImageChooser();
                break;
            case R.id.add_agent_et_country_code:
                // Each tap hides the keyboard and shows a freshly built picker. The chosen dial
                // code replaces the field text, and submitAgent later puts it before the phone
                // number.
                AppUtils.hideKeyboardFromFocus(this);
                picker = country.code.picker.CountryCodePicker.newInstance(getString(R.string.country_code_tv_title));
                picker.setCountriesList(AppUtils.getCountryList());
                picker.show(getSupportFragmentManager(), "Country_Code_Picker");
                picker.setListener(new country.code.picker.CountryPickerListener() {
                    @Override
                    public void onCountrySelected(String name, String code, String dialCode, int flagDrawableResId) {
                        picker.dismiss();
                        etCountryCode.setText(dialCode);
                    }
                });
                break;
            case R.id.add_agent_et_scheduled_permissions:
                ArrayList<String> scheduledList = new ArrayList<>();
                for (String s : schedulePermissions) {
                    scheduledList.add(s);
                }
                ListPickerDialog.create(this)
                                .show(getString(R.string.schedule_permission), scheduledList,
                                        new ListPickerDialog.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(int position, String item) {
                                                etScheduledPermissions.setText(item);
                                                // Position 0 allows neither view nor edit, position
                                                // 1 allows view only, and any later position allows
                                                // both.
                                                if (position == 0) {
                                                    canView = 0;
                                                    canEdit = 0;
                                                } else if (position == 1) {
                                                    canView = 1;
                                                    canEdit = 0;
                                                } else {
                                                    canView = 1;
                                                    canEdit = 1;
                                                }
                                            }
                                        });
                break;
            case R.id.add_agent_rl_vehicle_truck:
            case R.id.add_agent_rl_vehicle_car:
            case R.id.add_agent_rl_vehicle_scooter:
            case R.id.add_agent_rl_vehicle_cycle:
            case R.id.add_agent_rl_vehicle_walking:
            case R.id.add_agent_rl_vehicle_bike:
                selectVehicle(v.getId());
                break;
            case R.id.add_agent_et_teams:
                // The picker opens only when the response has at least one team. Items are built
                // in the teams' order, so the selected position indexes the same team for teamId.
                if (fleetResponse != null && fleetResponse.getData().getTeams().size() > 0) {
                    ArrayList<String> itemsList = new ArrayList<>();
                    for (int i = 0; i < fleetResponse.getData().getTeams().size(); i++) {
                        itemsList.add(fleetResponse.getData().getTeams().get(i).getTeamName());
                    }
                    ListPickerDialog.create(this)
                                    .show(getString(R.string.select_team_add_task), itemsList, new ListPickerDialog.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(int position, String item) {
                                            etTeams.setText(item);
                                            try {
                                                teamId = fleetResponse.getData().getTeams().get(position).getTeamId();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                }
                break;
            case R.id.add_tags_iv_add_new:
                // The non-blank check trims the text, but the tag is stored untrimmed. It is added
                // as selected to both lists, so it shows up checked in the panel and becomes a
                // chip once the panel is closed.
                if (etNewTag.getText().toString().trim().length() > 0) {
                    mTagArrayList.add(new TagModel(etNewTag.getText().toString(), true));
                    tagTempArrayList.add(new TagModel(etNewTag.getText().toString(), true));
                    etNewTag.setText("");
                    tagsCheckListAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.add_tags_iv_close_tag:
            case R.id.add_tags_btn_done_tag:
                // Carry the selection from the tag list back into the chosen tags
                mTagArrayList.clear();
                for (int i = 0; i < tagsCheckListAdapter.getTags().size(); i++) {
                    for (int j = 0; j < tagTempArrayList.size(); j++) {
                        if (tagsCheckListAdapter.getTags().get(i).getTag().equals(tagTempArrayList.get(j))) {
                            tagTempArrayList.get(j).setSelected(tagsCheckListAdapter.getTags().get(i).isSelected());
                        }
                    }
                }
                // The committed list is rebuilt as fresh copies of the working list, so later
                // panel edits do not reach it until done or close is pressed again.
                for (int i = 0; i < tagTempArrayList.size(); i++) {
                    TagModel model = new TagModel(tagTempArrayList.get(i).getTag(), tagTempArrayList.get(i).isSelected());
                    mTagArrayList.add(model);
                }

                tagsCheckListAdapter.notifyDataSetChanged();

                // The panel slides out and the chips are redrawn from the rebuilt committed list.
                hideView(llTagsLayout);
                refreshTagChips();
                break;
        }
    }

}
