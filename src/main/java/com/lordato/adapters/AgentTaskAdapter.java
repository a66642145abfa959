/*
 * Shows an agent's jobs as a vertical timeline of rows and opens task details when a row is
 * tapped. The job list, a task-type key and a locale read once at construction are shared by
 * binding and by the view holder. onBindViewHolder resets styles and colours, then hands
 * "agent_tasks" rows to bindTaskItem, which fills status, time, address, client and description.
 * Each row's top connector takes the previous job's status colour and its bottom connector its
 * own, so neighbouring rows join into one coloured line. Taps build a Bundle from the tapped job
 * and either show a loading dialog or start TaskDetailsActivity for a result.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.AgentDetailsActivity;
import com.lordato.activities.CustomerDetailsActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialogs.LoadingDialog;
import com.lordato.models.agentdetails.Job;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holders are typed as the generic RecyclerView.ViewHolder, so binding casts each one to
 * AgentTaskViewHolder, the only type onCreateViewHolder creates.
 */
public class AgentTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by bindTaskItem for the current and previous job and by the click handler for the
     * tapped job; the caller's list is kept by reference.
     */
    private List<Job> agentTaskArrayList;
    private Context mContext;
    /**
     * Only the key "agent_tasks" produces rows; any other value makes getItemCount return 0, so
     * nothing is bound.
     */
    private String mTaskType;
    /**
     * Read once here and used for every time label in bindTaskItem.
     */
    private Locale mLocale;
    public AgentTaskAdapter(Context mContext, String mTaskType, List<Job> agentTaskArrayList) {
        this.mContext = mContext;
        this.mTaskType = mTaskType;
        this.agentTaskArrayList = agentTaskArrayList;
        mLocale = AppSettings.getLocale(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agents_tasks, parent, false);
        return new AgentTaskViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A switch on a String throws NullPointerException if mTaskType is null.
        switch (mTaskType) {
            case "agent_tasks":
                return agentTaskArrayList.size();
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        // Uses the holder's current adapter position rather than the position argument.
        int pos = rawHolder.getAdapterPosition();
        AgentTaskViewHolder holder = (AgentTaskViewHolder) rawHolder;
        // A one-row list has no previous row to connect to, so the top connector is hidden;
        // bindTaskItem sets it again by position.
        AppUtils.setAllVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE, holder.vProgressTop);
        ViewUtils.applyTextStyle(mContext, 0, holder.tvAgentName, holder.tvTaskStatus);
        ViewUtils.applyTextStyle(mContext, 2, holder.tvClientName);
        ViewUtils.applyTextStyle(mContext, 3, holder.tvClientAddress);
        ViewUtils.applyTextStyle(mContext, 2, holder.tvTaskTime,holder.tvTaskType);

        // Colours are set on every bind because recycled holders may carry values from an earlier
        // row.
        holder.tvAgentName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        holder.tvTaskStatus.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        holder.tvClientAddress.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        holder.tvClientName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        holder.tvTaskTime.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        holder.tvTaskType.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        holder.tvDash.setTextColor(ContextCompat.getColor(mContext, R.color.black));

        switch (mTaskType) {
            case "agent_tasks":
                // The image area is hidden for every agent-task row.
                holder.rlImageLayout.setVisibility(View.GONE);
                bindTaskItem(holder, agentTaskArrayList.get(pos), pos);
                break;
            default:
                break;
        }
    }

    private void bindTaskItem(AgentTaskViewHolder holder, Job job, int position) {
        // TaskStatusDisplay.fromCode maps the status code to a string resource, which is shown
        // upper-cased using the default locale.
        holder.tvTaskStatus.setText(mContext.getResources().getString(TaskStatusDisplay.fromCode(job.getJobStatus()).textResId).toUpperCase());

        // The same status colour fills the badge, the dot and the bottom connector, so a row's own
        // segment matches its badge.
        holder.tvTaskStatus.setBackground(AppUtils.createRoundedDrawable(TaskStatusDisplay.getColorForCode(job.getJobStatus()), mContext));
        holder.vDot.setBackground(AppUtils.createRoundedDrawable(TaskStatusDisplay.getColorForCode(job.getJobStatus()), mContext));
        holder.vProgressBottom.setBackground(AppUtils.createRectDrawable(TaskStatusDisplay.getColorForCode(job.getJobStatus()), mContext));
        // The top connector uses the previous job's status colour. For example, with three jobs,
        // row 2's top segment takes job 1's colour, so the line entering a row matches the line
        // leaving the row above it. Row 0 has no predecessor and is skipped.
        if (position > 0)
            holder.vProgressTop.setBackground(AppUtils.createRectDrawable(TaskStatusDisplay.getColorForCode(agentTaskArrayList.get(position-1).getJobStatus()), mContext));


        // With three items only position 2 hides its separator, so no divider appears below the
        // last row.
        holder.vSeperator.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        Date date;
        // The job type chooses the one-letter label, which date-time is shown and which address is
        // used; any other type leaves those fields as bound before.
        switch (job.getJobType()) {
            // pickup
            case 0:
                holder.tvTaskType.setVisibility(View.VISIBLE);
                holder.tvTaskType.setText(mContext.getString(R.string.char_p_caps));
                // Pickup rows use the pickup date-time and the pickup address.
                date = DateUtils.getInstance().parseDateTime(mContext,job.getJobPickupDatetime());
                holder.tvTaskTime.setText(AppUtils.formatConfiguredTime(mContext, mLocale, date));
                holder.tvClientAddress.setText(job.getJobPickupAddress());
                break;
            // delivery
            case 1:
                holder.tvTaskType.setVisibility(View.VISIBLE);
                holder.tvTaskType.setText(mContext.getString(R.string.char_d_caps));
                // Delivery rows use the delivery date-time and the job address.
                date = DateUtils.getInstance().parseDateTime(mContext,job.getJobDeliveryDatetime());
                holder.tvTaskTime.setText(AppUtils.formatConfiguredTime(mContext, mLocale, date));
                holder.tvClientAddress.setText(job.getJobAddress());
                break;
            // field workforce or appointment: shows a time range
            case 2:
            case 3:
                // Type 2 gets the F letter and type 3 the A letter; both show a range from the
                // pickup date-time to the delivery date-time joined by " - ".
                holder.tvTaskType.setText(job.getJobType() == 2 ? R.string.char_f_caps : R.string.char_a_caps);
                Date date1 = DateUtils.getInstance().parseDateTime(mContext,job.getJobPickupDatetime());
                Date date2 = DateUtils.getInstance().parseDateTime(mContext,job.getJobDeliveryDatetime());
                holder.tvTaskTime.setText(AppUtils.formatConfiguredTime(mContext, mLocale, date1) +" - " + AppUtils.formatConfiguredTime(mContext, mLocale, date2));
                holder.tvClientAddress.setText(job.getJobAddress());
                break;

        }
        // Overrides the count-based choice made in onBindViewHolder: only the first row hides its
        // top connector.
        holder.vProgressTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // The bottom segment is hidden only on the last row.
        holder.vProgressBottom.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // A null, empty or whitespace-only pickup name is shown as the no_recipient string.
        if (job.getJobPickupName() == null || job.getJobPickupName().trim().isEmpty()) {
            holder.tvClientName.setText(mContext.getString(R.string.no_recipient));
        } else {
            holder.tvClientName.setText(job.getJobPickupName());
        }


        // The description is set to GONE when blank so a recycled row does not keep text from an
        // earlier job.
        if (job.getJobDescription() != null && !job.getJobDescription().trim().isEmpty()) {
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(job.getJobDescription());
        } else {
            holder.tvDescription.setVisibility(View.GONE);
        }


    }

    /**
     * Holds the row's views and acts as the click listener for the whole row.
     */
    private final class AgentTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout rlImageLayout, rlArrowForward;
        private LinearLayout llContainerLayout;
        private TextView tvAgentName, tvTaskTime, tvClientName, tvClientAddress, tvTaskStatus, tvTaskType,tvDash,tvDescription;
        private View vDot, vProgressBottom, vProgressTop, vSeperator;

        private AgentTaskViewHolder(View itemView) {
            super(itemView);
            llContainerLayout = itemView.findViewById(R.id.single_task_ll_main);
            rlImageLayout = itemView.findViewById(R.id.single_task_rl_assign_agent);
            tvAgentName = itemView.findViewById(R.id.single_task_tv_agent_name);
            vDot = itemView.findViewById(R.id.single_task_v_dot);
            vProgressBottom = itemView.findViewById(R.id.single_task_v_progress_bottom);
            vProgressTop = itemView.findViewById(R.id.single_task_v_progress_top);
            vSeperator = itemView.findViewById(R.id.single_task_v_seperator);
            rlArrowForward = itemView.findViewById(R.id.single_task_rl_arrow_forward);
            tvTaskTime = itemView.findViewById(R.id.single_task_tv_task_time);
            tvClientName = itemView.findViewById(R.id.single_task_tv_client_name);
            tvClientAddress = itemView.findViewById(R.id.single_task_tv_address);
            tvTaskStatus = itemView.findViewById(R.id.single_task_tv_task_status);
            tvTaskType = itemView.findViewById(R.id.single_task_tv_task_type);
            tvDash = itemView.findViewById(R.id.single_task_tv_dash);
            tvDescription = itemView.findViewById(R.id.single_task_tv_description);
            // The container layout is the tap target, so a tap anywhere in the row runs onClick.
            llContainerLayout.setOnClickListener(this);
            // The arrow is shown under the same AppUtils.isFeatureEnabled() check that onClick
            // uses to choose its action.
            if (AppUtils.isFeatureEnabled())
                rlArrowForward.setVisibility(View.VISIBLE);
            else
                rlArrowForward.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Returns early when AppUtils.isMultiClickAllowed() is false, so repeated taps do not
            // start more than one screen.
            if(!AppUtils.isMultiClickAllowed())
                return;
            int adapterPosition = getAdapterPosition();
            // NO_POSITION (-1) is returned while a row is being removed or laid out; indexing the
            // list with it would throw.
            if (adapterPosition == RecyclerView.NO_POSITION)
                return;
            final Bundle bundle = new Bundle();
            // The job id is boxed, so String.valueOf turns a null id into the text "null" instead
            // of throwing.
            Integer jobId = agentTaskArrayList.get(adapterPosition).getJobId();
            String pickupDeliveryRelationship = agentTaskArrayList.get(adapterPosition).getPickupDeliveryRelationship();
            bundle.putString("job_id", String.valueOf(jobId));
            bundle.putString("pickup_delivery_relationship", pickupDeliveryRelationship);

            Intent navigateIntent;

            // Forwards the hosting activity's disable_edit_task extra, defaulting to false; this
            // cast needs mContext to be an Activity.
            bundle.putBoolean("disable_edit_task", ((Activity)mContext).getIntent().getBooleanExtra("disable_edit_task",false));


            // With the feature enabled, a tap only shows the loading dialog on the hosting
            // activity and starts nothing here.
            if (AppUtils.isFeatureEnabled()) {
                if (mContext instanceof AgentDetailsActivity) {
                    LoadingDialog.show((AgentDetailsActivity) mContext);
                } else {
                    LoadingDialog.show((CustomerDetailsActivity) mContext);
                }
            } else {
                // Otherwise TaskDetailsActivity is started for a result with request code 311, so
                // the result comes back to whichever hosting activity started it.
                if (mContext instanceof AgentDetailsActivity) {
                    navigateIntent = new Intent(mContext, TaskDetailsActivity.class);
                    navigateIntent.putExtras(bundle);
                    ((AgentDetailsActivity) mContext).startActivityForResult(navigateIntent,311);
                } else {
                    navigateIntent = new Intent(mContext, TaskDetailsActivity.class);
                    navigateIntent.putExtras(bundle);
                    ((CustomerDetailsActivity) mContext).startActivityForResult(navigateIntent,311);
                }
            }
        }
    }
}
