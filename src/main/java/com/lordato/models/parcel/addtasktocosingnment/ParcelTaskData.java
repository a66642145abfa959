package com.lordato.models.parcel.addtasktocosingnment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.retrofit2.BaseResponse;

import java.util.List;

/**
 * The answer to adding tasks (or a scanned parcel) to a consignment: the task ids it refused.
 */
public class ParcelTaskData extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        @SerializedName("invalid_tasks")
        private List<Integer> invalidtasks;

        public List<Integer> getInvalidtasks() {
            return invalidtasks;
        }
    }
}
