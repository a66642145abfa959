package com.lordato.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lordato.helpers.ActivityNavigator;

/**
 * ActivityNavigator.startForResult under the name the consignment list uses.
 */
public class Navigator {

    public static void navigateWithExtras(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        ActivityNavigator.startForResult(activity, target, requestCode, extras);
    }
}
