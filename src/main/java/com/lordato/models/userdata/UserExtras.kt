/*
 * Holds per-user extra settings that Gson fills from JSON through the @SerializedName keys, and
 * carries them between Android components as a Parcelable. writeToParcel and createFromParcel must
 * stay in lockstep: the same nine fields in the same order. Three nested objects go through
 * writeParcelable, and the last three are written inline behind a 1/0 presence flag. Adding,
 * removing or reordering a field means changing both methods together, or every later field is
 * read from the wrong bytes.
 */
package com.lordato.models.userdata

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordato.models.jungleworks.MapConfig
import com.lordato.models.userdata.UserExtrasResponse.DriverAppSettings

data class UserExtras(
    @SerializedName("user_id")
    @Expose
    var userId: String? = null,
    @SerializedName("distance_round_off_config")
    @Expose
    var distanceRoundOffConfig: Int = 0,
    @SerializedName("_id")
    @Expose
    var id: String? = null,
    @SerializedName("tracking_link")
    @Expose
    var trackingLink: TrackingLink? = null,
    @SerializedName("show_delay_setting")
    @Expose
    var showDelaySetting: ShowDelaySetting? = null,
    @SerializedName("map_config")
    @Expose
    val mapConfig: MapConfig? = null,
    @SerializedName("geofence_alert_settings")
    @Expose
    val geofenceAlertSettings: GeofenceAlertSettings? = null,
    @SerializedName("driver_app_settngs")
    @Expose
    val driverAppSettings: DriverAppSettings? = null,
    @SerializedName("dashboard_settings")
    @Expose
    var dashboardSettings: DashboardSettings? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<UserExtras> {
        override fun createFromParcel(parcel: Parcel): UserExtras {
            // Arguments are evaluated left to right, which matches the write order. For each of
            // the last three, a flag of 0 yields null, and any other value makes the nested
            // creator parse that object from the bytes that follow.
            return UserExtras(
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readParcelable(UserExtras::class.java.classLoader),
                parcel.readParcelable(UserExtras::class.java.classLoader),
                parcel.readParcelable(UserExtras::class.java.classLoader),
                parcel.readInt().let { if (it != 0) GeofenceAlertSettings.CREATOR.createFromParcel(parcel) else null },
                parcel.readInt().let { if (it != 0) DriverAppSettings.CREATOR.createFromParcel(parcel) else null },
                parcel.readInt()
                    .let { if (it != 0) DashboardSettings.CREATOR.createFromParcel(parcel) else null }
            )

        }

        override fun newArray(size: Int): Array<UserExtras?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(this@UserExtras.userId)
        parcel.writeInt(this.distanceRoundOffConfig)
        parcel.writeString(this.id)
        // writeParcelable records the class name along with the data, so readParcelable can locate
        // the matching creator, and a null field comes back as null.
        parcel.writeParcelable(this.trackingLink, flags)
        parcel.writeParcelable(this.showDelaySetting, flags)
        parcel.writeParcelable(this.mapConfig, flags)
        // For example, a non-null geofenceAlertSettings writes 1 followed by its own fields, while
        // a null one writes only 0, which the read side turns back into null.
        this.geofenceAlertSettings?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        this.driverAppSettings?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        }
            ?: parcel.writeInt(0)
        this.dashboardSettings?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

    }

    override fun describeContents(): Int {
        return 0
    }


}
