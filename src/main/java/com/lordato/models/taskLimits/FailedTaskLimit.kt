/*
 * Failed task limit for one team id; the Kotlin name differs from the JSON key fail_task_limit.
 */
package com.lordato.models.taskLimits

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FailedTaskLimit(

    @SerializedName("fail_task_limit")
    @Expose
    val failedTaskLimit: Int = 0,

    @SerializedName("team_id")
    @Expose
    val teamId: Int
)
