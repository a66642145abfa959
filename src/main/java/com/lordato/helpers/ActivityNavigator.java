/*
 * Every public method ends in start and differs only in the extras, request code, finish and
 * clearTop values it passes; many are other names for the same call. Inside start the intent is
 * built and launched, and only then is the current activity finished, so finishing never stops the
 * launch. A request code of -1 marks a plain start with no result.
 */
package com.lordato.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities. Every form comes down to an Intent with optional extras, an optional
 * request code, and whether the current activity finishes. clearTop closes the activities above an
 * instance of the target that is already in the task, and that instance too, and starts the target
 * anew, so no second copy is stacked and the screen returned to loads what the server now holds.
 */
public class ActivityNavigator {

    /**
     * A request code of zero or more uses startActivityForResult, so the code, for example 547,
     * comes back to the calling activity's onActivityResult; a negative code uses startActivity.
     */
    private static void start(Activity activity, Class<?> target, Bundle extras, int requestCode,
                              boolean finish, boolean clearTop) {
        Intent intent = new Intent(activity, target);
        // Null extras are skipped, so the intent carries only the target class.
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (clearTop) {
            // Combined with finish in openBackward, the caller is closed after the target is
            // brought up.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        // Finishing after the launch means the new screen opens while this one leaves the back
        // stack, so going back from the new screen does not return here.
        if (finish) {
            activity.finish();
        }
    }

    public static void startActivity(Activity activity, Class<?> target) {
        // -1 selects a plain start; no result comes back.
        start(activity, target, null, -1, false, false);
    }

    public static void navigateTo(Activity activity, Class<?> target) {
        startActivity(activity, target);
    }

    public static void open(Activity activity, Class<?> target) {
        startActivity(activity, target);
    }

    public static void startActivityWithBundle(Activity activity, Class<?> target, Bundle extras) {
        start(activity, target, extras, -1, false, false);
    }

    public static void openActivity(Activity activity, Class<?> target, Bundle extras) {
        startActivityWithBundle(activity, target, extras);
    }

    public static void openAndFinish(Activity activity, Class<?> target, Bundle extras) {
        // Opens the target and removes this screen, so going back from the target skips it.
        start(activity, target, extras, -1, true, false);
    }

    /**
     * Goes back to an activity that may already be below this one, and closes this one.
     */
    public static void openBackward(Activity activity, Class<?> target, Bundle extras) {
        start(activity, target, extras, -1, true, true);
    }

    public static void openPreviousActivity(Activity activity, Class<?> target, Bundle extras) {
        openBackward(activity, target, extras);
    }

    public static void startActivity(Activity activity, Class<?> target, Bundle extras, boolean finish) {
        // finish chooses whether this activity stays below the target.
        start(activity, target, extras, -1, finish, false);
    }

    public static void startActivityWithBundle(Activity activity, Class<?> target, Bundle extras, boolean finish) {
        startActivity(activity, target, extras, finish);
    }

    public static void openWithExtras(Activity activity, Class<?> target, Bundle extras, boolean finish) {
        startActivity(activity, target, extras, finish);
    }

    public static void startActivity(Activity activity, Class<?> target, Bundle extras, boolean finish,
                                     boolean clearTop) {
        start(activity, target, extras, -1, finish, clearTop);
    }

    public static void startActivityWithBundleAndFlags(Activity activity, Class<?> target, Bundle extras,
                                                       boolean finish, boolean clearTop) {
        startActivity(activity, target, extras, finish, clearTop);
    }

    public static void startActivityForResult(Activity activity, Class<?> target, int requestCode) {
        start(activity, target, null, requestCode, false, false);
    }

    public static void startActivityForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        // The result comes back under requestCode; nothing is finished, so this activity is still
        // there to receive it.
        start(activity, target, extras, requestCode, false, false);
    }

    public static void startActivityForResultWithBundle(Activity activity, Class<?> target, int requestCode,
                                                        Bundle extras) {
        startActivityForResult(activity, target, requestCode, extras);
    }

    public static void startForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        startActivityForResult(activity, target, requestCode, extras);
    }

    public static void navigateForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        startActivityForResult(activity, target, requestCode, extras);
    }

    public static void openActivityForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        startActivityForResult(activity, target, requestCode, extras);
    }

    public static void closeActivity(Activity activity) {
        // closeActivity, finishActivity and goBack all just finish this activity, which returns
        // the user to whatever is below it.
        activity.finish();
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static void goBack(Activity activity) {
        activity.finish();
    }

    /**
     * Closes this activity and every activity below it in the task.
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }
}
