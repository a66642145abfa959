/*
 * Holds four integer dashboard flags that Gson maps from JSON by their serialized names and that
 * Android passes between components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and CREATOR reads them back in that same order, so the two must change
 * together.
 */
package com.lordato.models.userdata

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DashboardSettings(
        @Expose
        @SerializedName("update_location_address")
        var updateLocationAddress: Int = 0,

        @Expose
        @SerializedName("is_agent_clustering")
        var isAgentClustering: Int = 0,

        @Expose
        @SerializedName("hide_inactive_agent_marker")
        var hideInactiveAgentMarker: Int = 0,

        @Expose
        @SerializedName("hide_busy_agent_marker")
        var hideBusyAgentMarker: Int = 0) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DashboardSettings> {
        override fun createFromParcel(parcel: Parcel): DashboardSettings {
            // Kotlin evaluates arguments left to right, so each readInt matches the writeInt at
            // the same position in writeToParcel.
            return DashboardSettings(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<DashboardSettings?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(updateLocationAddress)
        writeInt(isAgentClustering)
        writeInt(hideInactiveAgentMarker)
        writeInt(hideBusyAgentMarker)
    }

    override fun describeContents(): Int {
        return 0
    }
}
