/*
 * Cancel task limit for one team id, with both fields marked @Expose for Gson.
 */
package com.lordato.models.taskLimits

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CancelTaskLimit(

    @SerializedName("cancel_task_limit")
    @Expose
    val cancelTaskLimit: Int = 0,

    @SerializedName("team_id")
    @Expose
    val teamId: Int
)
