package com.lordato.helpers;

import android.content.Context;

import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;

/**
 * Another name for AppSettings.getUserData, kept for the callers that use it.
 */
public class UserDataStore {

    public static UserData getUserData(Context context) {
        return AppSettings.getUserData(context);
    }
}
