/*
 * Builds its view once in onCreateView from DashboardCache.getTaskProfile, reading only the first
 * entry of the profile's data list. Nothing refreshes it later, so a profile cached after creation
 * shows only when the view is built again.
 */
package com.lordato.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordato.enums.TaskStatusDisplay;
import com.lordato.helpers.AppUtils;
import com.lordato.models.taskProfile.Data;
import com.lordato.models.taskProfile.TaskProfile;
import com.lordato.prefs.DashboardCache;
import com.wewe.manager.R;

/**
 * Fourth tab of the task details: a summary of the cached task profile's first task (its id,
 * type, status and order id). With no cached profile the values stay "-".
 */
public class FourthTabFragment extends AgentsBaseFragment {

    /**
     * Indexed by job type: 0 Pickup, 1 Delivery, 2 Field workforce, 3 Appointment.
     */
    private static final String[] JOB_TYPES = {"Pickup", "Delivery", "Field workforce", "Appointment"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_summary, container, false);
        TaskProfile profile = DashboardCache.getTaskProfile(getContext());
        if (profile != null && !AppUtils.isListEmpty(profile.getData()) && profile.getData().get(0) != null) {
            Data task = profile.getData().get(0);
            ((TextView) view.findViewById(R.id.task_summary_tv_job_id)).setText(String.valueOf(task.getJobId()));
            // A type outside 0 to 3 leaves the type field as the layout set it instead of throwing
            // ArrayIndexOutOfBoundsException; for example, type 4 is skipped.
            if (task.getJobType() >= 0 && task.getJobType() < JOB_TYPES.length) {
                ((TextView) view.findViewById(R.id.task_summary_tv_type)).setText(JOB_TYPES[task.getJobType()]);
            }
            ((TextView) view.findViewById(R.id.task_summary_tv_status))
                    .setText(TaskStatusDisplay.fromCode(task.getJobStatus()).textResId);
            ((TextView) view.findViewById(R.id.task_summary_tv_order_id))
                    .setText(AppUtils.valueOrDefault(task.getOrderId(), "-"));
        }
        return view;
    }
}
