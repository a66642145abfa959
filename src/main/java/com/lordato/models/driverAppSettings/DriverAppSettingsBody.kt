/*
 * Request body bundling DriverAppSetting pairs with an access token and a settings type; every
 * field defaults to null, so callers can omit any of them.
 */
package com.lordato.models.driverAppSettings

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class DriverAppSettingsBody(
    @SerializedName("access_token")
    var accessToken: String? = null,

    @SerializedName("settings")
    var settings: ArrayList<DriverAppSetting>? = null,

    @SerializedName("settings_type")
    var settingsType: String? = null,
)
