/*
 * Every screen that extends this class shares one static Gson and one static notification
 * listener, while each instance has its own Validator and LifecycleHelper. The location flow runs
 * at most once per instance: onStart checks getLocationConfig for null, then either fetches at
 * once or asks for permission, and onRequestPermissionsResult finishes the fetch.
 * getLocationConfig is only checked for null here; its settings are never read. The alias methods
 * of attachActivity and Validator all lead to one implementation each.
 */
package com.lordato.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lordato.helpers.AppUtils;
import com.lordato.listeners.NotificationListener;
import com.lordato.locationlib.location.LocationConfig;
import com.wewe.manager.R;

/**
 * Base of the app's screens: a shared Gson, the form validator, and the location hooks. A screen
 * whose getLocationConfig() is not null gets one location fix through onLocationReceived after it
 * starts, once the location permission is granted.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Lets onRequestPermissionsResult tell the location request apart from other permission
     * requests.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 9100;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Gson instances are thread-safe, so a single static one serves every screen.
     */
    private static final Gson GSON = new Gson();

    /**
     * Static, so it holds the last listener set from any screen, for the whole process.
     */
    private static NotificationListener notificationListener;

    private final Validator validator = new Validator();
    private final LifecycleHelper lifecycleHelper = new LifecycleHelper();
    /**
     * Null until attachActivity is called; getActivityContext falls back to this screen.
     */
    private Activity activityContext;
    /**
     * Set before the permission request, so a later onStart does not ask again, even after a
     * denial.
     */
    private boolean locationRequested;

    public Validator getValidator() {
        return validator;
    }

    public Gson getGson() {
        return GSON;
    }

    public Activity getActivityContext() {
        return activityContext != null ? activityContext : this;
    }

    public Context getViewContext() {
        return this;
    }

    /**
     * Sets the activity returned by getActivityContext. registerActivity and setupActivity are the
     * same call.
     */
    public void attachActivity(Activity activity) {
        activityContext = activity;
    }

    public void registerActivity(Activity activity) {
        attachActivity(activity);
    }

    public void setupActivity(Activity activity) {
        attachActivity(activity);
    }

    public void applyStatusBarStyle(Activity activity) {
        // The colour is read from the given activity's resources and applied to its window, not
        // this one's.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }

    /**
     * The screen that receives push notifications (HomeActivity).
     */
    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    public static NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public LifecycleHelper getLifecycleHelper() {
        return lifecycleHelper;
    }

    /**
     * Location settings of a screen that wants its current location; null for none.
     */
    public LocationConfig getLocationConfig() {
        return null;
    }

    protected void onLocationReceived(Location location) {
    }

    public void onAddressResolved(Address address) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A subclass turns the flow on by returning a non-null config.
        if (!locationRequested && getLocationConfig() != null) {
            locationRequested = true;
            if (hasLocationPermission()) {
                fetchLocation();
            } else {
                // The answer arrives in onRequestPermissionsResult below.
                ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; the permissions are checked again, so granting either one is
        // enough.
        if (requestCode == REQUEST_LOCATION_PERMISSION && hasLocationPermission()) {
            fetchLocation();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The last known location of the best enabled provider, or else its next fix.
     */
    @SuppressLint("MissingPermission")
    private void fetchLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // With true, only enabled providers are considered; null means none is enabled, and
        // onLocationReceived is then never called.
        String provider = manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        // The missing-permission lint is suppressed because both callers check the permission
        // first.
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            onLocationReceived(last);
        } else {
            // The next fix from the same provider is delivered once, on the main thread.
            manager.requestSingleUpdate(provider, this::onLocationReceived, Looper.getMainLooper());
        }
    }

    /**
     * Hook that HomeActivity calls on resume; nothing in this build has to react to it.
     */
    public static class LifecycleHelper {

        public void onResume(Activity activity) {
        }
    }

    /**
     * Form checks. Each returns whether the field passes; a failing field shows its error and
     * takes the focus. The several names for one check are the callers' names.
     */
    public class Validator {

        public boolean validateNotEmpty(EditText editText, String message) {
            // The text is trimmed, so a field holding only spaces fails.
            if (text(editText).isEmpty()) {
                showError(editText, message);
                return false;
            }
            return true;
        }

        public boolean validateRequired(EditText editText, String message) {
            return validateNotEmpty(editText, message);
        }

        public boolean checkNotEmpty(EditText editText, String message) {
            return validateNotEmpty(editText, message);
        }

        public boolean validateEmail(EditText editText) {
            if (!AppUtils.isValidEmail(text(editText))) {
                showError(editText, getString(R.string.PleaseEnterValidEmail));
                return false;
            }
            return true;
        }

        public boolean checkEmail(EditText editText) {
            return validateEmail(editText);
        }

        public boolean isValidEmail(EditText editText) {
            return validateEmail(editText);
        }

        /**
         * A password may hold spaces, so it is not trimmed; it must not be empty.
         */
        public boolean validatePassword(EditText editText) {
            // The text is not trimmed here, so "   " passes.
            if (editText.getText().length() == 0) {
                showError(editText, getString(R.string.PleaseEnterPassword));
                return false;
            }
            return true;
        }

        public boolean checkPassword(EditText editText) {
            return validatePassword(editText);
        }

        public boolean isValidPassword(EditText editText) {
            return validatePassword(editText);
        }

        /**
         * The new password must differ from the current one.
         */
        public boolean validatePasswordChange(EditText currentPassword, EditText newPassword) {
            // The comparison is exact, so two empty fields also fail; the error goes on the
            // new-password field.
            if (currentPassword.getText().toString().equals(newPassword.getText().toString())) {
                showError(newPassword, getString(R.string.fields_invalid_text));
                return false;
            }
            return true;
        }

        public boolean validatePhone(EditText editText) {
            if (!AppUtils.isValidPhone(text(editText))) {
                showError(editText, getString(R.string.PleaseEnterValidPhoneNo));
                return false;
            }
            return true;
        }

        public boolean checkPhone(EditText editText) {
            return validatePhone(editText);
        }

        public boolean validateUserName(EditText editText) {
            CharSequence hint = editText.getHint();
            // For example, hint "Name" gives "Name " followed by the cannot_be_empty text,
            // trimmed; with no hint, only that text is shown.
            return validateNotEmpty(editText,
                    ((hint != null ? hint + " " : "") + getString(R.string.cannot_be_empty)).trim());
        }

        public boolean checkAccepted(Activity activity, CheckBox checkBox, String message) {
            if (!checkBox.isChecked()) {
                // A box that is not ticked is reported as an app message, and focus is not moved.
                AppUtils.showMessage(activity, message, 0);
                return false;
            }
            return true;
        }

        public void showError(EditText editText, String message) {
            editText.setError(message);
            // Focus moves to the failing field so that its error is shown there.
            editText.requestFocus();
        }

        private String text(EditText editText) {
            return editText.getText().toString().trim();
        }
    }
}
