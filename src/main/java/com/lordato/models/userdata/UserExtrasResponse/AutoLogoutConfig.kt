/*
 * Holds automatic-logout settings read from JSON and parcels them, encoding each nullable Int as a
 * presence flag followed by its value. The two secondary constructors take non-null values and
 * fill either runAt or logoutTime, leaving the other null.
 */
package com.lordato.models.userdata.UserExtrasResponse

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AutoLogoutConfig(
    @SerializedName("is_active")
    var isActive: Int?,

    @SerializedName("notification_prohibited")
    var notificationProhibited: Any?,

    @SerializedName("is_fixed_time")
    var isFixedTime: Int?,

    @SerializedName("run_at")
    var runAt: String?,
    @SerializedName("logoutTime")
    var logoutTime: Int?

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AutoLogoutConfig> {
        override fun createFromParcel(parcel: Parcel): AutoLogoutConfig {
            // Each nullable Int reads its flag before its value, in argument order. So isActive=5
            // comes back from the pair 1, 5, and a lone 0 gives null.
            return AutoLogoutConfig(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readValue(Any::class.java.classLoader),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<AutoLogoutConfig?> {
            return arrayOfNulls(size)
        }
    }

    constructor(
        isActive: Int,
        notificationProhibited: Any,
        isFixedTime: Int,
        runAt: String
    ) : this(isActive, notificationProhibited, isFixedTime, runAt, null)

    /**
     * This takes the same leading arguments as the constructor above, and an Int last argument
     * rather than a String selects this one.
     */
    constructor(
        isActive: Int,
        notificationProhibited: Any,
        isFixedTime: Int,
        logoutTime: Int
    ) : this(isActive, notificationProhibited, isFixedTime, null, logoutTime)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        isActive?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        // writeValue tags the value with its type so that readValue can rebuild it, which works
        // only for types that Parcel itself supports.
        parcel.writeValue(notificationProhibited)
        isFixedTime?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(runAt)
        logoutTime?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
