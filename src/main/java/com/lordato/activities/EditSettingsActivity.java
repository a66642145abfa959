/*
 * Edits the signed-in user's display settings: whether the company logo or the agent picture is
 * shown, the agent label text, the default language and the distance unit. onCreate loads the
 * stored UserData, wires the views and pre-fills them. Clicks go through onClick, which opens list
 * pickers that record positions in fields, or the image chooser whose result arrives in
 * onActivityResult and sets imageFile and sendPic. On save, submitSettings validates the form,
 * turns those fields into a multipart request, stores the returned user data and token, and closes
 * the screen after the user confirms.
 */
package com.lordato.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.lordato.BaseApplication;
import com.lordato.enums.Language;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.helpers.dialogs.ListPickerDialog;
import com.lordato.helpers.images.ImageChooser;
import com.lordato.helpers.images.ImagePathResolver;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.TextFormatter;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.MultipartParams;
import com.lordato.utility.plugin.MaterialEditText;
import com.wewe.manager.R;

import java.io.File;
import java.util.ArrayList;

public class EditSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * selectedLanguagePosition stays -1 until getLanguageNames matches the stored language or the
     * user picks one; -1 makes submitSettings fall back to the stored request value.
     * distanceUnitPosition indexes the distance_unit array and is only read when
     * isDistanceUnitChange is true.
     */
    private int selectedLanguagePosition = -1, distanceUnitPosition;
    /**
     * sendPic becomes true once an image has been picked, so the company option is accepted even
     * when the server holds no company image yet.
     */
    private boolean isDistanceUnitChange, sendPic = false;
    private RadioGroup rgDisplayImage;
    private RadioButton rbCompanyLogo, rbAgentPicture;
    private LinearLayout llCompanyImage;
    private ImageView ivCompanyLogo;
    /**
     * Holds the resolved file of the last picked image; it is attached as company_image only when
     * the company option is checked.
     */
    private File imageFile;
    /**
     * Kept in a field so the camera and gallery button listeners can dismiss the dialog that
     * created them.
     */
    private AlertDialog mAlertDialog;
    private ImageChooser mImageChooser;
    private MaterialEditText etSetDistanceUnit, etSetDefaultLanguage, etSetAgentText;
    private UserData mUserData;
    /**
     * Filled only by getLanguageNames, in enum order, so a picker position can be used directly as
     * an index here.
     */
    private Language[] appLanguages;

    /**
     * Builds the picker list in the same order as Language.values(), so list position i is
     * appLanguages[i]. Each call also points selectedLanguagePosition at the stored language when
     * one matches, which replaces an earlier pick until the user picks again.
     */
    private ArrayList<String> getLanguageNames() {
        appLanguages = Language.values();

        int count = appLanguages.length;

        ArrayList<String> languages = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            Language language = appLanguages[i];

            languages.add(language.nativeName);

            // The comparison ignores case, so a stored "EN" matches a code of "en"; a null stored
            // language matches nothing and leaves the position unchanged.
            if (language.code.equalsIgnoreCase(mUserData.getData().getLanguage())) {
                selectedLanguagePosition = i;
            }
        }

        return languages;
    }

    private void initViews() {
        LinearLayout llBack = findViewById(R.id.edit_settings_ll_back);

        rgDisplayImage = findViewById(R.id.edit_settings_rg_image);
        rbCompanyLogo = findViewById(R.id.edit_settings_rb_company);
        rbAgentPicture = findViewById(R.id.edit_settings_rb_agent);
        llCompanyImage = findViewById(R.id.edit_settings_ll_company_image);
        ivCompanyLogo = findViewById(R.id.edit_settings_iv_company_logo);
        Button btnChangeImage = findViewById(R.id.edit_settings_btn_change_image);
        etSetAgentText = findViewById(R.id.edit_settings_et_agentText);
        etSetDefaultLanguage = findViewById(R.id.edit_settings_et_language);
        etSetDistanceUnit = findViewById(R.id.edit_settings_et_distance_unit);
        Button btnSave = findViewById(R.id.edit_settings_btn_save);

        rbAgentPicture.setText(TextFormatter.format(this, getString(R.string.agent_picture),
                true, true));

        // Shows the company image section only for the company option, and inside it hides the
        // logo view while there is neither a stored company image nor a newly picked one.
        rgDisplayImage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.edit_settings_rb_company) {

                    if (!sendPic && (mUserData.getData().getCompanyImage() == null || mUserData.getData().getCompanyImage().isEmpty())) {
                        ivCompanyLogo.setVisibility(View.GONE);
                    } else {
                        ivCompanyLogo.setVisibility(View.VISIBLE);
                    }

                    llCompanyImage.setVisibility(View.VISIBLE);
                } else {
                    llCompanyImage.setVisibility(View.GONE);
                    ivCompanyLogo.setVisibility(View.GONE);
                }
            }
        });

        // Registers this activity as the click listener, so the back row, change-image button,
        // both picker fields and save button are all routed through onClick.
        AppUtils.setAllOnClickListeners(this, llBack, btnChangeImage,
                etSetDefaultLanguage, etSetDistanceUnit,
                btnSave);
    }

    /**
     * The positive button opens the camera and the negative button opens the gallery; either way
     * the dialog is dismissed first and the chosen image comes back through onActivityResult.
     */
    private void showImageChooserDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.image_chooser_tv_title));

        builder.setPositiveButton(getString(R.string.image_chooser_btn_camera),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        mAlertDialog.dismiss();

                        ImagePicker.cameraOnly().start(EditSettingsActivity.this);
                    }
                });

        builder.setNegativeButton(getString(R.string.image_chooser_btn_gallery),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        mAlertDialog.dismiss();

                        ImagePicker imagePicker = ImagePicker.create(EditSettingsActivity.this);

                        imagePicker.single();

                        imagePicker.showCamera(false);

                        imagePicker.returnMode(ReturnMode.GALLERY_ONLY);

                        imagePicker.start();
                    }
                });

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void submitSettings() {

        // Choosing the company option with no stored company image and no newly picked one shows a
        // prompt and sends nothing.
        if (rgDisplayImage.getCheckedRadioButtonId() == R.id.edit_settings_rb_company && !sendPic && (mUserData.getData().getCompanyImage() == null || mUserData.getData().getCompanyImage().isEmpty())) {

            AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
            builder.setMessage(getString(R.string.PleaseSelectCompanyLogo));
            AlertDialogHelper alertDialog = builder.create();
            alertDialog.show();
        } else {

            // Stops at the first empty field
            boolean isValid = getValidator().validateNotEmpty(etSetAgentText, getString(R.string.PleaseEnterAgentText))
                    && getValidator().validateNotEmpty(etSetDefaultLanguage, getString(R.string.PleaseSelectDefaultLanguage))
                    && getValidator().validateNotEmpty(etSetDistanceUnit, getString(R.string.PleaseSelectDistanceUnit));

            if (!isValid)
                return;

            String lang;

            // Example: if the stored language matched index 2 or the user picked index 2,
            // appLanguages[2].code is sent; if nothing was matched or picked, the stored request
            // value is sent instead.
            if (selectedLanguagePosition == -1) {
                lang = mUserData.getData().getLanguageRequestValue();
            } else {
                lang = appLanguages[selectedLanguagePosition].code;
            }

            // If the stored request value was also null, English is sent so the language parameter
            // is never null.
            if (lang == null) {
                lang = Language.ENGLISH.code;
            }

            MultipartParams.MultipartParamsBuilder builder = new MultipartParams.MultipartParamsBuilder();

            builder.add("access_token", AppSettings.getAccessToken(this));
            // is_company_image_view and is_image always carry the same value; is_driver_image_view
            // is "1" only for the agent option, and if neither option is checked all three are
            // "0".
            builder.add("is_company_image_view", (rgDisplayImage.getCheckedRadioButtonId() == R.id.edit_settings_rb_company? "1" : "0"));
            builder.add("is_driver_image_view", (rgDisplayImage.getCheckedRadioButtonId() == R.id.edit_settings_rb_agent? "1" : "0"));
            builder.add("is_image", (rgDisplayImage.getCheckedRadioButtonId() == R.id.edit_settings_rb_company? "1" : "0"));

            // The label is trimmed and word-capitalised before sending.
            builder.add("call_fleet_as", AppUtils.capitalizeWords(etSetAgentText.getText().toString().trim()));
            builder.add("language", lang);
            // Position 0 maps to "MILE" and 1 to "KM", matching the array order assumed by
            // fillViewsFromUserData; if the user never opened the picker, the stored unit string
            // is sent unchanged.
            String distanceUnit = isDistanceUnitChange ? (distanceUnitPosition == 0 ? "MILE" : "KM") : mUserData.getData().getDistanceIn();
            builder.add("distance_unit", distanceUnit);
            builder.add("device_type", 6);
            builder.add("device_token", AppSettings.getDeviceToken(this));
            builder.add("app_version", AppSettings.getAppVersionCode(this));

            if (rgDisplayImage.getCheckedRadioButtonId() == R.id.edit_settings_rb_company)
                builder.addFile("company_image", imageFile);

            // The request runs asynchronously; the views stay as they are until onSuccess persists
            // the response.
            ApiClient.getApiService(this).editSettings(builder.build().getMap()).enqueue(new ApiCallback<UserData>(this, true, true) {
                @Override
                public void onSuccess(UserData model) {

                    // The returned model replaces the stored user details, and its app access
                    // token replaces the stored token for later requests.
                    AppSettings.setUserDetails(EditSettingsActivity.this, model);
                    AppSettings.setAccessToken(EditSettingsActivity.this, model.getData().getAppAccessToken());

                    // Non-dispatchers get team id "0"; dispatchers get the first team id from the
                    // returned model.
                    if (model.getData().getIsDispatcher() == 0) {
                        AppSettings.setTeamId(EditSettingsActivity.this, "0");
                    } else {
                        AppSettings.setTeamId(EditSettingsActivity.this, AppUtils.getFirstTeamId(model));
                    }

                    //message + language change explanation
                    String message = model.getMessage() + " " +getString(R.string.language_affects_after_restart_text);

                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(EditSettingsActivity.this);
                    builder.setMessage(message);

                    // The screen closes only after the user confirms the success dialog, so the
                    // message is always seen.
                    builder.setOnOkListener(new AlertDialogHelper.DialogListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });

                    builder.create().show();
                }

                @Override
                public void onFailure(ApiError error) {

                }
            });
        }
    }

    /**
     * Example: a stored unit of "km" or "KM" gives index 1, the second distance_unit entry; any
     * other value gives index 0. Because initViews already attached the radio listener, each
     * setChecked below also updates the logo and section visibility.
     */
    private void fillViewsFromUserData() {
        int distanceUnitPosition = (mUserData.getData().getDistanceIn().equalsIgnoreCase("km")) ? 1 : 0;
        etSetDistanceUnit.setText(getResources().getStringArray(R.array.distance_unit)[distanceUnitPosition]);
        etSetDefaultLanguage.setText(Language.fromCode(mUserData.getData().getLanguage()).nativeName);
        etSetAgentText.setText(mUserData.getData().getCallFleetAs());

        // Both flags 0 selects the company option with the logo hidden; only the company flag 0
        // selects the agent option; only the driver flag 0 selects the company option; both flags
        // 1 checks neither button here.
        if (mUserData.getData().getIsCompanyImageView() == 0 && mUserData.getData().getIsDriverImageView() == 0) {
            rbCompanyLogo.setChecked(true);
            ivCompanyLogo.setVisibility(View.GONE);
        } else if (mUserData.getData().getIsCompanyImageView() == 0) {
            rbAgentPicture.setChecked(true);
        } else if (mUserData.getData().getIsDriverImageView() == 0) {
            rbCompanyLogo.setChecked(true);
        }
        // Loads the stored logo asynchronously and shows it cropped to a circle; this can show the
        // logo even after the both-flags-zero branch hid it.
        if (mUserData.getData().getCompanyImage() != null && !mUserData.getData().getCompanyImage().isEmpty()) {
            RequestOptions options = new RequestOptions().centerCrop();
            RequestBuilder<Bitmap> requestBuilder = Glide.with(EditSettingsActivity.this).asBitmap().apply(options);
            requestBuilder.load(mUserData.getData().getCompanyImage());
            requestBuilder.into(new BitmapImageViewTarget(ivCompanyLogo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    ivCompanyLogo.setVisibility(View.VISIBLE);
                    ivCompanyLogo.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
    }

    /**
     * Any result whose Intent is null, including a cancelled picker, shows the snackbar and
     * returns before the request code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            AppUtils.showSnackbar(EditSettingsActivity.this, getString(R.string.unable_to_fetch_file));
            return;
        }

        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            com.esafirm.imagepicker.model.Image image = ImagePicker.getFirstImageOrNull(data);

            ImagePathResolver resolver = new ImagePathResolver(this);

            // The upload uses the file at the resolved path, while the preview below loads the
            // picker's original path.
            String compressedImagePath = resolver.resolve(image.getPath());

            imageFile = new File(compressedImagePath);
            // Setting sendPic lets submitSettings accept the company option and keeps the logo
            // visible when the radio listener runs.
            sendPic = true;

            RequestOptions options = new RequestOptions().centerCrop();
            RequestBuilder<Bitmap> requestBuilder = Glide.with(EditSettingsActivity.this).asBitmap().apply(options);
            requestBuilder.load(image.getPath());
            requestBuilder.into(new BitmapImageViewTarget(ivCompanyLogo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    ivCompanyLogo.setVisibility(View.VISIBLE);
                    ivCompanyLogo.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_settings_ll_back:
                BaseApplication.getInstance().trackEvent("Edit Settings", "Back Click", "editSettings_back");
                finish();
                break;

            case R.id.edit_settings_btn_change_image:
                showImageChooserDialog();
                break;

            case R.id.edit_settings_btn_save:
                BaseApplication.getInstance().trackEvent("Edit Settings", "Save", "editSettings_save");
                // Without a network connection only a dialog is shown and submitSettings is not
                // called.
                if (AppUtils.isNetworkConnected(this)) {
                    submitSettings();
                } else {
                    AlertDialogHelper.AlertDialogBuilder alertDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
                    alertDialogBuilder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    AlertDialogHelper alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;

            case R.id.edit_settings_et_language:
                // The list is rebuilt on every open, which also refreshes appLanguages before the
                // callback indexes into it.
                ArrayList<String> languages = getLanguageNames();
                ListPickerDialog.create(this).show(getString(R.string.set_default_language), languages, new ListPickerDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String value) {
                        etSetDefaultLanguage.setText(value);
                        // Stores the list position, which equals the index into appLanguages
                        // because both come from the same enum order.
                        selectedLanguagePosition = position;
                    }
                });
                break;

            case R.id.edit_settings_et_distance_unit:
                ArrayList<String> distanceMetrics = new ArrayList<>();
                // Uses the same distance_unit array as fillViewsFromUserData, so positions 0 and 1
                // agree with the MILE/KM mapping in submitSettings.
                for (String metric : getResources().getStringArray(R.array.distance_unit)) {
                    distanceMetrics.add(metric);
                }
                ListPickerDialog.create(this).show(getString(R.string.set_distance_unit), distanceMetrics, new ListPickerDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String value) {
                        etSetDistanceUnit.setText(value);
                        isDistanceUnitChange = true;
                        distanceUnitPosition = position;
                    }
                });
                break;
        }
    }

    /**
     * User data must be loaded before initViews and fillViewsFromUserData, since the radio
     * listener and the pre-fill both read mUserData; initViews must run before the fill so the
     * views exist and the listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_settings);

        mUserData = AppSettings.getUserData(this);

        initViews();

        fillViewsFromUserData();
    }

    /**
     * For request code 17, the chooser is created the first time it is needed and is then handed
     * the grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 17:
                if (mImageChooser == null)
                    mImageChooser = new ImageChooser(new ImageChooser.Listener(EditSettingsActivity.this));

                mImageChooser.handlePermissionResult(requestCode, grantResults);
                break;
        }
    }

    /**
     * Reports a screen view under this class's simple name each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        BaseApplication.getInstance().trackScreen(this.getClass().getSimpleName());
    }
}
