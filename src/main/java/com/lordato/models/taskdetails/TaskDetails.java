package com.lordato.models.taskdetails;

import com.lordato.retrofit2.BaseResponse;

/**
 * A task's details for editing. No field of it is read in the app.
 */
public class TaskDetails extends BaseResponse {
}
