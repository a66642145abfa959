/*
 * Task limits response extending BaseResponse; its data array maps to a list of per-team Limits.
 */
package com.lordato.models.taskLimits

import com.google.gson.annotations.SerializedName
import com.lordato.retrofit2.BaseResponse

import java.util.ArrayList

data class TaskLimits(
  @SerializedName("data")
    val limits: ArrayList<Limits>,
) : BaseResponse() {
    /**
     * One team's entry, combining its cancel and fail limits with the team id and name.
     */
    data class Limits(
        @SerializedName("team_id")
        val team_id: Int = 0,
        @SerializedName("cancel_task_limit")
        val cancel_task_limit: Int = 0,
        @SerializedName("fail_task_limit")
        val fail_task_limit: Int = 0,
        @SerializedName("team_name")
        val team_name: String,
    )

}
