/*
 * Holds three nullable integer geofence alert settings that Gson maps from JSON and that Android
 * carries between components as a Parcelable. Each field is written as a presence flag, 1 or 0,
 * followed by its value only when that value is present. createFromParcel reads the same layout
 * back, field by field, in declaration order.
 */
package com.lordato.models.userdata

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GeofenceAlertSettings(
        @Expose
        @SerializedName("fleet_geofence_alert")
        var fleetGeofenceAlert: Int? = null,

        @Expose
        @SerializedName("time_span")
        var timeSpan: Int? = null,

        @Expose
        @SerializedName("send_to_all_manager")
        var sendToAllManager: Int? = null) : Parcelable {

    companion object CREATOR : Parcelable.Creator<GeofenceAlertSettings> {
        override fun createFromParcel(parcel: Parcel): GeofenceAlertSettings {
            // Each value is preceded by a flag telling whether it is present
            return GeofenceAlertSettings(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null)
        }

        override fun newArray(size: Int): Array<GeofenceAlertSettings?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // A null field writes only the 0 flag, so a stored value of 0 stays distinct from null;
        // for example, timeSpan = 15 writes 1 and then 15, while a null timeSpan writes just 0.
        if (fleetGeofenceAlert != null) {
            writeInt(1)
            writeInt(fleetGeofenceAlert!!)
        } else {
            writeInt(0)
        }
        if (timeSpan != null) {
            writeInt(1)
            writeInt(timeSpan!!)
        } else {
            writeInt(0)
        }
        if (sendToAllManager != null) {
            writeInt(1)
            writeInt(sendToAllManager!!)
        } else {
            writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
