/*
 * Static helpers for an Android client: building colored drawables, throttling taps, parsing
 * strings with fallback values, showing and hiding the soft keyboard, showing snackbars and
 * toasts, launching SMS, dialer, email and browser intents, formatting and parsing dates, and
 * splitting phone numbers into a country code and a national number. The class keeps two pieces of
 * shared static state. mLastClickTime is shared by all three click-throttle checks. countryList
 * caches the adjusted country list after the first load. The snackbar entry points all end in
 * showSnackbarOnView, which posts to the UI thread. The phone helpers try libphonenumber first and
 * fall back to the CountryCodes string-array resource.
 */
package com.lordato.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lordato.enums.StorageDirectory;
import com.lordato.models.userdata.Team;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.utility.placeapi.PlaceSearchActivity;
import com.lordato.utility.plugin.Logger;
import com.wewe.manager.R;
import country.picker.model.CountryDetector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Thresholds are in milliseconds and are compared with differences of
     * SystemClock.elapsedRealtime(), so changes to the wall clock do not affect them.
     */
    private static final int MULTIPLE_CLICK_THRESHOLD = 1000;
    private static final int ANIMATION_CLICK_THRESHOLD = 500;
    private static final String TAG = "Utils";
    /**
     * One timestamp is shared by isAgentClickAllowed, isAnimationClickAllowed and
     * isMultiClickAllowed, so a pass through any of them restarts the window for all three. For
     * example, if isMultiClickAllowed passes at 0 ms, a call to isAnimationClickAllowed at 600 ms
     * passes (600 ≥ 500) and moves the timestamp to 600, while isMultiClickAllowed at that same
     * moment would have failed.
     */
    private static long mLastClickTime = 0;
    private static final String EMPTY_STRING = "";

    private static final int MULTIPLE_CLICK_THRESHOLD_AGENT = 2000;
    /**
     * Cache filled by the first getCountryList call and returned unchanged on later calls for the
     * life of the process.
     */
    private static List<CountryDetector> countryList;

    /**
     * Method to create Rounded Drawable
     *
     * @param resId
     * @return
     */
    public static Drawable createRoundedDrawable(int resId, Context context) {
        // The 4 dp radius is converted to pixels for the current density; at density 2.0 the
        // corners get an 8 px radius. On Marshmallow and above the color is resolved through
        // Resources.getColor(id, theme) with no theme; older devices go through ContextCompat.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(dpToPx(context, 4));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gradientDrawable.setColor(context.getResources().getColor(resId, null));
        } else {
            gradientDrawable.setColor(ContextCompat.getColor(context, resId));
        }
        return gradientDrawable;
    }

    /**
     * Method Used To Create Rect Drawable
     *
     * @param resId
     * @return
     */
    public static Drawable createRectDrawable(int resId, Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A radius of 0 gives square corners. The color lookup is the same as in
        // createRoundedDrawable.
        gradientDrawable.setCornerRadius(dpToPx(context, 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gradientDrawable.setColor(context.getResources().getColor(resId, null));
        } else {
            gradientDrawable.setColor(ContextCompat.getColor(context, resId));
        }
        return gradientDrawable;
    }

    public static boolean isAgentClickAllowed() {
        // A rejected tap does not update the timestamp, so rapid taps cannot extend the window.
        // For taps at 0, 1500 and 2100 ms, the results are allowed, blocked, allowed.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MULTIPLE_CLICK_THRESHOLD_AGENT) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Don't Allow Click While Animation Is Running
     *
     * @return
     */
    public static boolean isAnimationClickAllowed() {
        // Uses a 500 ms window, but the timestamp is the same one the other throttles read and
        // write.
        if (SystemClock.elapsedRealtime() - mLastClickTime < ANIMATION_CLICK_THRESHOLD) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Don't Allow multiple click
     *
     * @return
     */
    public static boolean isMultiClickAllowed() {
        // Logs the time since the last accepted click, measured before the check, so the logged
        // value is the one the comparison below uses.
        Logger.debug("TimeDifference", "TimeDifference :" +
                (SystemClock.elapsedRealtime() - mLastClickTime));
        // Uses a 1000 ms window. Only an accepted tap moves mLastClickTime forward.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MULTIPLE_CLICK_THRESHOLD) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Convert String to integer
     *
     * @param value
     * @return
     */
    public static int parseInt(String value) {
        // -1 is returned for null, blank or non-numeric text and for values outside the int range;
        // for example, "12a" gives -1.
        return parseIntOrDefault(value, -1);
    }

    /**
     * Parse long value
     *
     * @param value
     * @return
     */
    public static long parseLong(String value) {
        try {
            // On failure this returns 0, so a caller cannot tell bad input from the text "0".
            return Long.parseLong(value);
        } catch (Exception e1) {
            e1.printStackTrace();
            return 0;
        }
    }

    /**
     * Convert string to integer value
     *
     * @param value
     * @return
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        // The default survives whenever Integer.parseInt throws: null gives NumberFormatException,
        // and so does "3000000000", which overflows int.
        int intValue = defaultValue;
        try {
            intValue = Integer.parseInt(value);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return intValue;
    }

    /**
     * Convert String to double value
     *
     * @param value
     * @return
     */
    public static double parseDoubleSafe(String value) {
        // Returns 0.0 on failure. Double.parseDouble ignores leading and trailing whitespace and
        // accepts forms such as "1e3" (1000.0) and "NaN".
        double d1 = 0;
        try {
            d1 = Double.parseDouble(value);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return d1;
    }

    /**
     * Convert String To Boolean Safely
     *
     * @param value
     * @return
     */
    public static boolean parseBooleanSafe(String value) {
        boolean retval;
        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case; null and every
            // other string give false.
            retval = Boolean.parseBoolean(value);
        } catch (Exception e1) {
            retval = false;
            e1.printStackTrace();
        }

        return retval;
    }

    public static int toVisibility(boolean flag) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        return flag ? View.VISIBLE : View.GONE;
    }

    /**
     * Check List is null Or not
     *
     * @param list
     * @return
     */
    public static boolean isListEmpty(List list) {
        // Null is treated the same as an empty list.
        return list == null || list.isEmpty();
    }

    public static boolean isFeatureEnabled() {
        // Returns the constant false, so any code gated on this check takes its disabled path.
        return false;
    }


    /**
     * Method used to set enabled state on all Views
     *
     * @param flag
     * @param views
     */
    public static void setAllEnabled(boolean flag, View... views) {
        // Every element of views must be non-null, or setEnabled throws a NullPointerException
        // part-way through the loop.
        for (View view : views) {
            view.setEnabled(flag);
        }
    }

    /**
     * Method used to set visibility on all Views
     *
     * @param flag
     * @param views
     */
    public static void setAllVisibility(int flag, View... views) {
        // The flag is a View visibility constant (VISIBLE, INVISIBLE or GONE), for example the
        // value returned by toVisibility.
        for (View view : views) {
            view.setVisibility(flag);
        }
    }

    public static boolean isSuccessStatus(int status) {
        // Only the value 1 counts as success; 0, negative numbers and any other code count as
        // failure.
        return status == 1;
    }

    /**
     * Method used to check boolean value on all CheckBoxes
     *
     * @param flag
     * @param checkBoxes
     */
    public static void setAllChecked(boolean flag, CheckBox... checkBoxes) {
        for (CheckBox view : checkBoxes) {
            view.setChecked(flag);
        }
    }

    /**
     * Method used To Set CheckedState On Switch
     *
     * @param frequencyCheckBox
     * @param frequencySwitch
     */
    public static void setCheckedState(CheckBox frequencyCheckBox, Switch frequencySwitch, Boolean isRepeated) {
        // isRepeated is unboxed, so it must not be null. The checkbox is used whenever it is
        // non-null, and the switch only when the checkbox is null, so at least one of the two must
        // be supplied.
        if (isRepeated) {
            if (frequencyCheckBox != null) {
                frequencyCheckBox.setChecked(true);
            } else {
                frequencySwitch.setChecked(true);
            }
        } else {
            if (frequencyCheckBox != null) {
                frequencyCheckBox.setChecked(false);
            } else {
                frequencySwitch.setChecked(false);
            }
        }
    }

    /**
     * Method to Set Click Listener on All Views
     *
     * @param listener
     * @param views
     */
    public static void setAllOnClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Method used To Hide Soft Keyboard
     *
     * @param context
     * @param passwordEt
     */
    public static void hideKeyboard(Context context, EditText passwordEt) {
        // With a field, the keyboard is hidden through that field's window token. Without one, the
        // window's soft-input mode is set to always hidden, which needs context to be an Activity
        // because of the cast.
        if (passwordEt != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
            }
        } else {
            ((Activity) context).getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Hide Keyboard When User Touches a View Other Than an EditText
     *
     * @param view
     * @param activity
     */
    public static void setupHideKeyboardOnTouch(View view, final Activity activity) {
        // EditTexts are skipped so that touching a field can still bring up the keyboard. The
        // listener returns false, so the touch still reaches the view's own handling, such as
        // clicks.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboardFromFocus(activity);
                    return false;
                }
            });
        }
        // Recurses through the whole hierarchy as it exists now; children added later do not get
        // the listener unless this is called again.
        if (view instanceof ViewGroup) {
            int size = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < size; i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideKeyboardOnTouch(innerView, activity);
            }
        }
    }

    /**
     * Hide Keyboard Based On Current Focus
     *
     * @param activity
     */
    public static void hideKeyboardFromFocus(Activity activity) {
        // If nothing has focus, or the focused view is not attached to a window, there is no token
        // to hide against and the method returns quietly.
        View currentFocusView = activity.getCurrentFocus();
        if (currentFocusView == null) return;
        IBinder token = currentFocusView.getWindowToken();
        if (token == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(token, 0);
        }
    }

    /***
     * Method used To Show Keyboard
     * @param context
     * @param editText
     */
    public static void showKeyboard(Context context, EditText editText) {
        // Requests the keyboard with SHOW_IMPLICIT, whereas showKeyboardForView uses SHOW_FORCED.
        // editText should already hold focus for the request to take effect.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * Method to Show Message on Toast
     *
     * @param activity
     * @param message
     */
    private static void showToastOnUi(final Activity activity, final String message) {
        // A null activity is ignored. Posting through runOnUiThread lets background threads call
        // this, and a message that is null or the text "null" is shown as empty.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, emptyIfNull(message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param activity
     */
    public static void hideKeyboardForView(Activity activity, View view) {
        // Any exception, for example from a null view, is caught and printed, so this never throws
        // to the caller.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /***
     * Method used To Show Keyboard
     * @param activity
     * @param view
     */
    public static void showKeyboardForView(Activity activity, View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // SHOW_FORCED keeps the keyboard requested more strongly than the SHOW_IMPLICIT
                // used by showKeyboard.
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Method to get string form text view
     *
     * @param editText
     * @return
     */
    public static String getTrimmedText(EditText editText) {
        // A null field yields "" so callers can safely call isEmpty() on the result.
        if (editText == null) return EMPTY_STRING;
        return editText.getText().toString().trim();
    }

    /**
     * Method Used to Get File Name from Url
     *
     * @param url
     * @return
     */
    public static String getFileName(String url) {
        // A null, empty or whitespace-only input gives "". The part after the last File.separator
        // ("/" on Android) is returned, so "a/b/report.pdf" gives "report.pdf", and a string with
        // no separator is returned whole.
        if (isWhitespaceOnly(url)) return EMPTY_STRING;
        int index = url.lastIndexOf(File.separator);
        return index == -1 ? url : url.substring(index + 1);
    }

    /**
     * Method to show Snackbar
     *
     * @param activity
     * @param message
     */
    public static void showSnackbar(Activity activity, String message) {
        try {
            // Uses success styling with the window's decor view as the anchor. Exceptions, such as
            // those from a null activity, are caught here.
            showSuccessSnackbar(activity, message, activity.getWindow().getDecorView());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Method to Get Mime Type From Url
     *
     * @param url
     * @return
     */
    public static String getMimeType(String url) {
        // url must be non-null. It is first cut to the text from its last dot, so
        // "files/report.pdf" becomes ".pdf", whose extension "pdf" maps to "application/pdf". The
        // result is null when the extension is not known to MimeTypeMap.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url.contains(".")
                ? url.substring(url.lastIndexOf(".")) : url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }

    /**
     * Method Show Snackbar
     *
     * @param activity
     * @param message
     * @param type     0 for error 1 for success
     */
    public static void showMessage(Activity activity, String message, int type) {
        // Anchors the snackbar to the decor view; type 1 gives the success background and any
        // other value gives the error background.
        showSnackbarOnView(activity, message, activity.getWindow().getDecorView(), type);
    }

    /**
     * Display Snackbar Success On View
     *
     * @param activity
     * @param message
     * @param view
     */
    public static void showSuccessSnackbar(Activity activity, String message, View view) {
        // Fixes the type at 1, so the snackbar always uses the success background.
        showSnackbarOnView(activity, message, view, 1);
    }

    /**
     * Display Snackbar On Success Or Failure On Base View
     *
     * @param activity
     * @param message
     * @param view
     * @param showType
     */
    public static void showSnackbarOnView(final Activity activity, final String message,
                                          final View view, final int showType) {
        // A null activity is ignored. The snackbar is built inside runOnUiThread, so this method
        // can be called from any thread. Only showType 1 selects the success color; every other
        // value selects snackbar_bg_color.
        if (activity == null) return;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    // Looks up the Material snackbar's message view by the library's id, then
                    // centers it, makes the text white and applies font 3 through
                    // ViewUtils.applyFont.
                    TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    ViewUtils.applyFont(activity, 3, textView);
                    snackBarView.setBackgroundColor(ContextCompat.getColor(activity,
                            showType == 1
                                    ? R.color.snackbar_bg_color_success
                                    : R.color.snackbar_bg_color));
                    snackbar.show();
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Replace HTML Entities And New Line Word
     *
     * @param message
     */
    public static String unescapeHtml(String message) {
        // Decoding order matters: "&amp;" is handled after "&lt;" and "&gt;", so "&amp;lt;"
        // becomes the text "&lt;" rather than "<". The last step turns the two characters
        // backslash and n into a real newline.
        return message.
                replace("&lt;", "<").
                replace("&gt;", ">").
                replace("&amp;", "&").
                replace("\\n", "\n");
    }

    /**
     * Blocks input of the characters ~ < >
     *
     * @param editText
     */
    public static void restrictSpecialChars(EditText editText) {
        // Replaces any filters already set on the field. An inserted chunk is dropped only when it
        // is itself a substring of "~<>", for example a typed "<" or a pasted "<>"; a chunk such
        // as "a<" is not a substring and is kept. Returning null accepts the input unchanged.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                if (s != null && "~<>".contains(s)) {
                    return EMPTY_STRING;
                }
                return null;
            }
        }});
    }

    /**
     * @param text
     * @return
     */
    public static boolean containsHtmlTag(String text) {
        // The quick contains check skips the regex when no angle brackets exist; text must be
        // non-null. The pattern wants '<', then any mix of quoted strings and characters other
        // than quotes or '>', then '>'. So "a < b > c" returns true and "<b" returns false.
        if (text.contains("<") && text.contains(">")) {
            String regex = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
            Matcher matcher = Pattern.compile(regex).matcher(text);
            return matcher.find() ? true : false;
        }
        return false;
    }

    /**
     * @param phoneNumber
     * @return
     */
    private static String cleanPhoneNumber(String phoneNumber) {
        // Removes spaces, parentheses and hyphens but keeps '+' and dots; for example, "+1 (555)
        // 010-2000" becomes "+15550102000".
        return phoneNumber.replaceAll(" ", "")
                .replaceAll("\\(", "")
                .replace(")", "")
                .replace("-", "");
    }

    /**
     * Send Sms to Destination
     *
     * @param context
     * @param phoneNumber
     */
    public static void sendSms(Context context, String phoneNumber) {

        // context must be an Activity, and the cast happens outside the try. A null phoneNumber
        // fails inside cleanPhoneNumber within the try and ends in the error snackbar.
        final Activity activity = (Activity) context;
        hideKeyboardFromFocus(activity);
        try
        {

            // The smsto: scheme opens a messaging app addressed to the number, with no message
            // body.
            Uri uri = Uri.parse("smsto:" + cleanPhoneNumber(phoneNumber));
            context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Type 0 shows the error background. The handler also catches
            // ActivityNotFoundException when no app can take the intent.
            showMessage(activity, context.getString(R.string.some_error_occurred), 0);
        }
    }

    /**
     * Dial Number on Call
     *
     * @param context
     * @param phoneNumber
     */
    public static void dialPhone(Context context, String phoneNumber) {
        // The keyboard is hidden before the empty-number check, so an empty number still dismisses
        // the keyboard before returning.
        final Activity activity = (Activity) context;
        hideKeyboardFromFocus(activity);
        if (phoneNumber == null || phoneNumber.isEmpty()) return;
        try
        {

            phoneNumber = cleanPhoneNumber(phoneNumber);
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call, so no call permission is needed.
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showMessage(activity, context.getString(R.string.some_error_occurred), 0);
        }

    }

    /**
     * Method to Send Email inorder to get Support
     *
     * @param activity
     */
    public static void sendSupportEmail(Activity activity) {
        try {
            // Any failure, such as missing stored user data or no app able to send mail, is caught
            // and shown as the no-app toast.
            String supportEmail = activity.getString(R.string.support_email);
            String emailSubject, emailBody;
            // Concatenating with "" turns the stored id, whatever its type, into text for both the
            // subject and the body.
            String userId = "" + AppSettings.getUserData(activity).getData().getUserId();
            String preMessage = "User ID: " + userId + "\n" + "Android Version: " +
                    AppSettings.getAppVersionName(activity) + "\n" +
                    "-------------------------------\n\n" +
                    "ISSUE:  ";
            emailSubject = "Manager Support Request [" + userId + "]";
            emailBody = preMessage;
            // The body is a prefilled header of user id and app version ending in "ISSUE:  ", for
            // the user to continue typing after.
            sendEmail(activity, emailSubject, new String[]{supportEmail}, emailBody);
        } catch (Exception e1) {
            showToastOnUi(activity, activity.getString(R.string.no_app_found_to_open_the_link));
        }
    }

    /**
     * Method to Open Link
     *
     * @param activity
     * @param link
     */
    public static void openUrl(Activity activity, String link) {
        if (link == null || link.isEmpty()) return;
        boolean hasWebUrl = link.startsWith("http://") || link.startsWith("https://");
        String webUrl = (hasWebUrl ? "" : "http://") + link;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            // When no app can handle the link, the exception is only printed and the user sees
            // nothing.
            e1.printStackTrace();
        }
    }

    /**
     * Method to convert given date Object to Date in String format
     *
     * @param date
     * @return String Date in "yyyy-MM-dd" format
     */
    public static String formatIsoDate(Date date) {
        // Locale.ENGLISH keeps ASCII digits whatever the device language. An exception such as one
        // from a null date leaves the result as "".
        String dateText = EMPTY_STRING;
        try {
            dateText = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH).format(date);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return dateText;
    }

    /**
     * Method to convert given date Object to DateTime in String format
     *
     * @param date
     * @return String Date in "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" format
     */
    public static String formatIsoDateTime(Date date) {
        String dateText = EMPTY_STRING;
        try {
            // The quoted 'T' and 'Z' are literal characters in the pattern. Milliseconds are
            // always written as three digits.
            dateText = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.ENGLISH).format(date);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return dateText;
    }

    /**
     * Method to convert given date Object to Date in String format According To Language & Defined Pattern
     *
     * @param date
     * @return
     */
    public static String formatConfiguredDate(Context context, Locale locale, Date date) {
        String dateText = EMPTY_STRING;
        try {
            // The pattern comes from AppSettings; an invalid pattern or a null date is caught, and
            // "" is returned.
            dateText = new SimpleDateFormat(AppSettings.getDateFormat(context),
                    locale).format(date);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return dateText;
    }

    /***
     * Method to convert given Date to Given Format
     *
     * @param locale
     * @param date
     * @param dateFormat
     * @return
     */
    public static String formatDate(Locale locale, Date date, String dateFormat) {
        String dateText = EMPTY_STRING;
        try {
            // Same as formatConfiguredDate but with a caller-supplied pattern; any failure yields
            // "".
            dateText = new SimpleDateFormat(dateFormat, locale).format(date);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return dateText;
    }

    /**
     * Method to convert given Date string to Date  According To Language & Defined Pattern
     *
     * @param locale
     * @param dateText
     * @param dateFormat
     * @return
     */
    public static Date parseDate(Locale locale, String dateText, String dateFormat) {
        // The current time is the fallback, so an unparseable or null dateText returns "now"
        // rather than null, and callers cannot tell a failure from a real parse.
        Date date = Calendar.getInstance().getTime();
        try {
            date = new SimpleDateFormat(dateFormat, locale).parse(dateText);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return date;
    }


    /**
     * Method to convert given time Object to Time in String format According To Language & Defined Pattern
     *
     * @param date
     * @return
     */
    public static String formatConfiguredTime(Context context, Locale locale, Date date) {
        String timeText = EMPTY_STRING;
        try {
            // The pattern comes from AppSettings.getTimeFormat; failures yield "".
            timeText = new SimpleDateFormat(AppSettings.getTimeFormat(context),
                    locale).format(date);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return timeText;
    }

    public static String getVersion() {
        // Returns a fixed literal, independent of AppSettings.getAppVersionName, which the support
        // email reports.
        return "2.0.6";
    }

    /**
     * @param text
     * @param defaultText
     * @return
     */
    public static String valueOrDefault(String text, String defaultText) {
        // Emptiness follows isNullOrEmpty, so "null" and "[]" also fall back to the default, and a
        // default that is itself empty-like becomes "".
        return isNullOrEmpty(text) ? emptyIfNull(defaultText) : text;
    }

    /**
     * Method to load Country List, with the dial codes of Bermuda and Guyana overridden
     *
     * @return
     */
    public static List<CountryDetector> getCountryList() {
        // On the first call, the entries whose codes match BM and GY (any letter case) get their
        // dial codes replaced before the list is cached. Later calls return the cached list
        // whenever it is non-empty.
        List<CountryDetector> countryDetectors = CountryDetector.getAllCountries();
        if (countryList != null && countryList.size() > 0) {
            return countryList;
        }
        for (CountryDetector countryDetector : countryDetectors) {
            if (countryDetector.getCode().equalsIgnoreCase("BM")) {
                countryDetector.setDialCode("+1441");
            }
            if (countryDetector.getCode().equalsIgnoreCase("GY")) {
                countryDetector.setDialCode("+592");
            }
        }
        countryList = countryDetectors;
        return countryList;
    }

    /**
     * Maps null, "", "null" and "[]" to ""; any other value, including whitespace, is returned
     * unchanged.
     */
    public static String emptyIfNull(String value) {
        return isNullOrEmpty(value) ? EMPTY_STRING : value;
    }

    public static boolean isNullOrEmpty(String text) {
        // The literal texts "null" and "[]" in any letter case count as empty, alongside null and
        // "". A string of spaces does not.
        return text == null || text.isEmpty() || text.equalsIgnoreCase("null")
                || text.equalsIgnoreCase("[]");
    }

    public static boolean isValidEmail(String text) {
        if (text == null) return false;
        // Patterns.EMAIL_ADDRESS must match the entire string, not just part of it.
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(text).matches();
    }

    public static boolean isValidUrl(String text) {
        if (text == null) return false;
        Pattern pattern = Patterns.WEB_URL;
        return pattern.matcher(text).matches();
    }

    public static boolean isValidPhone(CharSequence phone) {
        if (phone == null) return false;
        // The length limits of 6 to 15 apply to the raw characters, including '+' and separators;
        // Patterns.PHONE must then match the whole text.
        if (phone.length() < 6 || phone.length() > 15) return false;
        Pattern pattern = Patterns.PHONE;
        return pattern.matcher(phone).matches();
    }

    /**
     * Logs the given object as JSON
     *
     * @param body
     */
    public static void logRequestBody(Object body) {
        try {
            // Gson serializes the object for logging; serialization errors are caught so logging
            // can never break the request path.
            Logger.info(TAG, "Request Body :: " + new Gson().toJson(body));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private static void sendEmail(Context context, String subject, String[] emailId, String filePath) {
        // FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start this. The filePath
        // argument is placed in EXTRA_TEXT as the message body, and the chooser lets the user pick
        // the mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("vnd.android.cursor.item/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailId);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, filePath);
        context.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
    }

    /**
     * Splits a full phone number into country code and number and shows them in the given fields
     */
    public static void setPhoneAndCountryCode(Context context, EditText MPhoneNumberEt,
                                              EditText countryCodeEt, String phoneNumber) {
        // Empty-like input, including "null", leaves both fields untouched.
        if (isNullOrEmpty(phoneNumber))
            return;
        String[] countryAndPhone = new String[2];
        try {
            // libphonenumber is tried first. If it throws, the fallback takes the prefix found in
            // the CountryCodes resource and removes every occurrence of it from the number to get
            // the national part.
            countryAndPhone = parsePhoneNumber(context, phoneNumber);
        } catch (Exception e1) {
            countryAndPhone[0] = extractCountryCode(context, phoneNumber);
            countryAndPhone[1] = phoneNumber.replace(countryAndPhone[0], "");
            e1.printStackTrace();
        }
        // Index 1 holds the national number and index 0 the country code; null values are shown as
        // "".
        MPhoneNumberEt.setText(emptyIfNull(countryAndPhone[1]));
        countryCodeEt.setText(emptyIfNull(countryAndPhone[0]));
    }

    public static String firstNonEmpty(String first, String second, String third) {
        // The priority order is first, then second, then third, judged by isNullOrEmpty; "" is
        // returned when all three are empty-like.
        if (isNullOrEmpty(first)) {
            if (isNullOrEmpty(second)) {
                return isNullOrEmpty(third) ? EMPTY_STRING : third;
            } else {
                return second;
            }
        }
        return first;
    }

    /**
     * Finds the country code the number starts with; falls back to the detected country or "+1"
     */
    private static String extractCountryCode(Context context, String phoneNumber) {
        // Each resource entry is split on commas, and its first field is the dial code without
        // '+'. The first entry in array order whose code prefixes the number wins, so order
        // matters: if "1" is listed before "1441", the number "+14415551234" gets "+1".
        String extractedNumber = phoneNumber.toUpperCase();
        String[] codesArray = context.getResources().getStringArray(R.array.CountryCodes);
        String countryCode = EMPTY_STRING;
        for (String s : codesArray) {
            String[] code = s.split(",");
            String candidate = "+" + code[0];
            if (extractedNumber.trim().startsWith(candidate)) {
                countryCode = candidate;
                break;
            }
        }
        // The default country is looked up even when a prefix has already matched, but it is used
        // only when none did.
        CountryDetector countryDetector = CountryDetector.getDefaultCountry(context);

        // With no matching prefix, the result is the detected country's dial code, or "+1" if no
        // country was detected.
        return isNullOrEmpty(countryCode) ?
                (countryDetector != null ? countryDetector.getDialCode() : "+1") : countryCode;
    }

    /**
     * Returns the country code at index 0 and the national number at index 1
     */
    private static String[] parsePhoneNumber(Context context, String phoneNumber) throws
            NumberParseException {
        String prefixedNumber;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Parsing with an empty region needs the international form, so a '+' is added when
        // missing. "447700900123" becomes "+447700900123", which parses to code 44 and national
        // number 7700900123.
        prefixedNumber = !phoneNumber.startsWith("+") ? "+" + phoneNumber : phoneNumber;
        String[] numbers = new String[2];
        Phonenumber.PhoneNumber phoneNumber2;
        Logger.debug(TAG, "Number :: " + phoneNumber);
        // Throws NumberParseException for text that cannot be read as a number;
        // setPhoneAndCountryCode catches it and uses its fallback.
        phoneNumber2 = phoneUtil.parse(prefixedNumber.trim(), "");
        numbers[0] = String.valueOf(phoneNumber2.getCountryCode());
        if (numbers[0].isEmpty()) {
            CountryDetector countryDetector = CountryDetector.getDefaultCountry(context);
            numbers[0] = countryDetector != null ? countryDetector.getDialCode() : "+1";
        } else if (!numbers[0].startsWith("+")) {
            numbers[0] = "+" + numbers[0];
        }
        // The national number is read as a long, so any leading zero does not appear in the text.
        numbers[1] = String.valueOf(phoneNumber2.getNationalNumber());
        return numbers;
    }

    /**
     * @param values
     * @return
     */
    public static boolean anyEmpty(String... values) {
        // Returns true at the first empty-like value; "null" and "[]" count as empty, while "  "
        // does not. No arguments gives false.
        boolean retval = false;
        for (String value : values) {
            if (emptyIfNull(value).isEmpty()) {
                retval = emptyIfNull(value).isEmpty();
                break;
            }
        }
        return retval;
    }

    /**
     * Method used Check Text Field is Empty Or Not
     *
     * @param editText
     * @return
     */
    public static boolean isTextEmpty(EditText editText) {
        // Whitespace-only text counts as empty because the text is trimmed first; a null field
        // does too.
        return getTrimmedText(editText).isEmpty();
    }

    private static boolean startsWithLetter(String s) {
        // Only the first character is checked, using Character.isLetter, so non-Latin letters also
        // count.
        return !isNullOrEmpty(s) && Character.isLetter(s.charAt(0));
    }

    public static String capitalizeWords(String text) {
        if (text == null) return EMPTY_STRING;
        // Splits on single spaces and drops empty tokens, so repeated spaces collapse; "aBC  def"
        // becomes "ABC Def". Only the first character of each token changes; the rest keep their
        // case.
        String[] tokens = text.split(" ");
        ArrayList<String> capsTokens = new ArrayList<>();
        for (String token : tokens) {
            token = token.trim();
            if (token.length() > 0) {
                String cap = Character.toString(token.charAt(0));
                // Tokens starting with a digit or symbol are kept as they are.
                if (startsWithLetter(cap)) {
                    capsTokens.add(token.replaceFirst(cap, cap.toUpperCase()));
                } else {
                    capsTokens.add(token);
                }
            }
        }
        return TextUtils.join(" ", capsTokens);
    }

    public static int dpToPx(Context context, float dpSize) {
        // applyDimension scales by density, and the int cast truncates: 4 dp at density 1.5 gives
        // 6 px, and 3 dp gives 4.5, which becomes 4.
        Resources resource = context.getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, metrics);
    }


    /**
     * Method to convert HTML text to Spanned
     *
     * @param html
     * @return
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        // FROM_HTML_MODE_LEGACY on Nougat and above matches the behavior of the single-argument
        // call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Method to Open PlaceAPI Page
     *
     * @param activity
     */
    public static void openPlacePicker(Activity activity) {
        // The place search needs stored map keys with a non-empty Google key; otherwise an error
        // snackbar is shown. The result returns to the activity under request code 302.
        if (AppSettings.getMapKeys(activity) == null
                || isNullOrEmpty(AppSettings.getMapKeys(activity).getGoogleKey())) {
            showMessage(activity,
                    activity.getString(R.string.google_map_key_is_empty),
                    0);
            return;
        }
        ActivityNavigator.startForResult(activity, PlaceSearchActivity.class, 302, null);
    }

    /**
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap drawableToBitmap(Context context, int resId) {
        // Bitmap resources are decoded again from resources, and vectors are drawn to a new
        // bitmap. Any other drawable type, and any non-bitmap drawable before Lollipop, throws
        // IllegalArgumentException.
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (drawable instanceof VectorDrawable) {
                return vectorToBitmap((VectorDrawable) drawable);
            } else {
                throw new IllegalArgumentException("unsupported drawable type");
            }
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }

    }

    /**
     * Convertes a vector drawable to bitmap
     *
     * @param vectorDrawable Vector obiect
     * @param <T>
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static <T extends VectorDrawable> Bitmap vectorToBitmap(T vectorDrawable) {
        // The bitmap takes the vector's intrinsic size, which must be positive for createBitmap to
        // succeed.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the full canvas makes the vector fill the bitmap exactly.
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Method used to get Color From Resource Id
     *
     * @param context
     * @param colorId
     * @return
     */
    public static int getColor(Context context, int colorId) {
        // Thin wrapper over ContextCompat.getColor, which resolves colors the same way on all API
        // levels.
        return ContextCompat.getColor(context, colorId);
    }

    public static boolean isNetworkConnected(Context applicationContext) {
        // A null ConnectivityManager or no active network yields false. Only the active network's
        // connected state is checked.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) applicationContext.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.
                getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Method used to Split String on Given Regex Char Safely Without Getting Array Index Out Of Bound Exception
     *
     * @param text
     * @param regex
     * @return
     */
    public static String[] splitOnFirst(String text, char regex) {
        // null gives two empty strings. The split happens at the first occurrence of the
        // character, which indexOf matches literally: "a:b:c" gives ["a", "b:c"], "abc" gives
        // ["abc", ""], and ":" gives ["", ""].
        if (text == null) return new String[]{EMPTY_STRING, EMPTY_STRING};
        int index = text.indexOf(regex);
        if (index == -1) {
            return new String[]{text, EMPTY_STRING};
        }
        return new String[]{text.substring(0, index), text.substring(index + 1, text.length())};
    }

    public static boolean matchesAnyExact(String text, String... valuesToCompare) {
        // Comparison is case-sensitive equality against each value.
        return matchesAny(text, false, valuesToCompare);
    }

    private static boolean matchesAny(String text, boolean ignoreCase, String... valuesToCompare) {
        // Stops at the first match. text must be non-null when at least one value is given, and no
        // values gives false.
        boolean found = false;
        for (String word : valuesToCompare) {
            found = ignoreCase ? text.equalsIgnoreCase(word) : text.equals(word);
            if (found) break;
        }
        return found;
    }

    public static boolean isRtl(Context context) {
        // Layout direction exists only from API 17, so older devices are always treated as
        // left-to-right.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        return context.getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Returns the first team id other than "0", or "0" if there is none
     *
     * @param userData
     * @return
     */
    public static String getFirstTeamId(UserData userData) {
        // Skips a leading team whose id is "0" and looks at the second team instead; only the
        // first two teams are ever examined. Teams [0, 7, 9] give "7", [0] gives "0", and [5, 0]
        // gives "5". Team ids must be non-null.
        String retval = "0";
        List<Team> teamList = userData.getData().getTeams();
        if (teamList != null && !teamList.isEmpty()) {
            if (teamList.get(0).getTeamId().toString().equals("0")) {
                if (teamList.size() > 1) {// check if list size is greater than 1
                    retval = teamList.get(1).getTeamId().toString();
                }
            } else {
                retval = teamList.get(0).getTeamId().toString();
            }
        }
        return retval;
    }

    private static boolean isWhitespaceOnly(String s) {
        // Null, "" and strings made only of whitespace all return true.
        if (s == null) {
            return true;
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void setSpinnerItems(Context context, ArrayList<String> list, Spinner spinner) {
        // The simple_spinner_dropdown_item layout is used for both the closed spinner and its
        // dropdown rows.
        ArrayAdapter dataAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, list);
        spinner.setAdapter(dataAdapter);
    }

    public static File getAppStorageDir(StorageDirectory directory) {
        try {
            // Builds a path of external storage root, then a fixed app folder, then the enum's
            // folderName, and creates missing folders with mkdirs. An exception, such as from a
            // null directory, makes the method return null.
            String storage = String.valueOf(Environment.getExternalStorageDirectory());
            String path = File.separator + "Tookan" + File.separator + directory.folderName;
            File appStorage = new File(storage + path);
            if (!appStorage.exists()) {
                appStorage.mkdirs();
            }
            return appStorage;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public static boolean hasText(String value) {
        // Unlike isNullOrEmpty, the text "null" counts as having text here, while whitespace-only
        // text does not.
        return value != null && !value.trim().isEmpty();
    }

    public static boolean hasItems(List list) {
        // Same test as the negation of isListEmpty.
        return list != null && !list.isEmpty();
    }

    public static String formatDisplayId(String id) {
        // Null or empty-like ids produce just "#".
        return "#" + emptyIfNull(id);
    }

    /**
     * The first non-empty of the fleet data, the data and the input.
     */
    public static String resolveFieldValue(String fleetData, String data, Object input) {
        // input is turned into text with String.valueOf, so 42 becomes "42". Priority is
        // fleetData, then data, then input, and "" is returned if all are empty-like.
        return firstNonEmpty(fleetData, data, input == null ? null : String.valueOf(input));
    }

    public static void showToast(Activity activity, String message, int duration) {
        // Unlike showToastOnUi, this does not post to the UI thread, so it must be called on the
        // main thread. duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(activity, emptyIfNull(message), duration).show();
    }
}
