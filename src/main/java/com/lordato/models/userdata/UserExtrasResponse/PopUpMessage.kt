/*
 * Holds an on/off flag and text for a pop-up message, and parcels them as an Int followed by a
 * String.
 */
package com.lordato.models.userdata.UserExtrasResponse

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PopUpMessage(
    @SerializedName("is_active")
    var isActive: Int = 0,
    @SerializedName("message")
    var message: String = ""

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PopUpMessage> {
        override fun createFromParcel(parcel: Parcel): PopUpMessage {
            // message is non-null and is written with writeString, so readString returns it here.
            // The !! would throw only if the string read back were null.
            return PopUpMessage(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PopUpMessage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isActive)
        parcel.writeString(message)
    }
}
