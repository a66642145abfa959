/*
 * Key/value pair for one driver app setting; the Any value serializes by its runtime type.
 */
package com.lordato.models.driverAppSettings

import com.google.gson.annotations.SerializedName

data class DriverAppSetting(
    @SerializedName("key")
    var key: String,

    @SerializedName("value")
    var value: Any
)
