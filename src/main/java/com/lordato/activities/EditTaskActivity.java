/*
 * Loads an existing task into the task point form and saves it back. loadPoint fetches the task,
 * showTask maps it onto the JSON point keys that fillForm reads, and savePoint turns buildPoint's
 * keys into request parameters. jobId is set in loadPoint and read again in savePoint, so a save
 * sends the id the form was loaded from. isPickup and layoutType are set from the job type before
 * showTimeFields and fillForm run.
 */
package com.lordato.activities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordato.enums.TeamType;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldItem;
import com.lordato.models.taskProfile.Data;
import com.lordato.models.taskdetails.TaskDetails;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits one task (extra "job_id") in the task point form: the task is read with get_task_details
 * and saved with edit_job_via_manager, then RESULT_OK goes back to TaskDetailsActivity.
 */
public class EditTaskActivity extends AddTaskPointActivity {

    /**
     * Null until loadPoint reads the intent extra; savePoint sends it unchanged as job_id.
     */
    private String jobId;

    @Override
    protected void loadPoint() {
        jobId = getIntent().getStringExtra("job_id");
        tvHeading.setText("Edit task");
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("job_id", jobId);
        ApiClient.getApiService(this).getTaskDetails(builder.build().getMap()).enqueue(new ApiCallback<TaskDetails>(this, true) {
            @Override
            public void onSuccess(TaskDetails response) {
                // Only the success callback is handled here. A reply whose data list is empty
                // shows the no-data snackbar and leaves the form unfilled.
                Data task = readTask(response);
                if (task == null) {
                    AppUtils.showSnackbar(EditTaskActivity.this, getString(R.string.no_data_found));
                } else {
                    showTask(task);
                }
            }
        });
    }

    /**
     * The task is the first entry of the reply's "data".
     */
    private Data readTask(TaskDetails response) {
        // Entries after the first are ignored.
        return AppUtils.isListEmpty(response.getData()) ? null : response.getData().get(0);
    }

    /**
     * Job type 0 is a pickup and 1 a delivery; 2 (field workforce) and 3 (appointment) run from
     * the pickup time to the delivery time.
     */
    private void showTask(Data task) {
        // Only type 0 counts as a pickup, so types 1, 2 and 3 all take the job address below
        // rather than the pickup address.
        isPickup = task.getJobType() == 0;
        if (task.getJobType() == 2) {
            layoutType = TeamType.FIELD_WORKFORCE.code;
        } else if (task.getJobType() == 3) {
            layoutType = TeamType.APPOINTMENT.code;
        } else {
            // Every other type, including 0, 1 and any unknown value, uses the pickup-and-delivery
            // layout.
            layoutType = TeamType.PICKUP_AND_DELIVERY.code;
        }
        showTimeFields();

        JsonObject point = new JsonObject();
        point.addProperty("name", task.getCustomerUsername());
        point.addProperty("phone", task.getCustomerPhone());
        point.addProperty("email", task.getCustomerEmail());
        point.addProperty("address", isPickup ? task.getJobPickupAddress() : task.getJobAddress());
        point.addProperty("latitude", task.getLatitude());
        point.addProperty("longitude", task.getLongitude());
        // For a delivery (type 1) the start is the delivery datetime, so start and end match.
        // Every other type starts at the pickup datetime, and end_time is the delivery datetime
        // for all types.
        point.addProperty("start_time", task.getJobType() == 1 ? task.getJobDeliveryDatetime() : task.getJobPickupDatetime());
        point.addProperty("end_time", task.getJobDeliveryDatetime());
        point.addProperty("description", task.getJobDescription());
        point.addProperty("order_id", task.getOrderId());
        if (task.getFields() != null) {
            point.add("ref_images", getGson().toJsonTree(task.getFields().getRefImages()));
            if (AppUtils.hasItems(task.getFields().getCustomField())) {
                // The template name comes from the first custom field only, while meta_data
                // carries the whole list; with no custom fields neither key is set.
                CustomFieldItem first = task.getFields().getCustomField().get(0);
                point.addProperty("template_name", first.getTemplateId());
                point.add("meta_data", getGson().toJsonTree(task.getFields().getCustomField()));
            }
        }
        fillForm(point);
    }

    /**
     * Sends the form's point keys (see buildPoint) with access_token, user_id and job_id; lists
     * go as JSON text.
     */
    @Override
    protected void savePoint() {
        if (!validatePoint()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppSettings.getAccessToken(this));
        params.put("user_id", AppSettings.getUserData(this).getData().getUserId());
        params.put("job_id", jobId);
        for (Map.Entry<String, JsonElement> entry : buildPoint().entrySet()) {
            JsonElement value = entry.getValue();
            // Primitives go as plain strings, so a number 5 becomes "5" and a string loses its
            // JSON quotes; arrays and objects go as JSON text. A point key named access_token,
            // user_id or job_id would replace the value put above, since it is written later.
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        ApiClient.getApiService(this).editTask(params).enqueue(new ApiCallback<BaseResponse>(this, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Called by AddTaskImageAdapter for this screen; the form's image list is the one shown.
     */
    public void updateImages() {
        refreshImages();
    }
}
