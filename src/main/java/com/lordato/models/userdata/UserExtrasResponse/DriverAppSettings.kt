/*
 * Holds a set of driver app settings that Gson fills from JSON keys, and lets them travel between
 * Android components as a Parcelable. writeToParcel flattens the fields into one ordered stream,
 * and the Parcel constructor reads them back in exactly the same order. Each nullable Int, list
 * and nested object first gets a presence flag, while strings go through writeString and
 * readString directly. Nested AutoLogoutConfig and PopUpMessage values are written by their own
 * writeToParcel and rebuilt through their CREATOR. CREATOR is how the framework finds the Creator
 * that calls the Parcel constructor.
 */
package com.lordato.models.userdata.UserExtrasResponse

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and mutable, so a JSON response that omits a key leaves that property
 * null, and the parcel format must carry that null through.
 */
data class DriverAppSettings(
    @SerializedName("signup_template_name")
    var signupTemplateName: String?,
    @SerializedName("signup_template_layout_type")
    var signupTemplateLayoutType: Int?,
    @SerializedName("auto_verify_signup")
    var autoVerifySignup: Int?,
    @SerializedName("fleet_signup_info")
    var fleetSignupInfo: String?,
    @SerializedName("admin_action_message")
    var adminActionMessage: String?,
    @SerializedName("is_team_enabled")
    var isTeamEnabled: Int?,
    @SerializedName("is_tags_enabled")
    var isTagsEnabled: Int?,
    @SerializedName("is_editable")
    var isEditable: Int?,
    @SerializedName("change_duty_geofence")
    var changeDutyGeofence: Int?,
    @SerializedName("failed_related_tasks")
    var failedRelatedTasks: Int?,
    @SerializedName("cancel_related_tasks")
    var cancelRelatedTasks: Int?,
    @SerializedName("cancel_reasons")
    var cancelReasons: ArrayList<String>?,
    @SerializedName("is_otp_mandatory")
    var isOtpMandatory: Int?,
    @SerializedName("review_verified_agents")
    var reviewVerifiedAgents: Int?,
    @SerializedName("is_heatMap_enabled")
    var isHeatMapEnabled: Int?,
    @SerializedName("heatMap_type")
    var heatMapType: Int?,
    @SerializedName("auto_logout_config")
    var autoLogoutConfig: AutoLogoutConfig?,
    @SerializedName("block_push_to_busy")
    var blockPushToBusy: Int?,
    @SerializedName("on_demand_auto_start")
    var onDemandAutoStart: Int?,
    @SerializedName("pop_up_message")
    var popUpMessage: PopUpMessage?
) : Parcelable {
    // Every nullable non-string value is preceded by a presence flag (1 = present, 0 = null).
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) {
                // The element count comes right after the presence flag, mirroring writeToParcel,
                // which writes the flag, then the size, then each string.
                val s = parcel.readInt()
                val arrayList = ArrayList<String?>(s)
                var count = s
                // With a count of 0 the loop never runs, so an empty list comes back empty rather
                // than null, since the flag alone marks null.
                while (count != 0) {
                    arrayList.add(parcel.readString())
                    count--
                }
                // The cast only changes the static element type; the list holds the same strings
                // that were just read.
                @Suppress("UNCHECKED_CAST")
                (arrayList as ArrayList<String>)
            }
            else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) AutoLogoutConfig.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) PopUpMessage.CREATOR.createFromParcel(parcel) else null) {
    }

    // The order of writes here must match the argument order in the Parcel constructor one for
    // one. Swapping two blocks or adding a field on one side only makes every later value be read
    // from the wrong position.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(signupTemplateName)
        // Example: a value of 3 is written as 1 then 3, and null as a single 0. The reader sees 0
        // and returns null without reading a second int.
        if (signupTemplateLayoutType != null) {
            parcel.writeInt(1)
            parcel.writeInt(signupTemplateLayoutType!!)
        } else {
            parcel.writeInt(0)
        }
        if (autoVerifySignup != null) {
            parcel.writeInt(1)
            parcel.writeInt(autoVerifySignup!!)
        } else {
            parcel.writeInt(0)
        }
        // Both strings sit between autoVerifySignup and isTeamEnabled, matching the fourth and
        // fifth constructor arguments.
        parcel.writeString(fleetSignupInfo)
        parcel.writeString(adminActionMessage)
        if (isTeamEnabled != null) {
            parcel.writeInt(1)
            parcel.writeInt(isTeamEnabled!!)
        } else {
            parcel.writeInt(0)
        }
        if (isTagsEnabled != null) {
            parcel.writeInt(1)
            parcel.writeInt(isTagsEnabled!!)
        } else {
            parcel.writeInt(0)
        }
        if (isEditable != null) {
            parcel.writeInt(1)
            parcel.writeInt(isEditable!!)
        } else {
            parcel.writeInt(0)
        }
        if (changeDutyGeofence != null) {
            parcel.writeInt(1)
            parcel.writeInt(changeDutyGeofence!!)
        } else {
            parcel.writeInt(0)
        }
        if (failedRelatedTasks != null) {
            parcel.writeInt(1)
            parcel.writeInt(failedRelatedTasks!!)
        } else {
            parcel.writeInt(0)
        }
        if (cancelRelatedTasks != null) {
            parcel.writeInt(1)
            parcel.writeInt(cancelRelatedTasks!!)
        } else {
            parcel.writeInt(0)
        }
        // Example: a list of "a" and "b" becomes 1, 2, "a", "b", and a null list becomes just 0.
        if (cancelReasons != null) {
            parcel.writeInt(1)
            val s = cancelReasons!!.size
            parcel.writeInt(s)
            for (str in cancelReasons!!) {
                parcel.writeString(str)
            }
        } else {
            parcel.writeInt(0)
        }
        if (isOtpMandatory != null) {
            parcel.writeInt(1)
            parcel.writeInt(isOtpMandatory!!)
        } else {
            parcel.writeInt(0)
        }
        if (reviewVerifiedAgents != null) {
            parcel.writeInt(1)
            parcel.writeInt(reviewVerifiedAgents!!)
        } else {
            parcel.writeInt(0)
        }
        if (isHeatMapEnabled != null) {
            parcel.writeInt(1)
            parcel.writeInt(isHeatMapEnabled!!)
        } else {
            parcel.writeInt(0)
        }
        if (heatMapType != null) {
            parcel.writeInt(1)
            parcel.writeInt(heatMapType!!)
        } else {
            parcel.writeInt(0)
        }
        // The nested object writes its own fields inline after the flag, so its layout must be the
        // one AutoLogoutConfig.CREATOR expects when the constructor reads it back.
        if (autoLogoutConfig != null) {
            parcel.writeInt(1)
            autoLogoutConfig!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (blockPushToBusy != null) {
            parcel.writeInt(1)
            parcel.writeInt(blockPushToBusy!!)
        } else {
            parcel.writeInt(0)
        }
        if (onDemandAutoStart != null) {
            parcel.writeInt(1)
            parcel.writeInt(onDemandAutoStart!!)
        } else {
            parcel.writeInt(0)
        }
        // PopUpMessage is the last item in the stream and is read last by the constructor through
        // PopUpMessage.CREATOR.
        if (popUpMessage != null) {
            parcel.writeInt(1)
            popUpMessage!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    // Returning 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The Parcel constructor does the decoding, so this class only forwards to it and allocates
    // arrays.
    class Creator : Parcelable.Creator<DriverAppSettings> {
        override fun createFromParcel(parcel: Parcel): DriverAppSettings {
            return DriverAppSettings(parcel)
        }

        /**
         * The array is sized but every slot starts as null; callers fill it.
         */
        override fun newArray(size: Int): Array<DriverAppSettings?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DriverAppSettings> = Creator()
    }
}
