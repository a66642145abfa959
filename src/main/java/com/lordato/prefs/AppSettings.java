/*
 * Gathers the app's persisted settings behind static getters and setters, each reading or writing
 * one string key through the PreferenceHelper instance for the given Context. Plain values go
 * through putString or putBoolean, and model objects through putObject or getObject; the
 * notification list is the exception and is serialized with Gson directly. Date and time formats
 * are derived from the stored user data, so setUserDetails must run before getDateFormat,
 * getTimeFormat or is24HourFormat. Both repeat-task helpers read the same string array and rely on
 * the order of its entries.
 */
package com.lordato.prefs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.PreferenceHelper;
import com.lordato.models.AppNotification;
import com.lordato.models.BranchData;
import com.lordato.models.ChatCount;
import com.lordato.models.Map;
import com.lordato.models.jungleworks.MapConfig;
import com.lordato.models.userdata.DispatcherPermissions;
import com.lordato.models.userdata.RuleDefinationLocal;
import com.lordato.models.userdata.UserData;
import com.wewe.manager.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class AppSettings {

    private static final long MILLI_IN_ONE_MIN = 60000L;
    /**
     * Day multipliers used by getRepeatTaskDate for its weekly, two-day and fourteen-day modes.
     */
    private static final int OCCURANCE_SEVEN = 7;
    private static final int OCCURANCE_TWO = 2;
    private static final int OCCURANCE_FOURTEEN = 14;
    /**
     * Fallbacks returned by getAppVersionCode and getAppVersionName when the package lookup fails.
     */
    private static final int STORE_VERSION = 113;
    private static final String STORE_VERSION_NAME = "1.1.3";
    public static String sourceName = "direct_manager_app_android";
    public static String sourceId = "direct_manager_app_android";

    /**
     * Held only in memory for the life of the process, unlike the other settings; it stays null
     * until setHippoBundle is called.
     */
    private static Bundle hippoBundle;

    static DispatcherPermissions getDispatcherPermissions(Context context) {
        return PreferenceHelper.getInstance(context)
                .getObject("dispatcher_permission", DispatcherPermissions.class);
    }

    public static void setDispatcherPermissions(Context context, DispatcherPermissions
            dispatcherPermissions) {
        // A null argument is replaced by an empty DispatcherPermissions object, so this key is
        // written with an object, never with null.
        if (dispatcherPermissions == null) {
            dispatcherPermissions = new DispatcherPermissions();
        }
        PreferenceHelper.getInstance(context).putObject("dispatcher_permission", dispatcherPermissions);
    }

    static boolean isDispatcher(Context context) {
        return PreferenceHelper.getInstance(context).getBoolean("is_dispatcher_key", false);
    }

    public static void setDispatcherKey(Context context, int isDispatcher) {
        // Only the value 1 counts as dispatcher; 0, 2 or any other int stores false.
        PreferenceHelper.getInstance(context).putBoolean("is_dispatcher_key", isDispatcher == 1 ? true : false);
    }

    public static void setHippoBundle(Bundle bundle) {
        hippoBundle = bundle;
    }

    public static void setTeamId(Context context, String teamId) {
        PreferenceHelper.getInstance(context).putString("team_id", teamId);
    }

    public static String getTeamId(Context context) {
        return PreferenceHelper.getInstance(context).getString("team_id", "");
    }

    public static void setUserDetails(Context context, UserData userData) {
        PreferenceHelper.getInstance(context).putObject("user_details", userData);
        // Also applies the user's language through TextFormatter; userData and its getData() must
        // be non-null, since both are dereferenced here.
        TextFormatter.setLanguage(context, userData.getData().getLanguage());
    }

    public static UserData getUserData(Context context) {
        return PreferenceHelper.getInstance(context).getObject("user_details",
                UserData.class);
    }

    public static void setAccessToken(Context context, String accesstoken) {
        // The stored value already carries the "Bearer " prefix, so a token "abc" reads back from
        // getAccessToken as "Bearer abc" and callers must not add the prefix again.
        PreferenceHelper.getInstance(context).putString("access_token", "Bearer " + accesstoken);
    }

    public static String getAccessToken(Context context) {
        return PreferenceHelper.getInstance(context).getString("access_token",
                "");
    }

    public static void setDeviceToken(Context context, String deviceToken) {
        PreferenceHelper.getInstance(context).putString("device_token", deviceToken);
    }

    public static void setChatCount(Context context, ChatCount chatCount) {
        PreferenceHelper.getInstance(context).putObject("chat_count_v2", chatCount);
    }

    public static String getDeviceToken(Context context) {
        return PreferenceHelper.getInstance(context).getString("device_token", "");
    }

    private static ChatCount getChatCount(Context context) {
        return PreferenceHelper.getInstance(context).getObject("chat_count_v2",
                ChatCount.class);
    }

    public static String getDriverChatCount(Context context, String agentId) {
        String chatCount = "";
        ChatCount chatCount1 = getChatCount(context);
        if (chatCount1 != null) {
            if (chatCount1.getChatCount() != null && !chatCount1.getChatCount().isEmpty()) {
                // Counts are keyed by "driver" plus the agent id, so agentId "42" reads key
                // "driver42". A missing entry and a count of 0 both yield "", while a count of 3
                // yields "3".
                Integer c = chatCount1.getChatCount().get("driver" + agentId);
                chatCount = c != null && c != 0 ? String.valueOf(c) : "";
            }
        }
        return chatCount;
    }

    public static boolean isSilentNotification(Context context) {
        return PreferenceHelper.getInstance(context).getBoolean("silent_notification",
                false);
    }

    public static boolean isVibrationNotification(Context context) {
        return PreferenceHelper.getInstance(context).getBoolean("vibration_notification",
                false);
    }

    public static void setSilentNotification(Context context, boolean flag) {
        PreferenceHelper.getInstance(context).putBoolean("silent_notification", flag);
    }

    public static void setVibrationNotification(Context context, boolean flag) {
        PreferenceHelper.getInstance(context).putBoolean("vibration_notification", flag);
    }

    public static void setMapKeys(Context context, Map keys) {
        if (keys == null) {
            // As with permissions, null is replaced with an empty Map model, so something is
            // stored under this key after every call.
            keys = new Map();
        }
        PreferenceHelper.getInstance(context).putObject("map_keys", keys);
    }

    public static Map getMapKeys(Context context) {
        return PreferenceHelper.getInstance(context).getObject("map_keys", Map.class);
    }

    public static void setActionType(Context context, RuleDefinationLocal
            ruleDefination) {
        PreferenceHelper.getInstance(context).putObject("action_type", ruleDefination);
    }

    public static RuleDefinationLocal getActionType(Context context) {
        return PreferenceHelper.getInstance(context).getObject("action_type",
                RuleDefinationLocal.class);
    }

    public static void setAppNotifications(Context context, ArrayList<AppNotification> vals) {
        // Any exception during serialization is only printed, and the previously stored list stays
        // in place.
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(vals);
            PreferenceHelper.getInstance(context).putString("app_notification", jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            // The list is too large to serialize; drop the stored copy
            PreferenceHelper.getInstance(context).remove("app_notification");
        }

    }

    public static ArrayList<AppNotification> getAppNotifications(Context context) {
        ArrayList<AppNotification> appNotificationArrayList = null;
        try {
            // With no stored value the string is null, and Gson returns null for null input; parse
            // failures are swallowed too, so callers must handle a null list.
            String val = PreferenceHelper.getInstance(context).getString("app_notification", null);
            Type type = new TypeToken<ArrayList<AppNotification>>() {
            }.getType();

            Gson gson = new Gson();
            appNotificationArrayList = gson.fromJson(val, type);
        } catch (Exception e) {
        }
        return appNotificationArrayList;
    }

    public static void setMapConfig(Context context, MapConfig
            mapConfig) {
        // Null is stored as an empty MapConfig; no getter for this key is declared in this class.
        if (mapConfig == null) {
            mapConfig = new MapConfig();
        }
        PreferenceHelper.getInstance(context).putObject("map_config", mapConfig);
    }

    public static String getDateFormat(Context context) {
        // Server formats may use uppercase D and Y, which Java date patterns read as day-in-year
        // and week-year. They are lowered to day-of-month and year, so "DD/MM/YYYY" becomes
        // "dd/MM/yyyy". "dd MMM, yyyy" is the fallback handed to AppUtils.valueOrDefault.
        String format = getUserData(context).getData().getDateFormat();
        return AppUtils
                .valueOrDefault(format, "dd MMM, yyyy").replace('D', 'd')
                .replace('Y', 'y');
    }

    public static String getTimeFormat(Context context) {
        String format = getUserData(context).getData().getTimeFormat();
        return AppUtils.valueOrDefault(format, "hh:mm aa");
    }

    public static String getDateTimeFormat(Context context) {
        // Joins the two formats with a space: "dd MMM, yyyy" and "hh:mm aa" give "dd MMM, yyyy
        // hh:mm aa".
        return AppUtils.valueOrDefault(
                AppSettings.getDateFormat(context) + " " + AppSettings.getTimeFormat(context),
                "dd MMM yyyy, hh:mm aa");
    }

    public static boolean is24HourFormat(Context context) {
        // Any uppercase H marks a 24-hour pattern: "HH:mm" gives true and "hh:mm aa" gives false.
        return getTimeFormat(context).contains("H");
    }

    public static String getAppUserAgent(Context context) {
        // Spaces in the app name become underscores, so the agent string contains no spaces.
        return (context.getString(R.string.app_name) + " Android:com.wewe.manager").replace(
                ' ', '_');
    }

    public static void setBranchData(Context context, BranchData branchData) {
        PreferenceHelper.getInstance(context).putObject("branch_data", branchData);
    }

    public static BranchData getBranchData(Context context) {
        return PreferenceHelper.getInstance(context).getObject("branch_data", BranchData.class);
    }

    public static void setBackgroundNotification(Context context, boolean flag) {
        PreferenceHelper.getInstance(context).putBoolean("background_notification", flag);
    }

    public static boolean isBackgroundNotification(Context context) {
        return PreferenceHelper.getInstance(context).getBoolean("background_notification", false);
    }

    public static void setLocale(Context context, Locale locale) {
        PreferenceHelper.getInstance(context).putObject("locale", locale);
    }

    public static Locale getLocale(Context context) {
        Locale locale = PreferenceHelper.getInstance(context)
                .getObject("locale", Locale.class);
        // Falls back to Locale.ENGLISH when no locale has been stored.
        return locale == null ? Locale.ENGLISH : locale;
    }

    public static long getTimeZoneOffsetMinutes() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // The offset is taken at the current instant, so it includes daylight saving. UTC+05:30
        // gives 19800000 ms, which divides to 330 minutes.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        return offsetInMillis / 60000;
    }

    public static Bundle getHippoBundle() {
        return hippoBundle;
    }

    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure the hard-coded "1.1.3" is returned instead of an empty string.
            version = STORE_VERSION_NAME;
        }
        return version;
    }

    public static long getAppVersionCode(Context context) {
        long code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            code = STORE_VERSION;
        }
        return code;
    }

    public static String getProviderAuthority() {
        return "com.wewe.manager.provider";
    }

    // Maps a repeat mode label to the code the server expects
    public static String getRepeatTaskModeCode(Context context, String code) {
        // code must be non-null, and the array must hold at least six entries for labels past the
        // first five. Positions 4 and 5 map to "7" and "4" rather than to their indices, and an
        // unmatched label maps to "0", the same as position 0.
        String[] modes = context.getResources().getStringArray(R.array.repeat_task_mode);
        if (code.equals(modes[0])) {
            return "0";

        } else if (code.equals(modes[1])) {
            return "1";

        } else if (code.equals(modes[2])) {
            return "2";

        } else if (code.equals(modes[3])) {
            return "3";

        } else if (code.equals(modes[4])) {
            return "7";

        } else if (code.equals(modes[5])) {
            return "4";

        } else {
            return "0";
        }
    }

    public static String getRepeatTaskDate(Context context, String dateString, String mode,
                                           int frequency) {
        // Mode labels are matched by position in the same array as getRepeatTaskModeCode: position
        // 0 adds days, 1 weeks, 2 months, 3 years, 4 two-day steps and 5 fourteen-day steps. An
        // unmatched mode returns the parsed date unchanged.
        String[] modes = context.getResources().getStringArray(R.array.repeat_task_mode);
        Calendar c = Calendar.getInstance();
        Date date = DateUtils.getInstance().parseDate(context, dateString);
        c.setTime(date);
        if (mode.equals(modes[0])) {
            c.add(Calendar.DATE, frequency);

        } else if (mode.equals(modes[1])) {
            // Mode 1 with frequency 3 adds 21 days.
            c.add(Calendar.DATE, OCCURANCE_SEVEN * frequency);

        } else if (mode.equals(modes[2])) {
            // Calendar clamps the day when the target month is shorter, so day 31 plus one month
            // lands on that month's last day.
            c.add(Calendar.MONTH, frequency);

        } else if (mode.equals(modes[3])) {
            c.add(Calendar.YEAR, frequency);

        } else if (mode.equals(modes[4])) {
            c.add(Calendar.DATE, OCCURANCE_TWO * frequency);

        } else if (mode.equals(modes[5])) {
            c.add(Calendar.DATE, OCCURANCE_FOURTEEN * frequency);
        }
        // The output always uses a fixed 24-hour pattern, whatever the user's date and time
        // formats.
        return DateUtils.getInstance().formatDate(c.getTime(),
                "yyyy-MM-dd HH:mm:ss");
    }

}
