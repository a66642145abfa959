package com.lordato.models.taskProfile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lordato.retrofit2.BaseResponse;

import java.util.List;

/**
 * A task's profile; the first entry of "data" is the task asked for. The Parcel form carries the
 * base fields, then "data" as its JSON text.
 */
public class TaskProfile extends BaseResponse implements Parcelable {

    @Expose
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(new Gson().toJson(data));
    }

    protected TaskProfile(Parcel in) {
        super(in);
        this.data = new Gson().fromJson(in.readString(), new TypeToken<List<Data>>() {
        }.getType());
    }

    public static final Creator<TaskProfile> CREATOR = new Creator<TaskProfile>() {
        @Override
        public TaskProfile createFromParcel(Parcel source) {
            return new TaskProfile(source);
        }

        @Override
        public TaskProfile[] newArray(int size) {
            return new TaskProfile[size];
        }
    };
}
