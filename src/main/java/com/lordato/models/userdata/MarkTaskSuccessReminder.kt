/*
 * Holds a reminder's enabled flag and a token string that carries JSON, and parcels both in
 * declaration order. The two getters parse the token again on every call. They return null when
 * the token is null or when the requested key is absent.
 */
package com.lordato.models.userdata

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName

data class MarkTaskSuccessReminder(
        @SerializedName("is_enabled")
        var isEnabled: Int,

        @SerializedName("token")
        var token: String?) : Parcelable {

    companion object CREATOR : Parcelable.Creator<MarkTaskSuccessReminder> {
        override fun createFromParcel(parcel: Parcel): MarkTaskSuccessReminder {
            return MarkTaskSuccessReminder(parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<MarkTaskSuccessReminder?> {
            return arrayOfNulls(size)
        }
    }


    fun getNotificationText(): String? {
        val token = this.token
        if (token == null) {
            return null
        }
        // The token must hold a JSON object; malformed text makes Gson throw, and so does valid
        // JSON that is not an object, instead of returning null.
        val result = JsonParser.parseString(token).asJsonObject
        if (result.has("notification_text")) {
            return result.get("notification_text").asString
        }
        return null
    }

    fun getNotificationMinutes(): Int? {
        val token = this.token
        if (token == null) {
            return null
        }
        val result = JsonParser.parseString(token).asJsonObject
        if (result.has("minutes_after_job_time")) {
            // asInt throws if the stored value is not numeric; for example, a token of
            // {"minutes_after_job_time":30} yields 30.
            return result.get("minutes_after_job_time").asInt
        }
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(isEnabled)
        writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }
}
