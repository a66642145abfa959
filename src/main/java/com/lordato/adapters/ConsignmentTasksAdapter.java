/*
 * Binds consignment rows in a RecyclerView and routes taps from them to two screens.
 * onBindViewHolder fills each row from a ConsignmentItem: agent photo or assign prompt, status
 * chip, pickup and delivery points, times, addresses and job counts. Tapping the row opens
 * ConsignmentTasksActivity with request code 556, and tapping the assign area calls
 * launchAssignAgent, which starts AssignAgentActivity with request code 312. The task type passed
 * in decides whether rows show an assign prompt ("unassigned") or the assigned agent. The context
 * must be an Activity, and a BaseActivity for assigning, because both casts happen without checks.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.lordato.activities.AssignAgentActivity;
import com.lordato.activities.BaseActivity;
import com.lordato.activities.ConsignmentActivity;
import com.lordato.activities.ConsignmentTasksActivity;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.enums.TeamType;
import com.lordato.helpers.AppHelper;
import com.lordato.prefs.PermissionChecker;
import com.lordato.helpers.UserDataStore;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.consignment.ConsignmentItem;
import com.lordato.models.fleetdetailmanager.AssignAgentModel;
import com.lordato.models.userdata.UserData;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.ViewUtils2;
import com.lordato.utils.Navigator;
import com.lordato.helpers.AppUtils;
import com.wewe.manager.R;

import java.util.ArrayList;

public class ConsignmentTasksAdapter extends RecyclerView.Adapter<ConsignmentTasksAdapter.ConsignmentTaskViewHolder> {
    /**
     * Kept by reference from the constructor; replaceItems refills this same list object.
     */
    private ArrayList<ConsignmentItem> tasksItems;
    private Context mContext;
    private Activity mActivity;
    /**
     * Compared with "unassigned" on every bind to pick the agent area layout.
     */
    private String mTaskType;

    public ConsignmentTasksAdapter(Context mContext, ArrayList<ConsignmentItem> tasksItems, String taskType) {
        this.mContext = mContext;
        mTaskType = taskType;
        // A context that is not an Activity fails here with a ClassCastException.
        mActivity = ((Activity) mContext);
        this.tasksItems = tasksItems;
    }

    @Override
    public int getItemCount() {
        return tasksItems.size();
    }

    @Override
    public ConsignmentTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_consignment_view_item, parent, false);
        return new ConsignmentTaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConsignmentTaskViewHolder holder, final int position) {
        // The item is looked up by the holder's current adapter position rather than the position
        // argument.
        int pos = holder.getAdapterPosition();
        final ConsignmentItem item = tasksItems.get(pos);
        holder.rlTaskPointParent.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Returns without navigating when AppUtils.isMultiClickAllowed() is false.
                if (!AppUtils.isMultiClickAllowed())
                    return;
                Bundle bundle = new Bundle();
                // The selected date is only added when the host is a ConsignmentActivity; other
                // hosts send no date.
                if (mContext instanceof ConsignmentActivity)
                    bundle.putSerializable("date", ((ConsignmentActivity) mContext).selectedDate);
                bundle.putString("consignment_id", String.valueOf(item.getConsignmentId()));
                bundle.putString("user_id", String.valueOf(item.getJob_user_id()));
                bundle.putInt("job_status", item.getJobStatus());
                bundle.putBoolean("show_assign_button", item.isShowAssignButton());
                bundle.putBoolean("consignment_created_by_manager", item.isCreatedByManager());


                Intent intent = new Intent(mContext, ConsignmentTasksActivity.class);
                intent.putExtras(bundle);
                // Navigation passes the bundle and request code 556 to Navigator, so the host
                // activity is the one that receives any result.
                Navigator.navigateWithExtras(mActivity, ConsignmentTasksActivity.class, 556, bundle);

            }
        });
        // Unassigned rows show an add-agent icon, hide the agent status dot and label the area as
        // an assign prompt.
        if (mTaskType.equals("unassigned")) {

            holder.ivAgentImage.setImageResource(R.drawable.ic_add_task_agent);
            holder.ivAgentStatus.setVisibility(View.GONE);

            // Replaces the holder's default listener with one that uses the item bound here.
            holder.rlAssignAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchAssignAgent(item);
                }
            });
            // Tapping follows the edit permission, though the final block of this method can still
            // turn it off.
            if (PermissionChecker.canEditTask(mContext)) {
                holder.rlAssignAgent.setClickable(true);
            } else {
                holder.rlAssignAgent.setClickable(false);
            }
            holder.tvAgentName.setText(AppHelper.formatStyled(mContext, mContext.getString(R.string.assign_agent), true, true));
        } else {
            try {
                // Falls back to a default profile image URL when the row has no fleet thumbnail.
                String imageUrl = AppUtils.valueOrDefault(item.getFleetThumbImage(), "https://assets.example/fleet_thumb_profile/user.png");
                RequestOptions options = new RequestOptions().centerCrop();


                RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext)
                        .asBitmap()
                        .apply(options);

                requestBuilder.load(imageUrl);
                // Overriding setResource wraps the loaded bitmap in a circular
                // RoundedBitmapDrawable, so the agent photo shows as a circle.
                requestBuilder.into(new BitmapImageViewTarget(holder.ivAgentImage) {

                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        imageDrawable.setCircular(true);

                        holder.ivAgentImage.setImageDrawable(imageDrawable);
                    }
                });
            } catch (Exception ex) {
                // A failure starting the load only prints the stack trace; the agent name and
                // status dot below are still set.
                ex.printStackTrace();
            }

            holder.tvAgentName.setText(item.getFleetName());
            holder.ivAgentStatus.setVisibility(View.VISIBLE);
        }

        // TaskStatusDisplay.fromCode supplies both the chip colour and its text for the job status
        // code.
        holder.tvTaskStatus.setBackgroundResource(TaskStatusDisplay.fromCode(item.getJobStatus()).colorResId);
        holder.tvTaskStatus.setText(TaskStatusDisplay.fromCode(item.getJobStatus()).textResId);

        // The parsed job type is compared against TeamType codes to choose how many route points
        // the row shows.
        int jobType = AppHelper.getInstance().parseJobType(item.getJobType());

        // Appointment and field workforce jobs show one lettered point with the bottom marker and
        // no extra padding.
        if (jobType == TeamType.APPOINTMENT.code) {
            holder.tvTaskType1.setText(R.string.char_a_caps);
            holder.tvTaskType2.setVisibility(View.GONE);
            holder.ivBottomPoint.setVisibility(View.VISIBLE);
            ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0);
            ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0);
        } else if (jobType == TeamType.FIELD_WORKFORCE.code) {
            holder.tvTaskType1.setText(R.string.char_f_caps);
            holder.tvTaskType2.setVisibility(View.GONE);
            holder.ivBottomPoint.setVisibility(View.VISIBLE);
            ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0);
            ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0);
        } else if (jobType == TeamType.PICKUP_AND_DELIVERY.code) {
            // Both points are shown when pickup and delivery times are set
            if (!AppUtils.isNullOrEmpty(item.getJobPickupDatetime()) && !AppUtils.isNullOrEmpty(item.getJobDeliveryDatetime())) {
                holder.tvTaskType1.setText(R.string.char_p_caps);
                holder.tvTaskType2.setVisibility(View.VISIBLE);
                holder.ivBottomPoint.setVisibility(View.GONE);
                // With two points, 13dp above and below the divider and 10dp over the second time
                // space out the pickup and delivery halves, and viewForCB is given a 30dp square.
                ViewUtils2.setDpPadding(holder.rlDivider, 0, 13, 0, 13);
                ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 10, 0, 0);
                ViewGroup.LayoutParams layoutParams = holder.viewForCB.getLayoutParams();
                layoutParams.height = AppUtils.dpToPx(mContext, 30f);
                layoutParams.width = AppUtils.dpToPx(mContext, 30f);
                holder.viewForCB.setLayoutParams(layoutParams);
            } else if (!AppUtils.isNullOrEmpty(item.getJobPickupDatetime()) || !AppUtils.isNullOrEmpty(item.getJobDeliveryDatetime())) {
                // One time gives one point: "D" for a delivery time alone, "P" for a pickup time.
                holder.tvTaskType1.setText(AppUtils.isNullOrEmpty(item.getJobPickupDatetime()) ? R.string.char_d_caps : R.string.char_p_caps);
                holder.tvTaskType2.setVisibility(View.GONE);
                holder.ivBottomPoint.setVisibility(View.VISIBLE);
                ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0);
                ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0);
                ViewGroup.LayoutParams layoutParams = holder.viewForCB.getLayoutParams();
                // With a single point, viewForCB is collapsed to zero size.
                layoutParams.height = AppUtils.dpToPx(mContext, 0f);
                layoutParams.width = AppUtils.dpToPx(mContext, 0f);
                holder.viewForCB.setLayoutParams(layoutParams);
            }
        }


        // Progress shows only when the consignment has more than one job; for example, 2 completed
        // of 5 reads "2/5" followed by the completed string.
        if (item.getTotalJobCount() > 1) {
            holder.tvTaskNumber.setVisibility(View.VISIBLE);
            String allCompleted = item.getCompletedJobCount() + "/" + item.getTotalJobCount() + " " + mContext.getString(R.string.completed);
            holder.tvTaskNumber.setText(allCompleted);
        } else {
            holder.tvTaskNumber.setVisibility(View.GONE);
        }


        if (AppUtils.isNullOrEmpty(item.getJobPickupDatetime())) {
            holder.tvTaskTime1.setVisibility(View.GONE);
        } else {
            holder.tvTaskTime1.setVisibility(View.VISIBLE);
            // Both times arrive in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and are shown as "dd
            // MMM yyyy, hh:mm aa" through DateUtils.
            String convertedDate = DateUtils.convertDateFormat(item.getJobPickupDatetime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy, hh:mm aa");

            holder.tvTaskTime1.setText(convertedDate);
        }


        if (AppUtils.isNullOrEmpty(item.getJobDeliveryDatetime())) {
            holder.tvTaskTime2.setVisibility(View.GONE);
        } else {
            holder.tvTaskTime2.setVisibility(View.VISIBLE);
            String convertedDate = DateUtils.convertDateFormat(item.getJobDeliveryDatetime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy, hh:mm aa");
            holder.tvTaskTime2.setText(convertedDate);
        }

        // Each address line is hidden when its text is null or empty, so a row may show only
        // pickup or only delivery.
        if (AppUtils.isNullOrEmpty(item.getJobPickupAddress())) {
            holder.tvTaskAddress1.setVisibility(View.GONE);
        } else {
            holder.tvTaskAddress1.setVisibility(View.VISIBLE);
            holder.tvTaskAddress1.setText(item.getJobPickupAddress());
        }


        if (AppUtils.isNullOrEmpty(item.getJobDeliveryAddress())) {
            holder.tvTaskAddress2.setVisibility(View.GONE);
        } else {
            holder.tvTaskAddress2.setVisibility(View.VISIBLE);
            holder.tvTaskAddress2.setText(item.getJobDeliveryAddress());
        }

        // Task names, descriptions and per-point statuses are always hidden in this list.
        holder.tvTaskDescription1.setVisibility(View.GONE);
        holder.tvTaskDescription2.setVisibility(View.GONE);
        holder.tvTaskName1.setVisibility(View.GONE);
        holder.tvTaskName2.setVisibility(View.GONE);
        holder.tvTaskStatus1.setVisibility(View.GONE);
        holder.tvTaskStatus2.setVisibility(View.GONE);
        // An already assigned agent without the assign button stays visible but not clickable
        if (item.isShowAssignButton() || AppUtils.isNullOrEmpty(item.getFleetId())) {
            // Without the assign button and without a fleet id, the area becomes INVISIBLE, so it
            // keeps its space but is not seen.
            holder.rlAssignAgent.setVisibility(item.isShowAssignButton() ? View.VISIBLE : View.INVISIBLE);
            // Assigned rows become clickable here, while unassigned rows keep the clickability set
            // by the permission check above.
            if (!mTaskType.equals("unassigned")) holder.rlAssignAgent.setClickable(true);
        } else {
            holder.rlAssignAgent.setVisibility(View.VISIBLE);
            // Reached only when the button is not shown and a fleet id exists.
            holder.rlAssignAgent.setClickable(false);
        }
    }

    // Opens the agent picker for the given consignment
    private void launchAssignAgent(final ConsignmentItem item) {


        // Reads the stored user data, whose flags decide below whether a merchant is attached.
        final UserData data = UserDataStore.getUserData(mContext);
        // Start from an empty model
        final AssignAgentModel assignAgentModel = ((BaseActivity) mContext).getGson().fromJson("{}", AssignAgentModel.class);
        // Coordinates are copied only when both latitude and longitude are present, never one
        // alone.
        if (!AppUtils.isNullOrEmpty(item.getJob_latitude()) && !AppUtils.isNullOrEmpty(item.getJob_longitude())) {
            assignAgentModel.lati = item.getJob_latitude();
            assignAgentModel.longi = item.getJob_longitude();
        }
        // Auto-assign is always off, so the picker is for choosing an agent by hand.
        assignAgentModel.hasAutoAssign = false;
        assignAgentModel.setGeoFence(item.getGeofence());

        // The merchant is attached only when the merchant add-on is 1 and the user is neither
        // dispatcher nor merchant, and only for merchant jobs.
        if (data.getData().getMerchantAddOn() == 1 && data.getData().getIsDispatcher() == 0 && data.getData().getIsMerchant() == 0) {
            if (item.isMerchantJob()) {
                // The job's user id becomes the merchant id with an empty name; a non-numeric id
                // throws NumberFormatException here.
                assignAgentModel.setMerchant(new Merchant(Integer.parseInt(item.getJob_user_id()), ""));
            }
        }
        Gson builder = new Gson();
        // The model travels to the picker as JSON under "selectedData".
        String value = builder.toJson(assignAgentModel, AssignAgentModel.class);
        Bundle bundle = new Bundle();
        bundle.putString("selectedData", value);
        bundle.putString("job_id", String.valueOf(item.getConsignmentId()));
        bundle.putString("pickup_delivery_relationship", item.getPickup_delivery_relationship());
        // Marks this as a whole consignment rather than a single task.
        bundle.putBoolean("is_single_task", false);
        bundle.putInt("job_status", item.getJobStatus());
        // The team id must be numeric, because parseInt throws on null or other text.
        bundle.putInt("job_team_id", Integer.parseInt(item.getTeamId()));
        // Sent as the fixed value 2 for every consignment.
        bundle.putInt("logistics_type", 2);
        // Started through the BaseActivity with request code 312, so its onActivityResult gets the
        // picker's outcome.
        Intent intent = new Intent(mContext, AssignAgentActivity.class);
        intent.putExtras(bundle);
        ((BaseActivity) mContext).startActivityForResult(intent, 312);
    }

    /**
     * Passing the adapter's own list leaves it empty, because clear runs before addAll; otherwise
     * every row is rebound from the new contents.
     */
    public void replaceItems(ArrayList<ConsignmentItem> items) {
        tasksItems.clear();
        tasksItems.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * Holds one row's views, found once when the row is created so binding does no lookups.
     */
    public final class ConsignmentTaskViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView ivAgentImage, ivAgentStatus;
        private AppCompatTextView tvAgentName, tvTaskType1, tvTaskType2, tvTaskTime1, tvTaskTime2,
                tvTaskStatus, tvTaskAddress1, tvTaskAddress2,
                tvTaskStatus1, tvTaskStatus2, tvTaskNumber;
        private RelativeLayout rlAssignAgent;
        private AppCompatTextView tvTaskName1, tvTaskName2, tvTaskDescription1, tvTaskDescription2;
        private AppCompatImageView ivBottomPoint;
        private RelativeLayout rlDivider, rlTaskPointParent;
        private AppCompatCheckBox consignmentCB;
        /**
         * Resized during binding for pickup and delivery rows, which spaces the two route points.
         */
        private View viewForCB;

        private ConsignmentTaskViewHolder(View itemView) {
            super(itemView);
            ivAgentImage = itemView.findViewById(R.id.single_task_iv_agent_assign);
            ivAgentStatus = itemView.findViewById(R.id.single_task_iv_agent_status);
            tvAgentName = itemView.findViewById(R.id.single_task_tv_agent_name);
            tvTaskType1 = itemView.findViewById(R.id.single_task_tv_task_type_1);
            tvTaskType2 = itemView.findViewById(R.id.single_task_tv_task_type_2);
            tvTaskTime1 = itemView.findViewById(R.id.single_task_tv_task_time_1);
            tvTaskTime2 = itemView.findViewById(R.id.single_task_tv_task_time_2);
            tvTaskStatus = itemView.findViewById(R.id.task_details_tv_status);
            tvTaskAddress1 = itemView.findViewById(R.id.single_task_tv_task_address_1);
            tvTaskAddress2 = itemView.findViewById(R.id.single_task_tv_task_address_2);
            tvTaskStatus1 = itemView.findViewById(R.id.single_task_tv_task_status_1);
            tvTaskStatus2 = itemView.findViewById(R.id.single_task_tv_task_status_2);
            tvTaskNumber = itemView.findViewById(R.id.task_details_tv_task_number);
            rlAssignAgent = itemView.findViewById(R.id.single_task_rl_assign_agent);
            tvTaskName1 = itemView.findViewById(R.id.single_task_tv_task_name_1);
            tvTaskName2 = itemView.findViewById(R.id.single_task_tv_task_name_2);
            ivBottomPoint = itemView.findViewById(R.id.ivBottomPoint);
            rlDivider = itemView.findViewById(R.id.rlDivider);
            rlTaskPointParent = itemView.findViewById(R.id.rlTaskPointParent);
            tvTaskDescription1 = itemView.findViewById(R.id.single_task_tv_task_description_1);
            tvTaskDescription2 = itemView.findViewById(R.id.single_task_tv_task_description_2);
            consignmentCB = itemView.findViewById(R.id.consignmentCB);
            viewForCB = itemView.findViewById(R.id.viewForCB);
            // Default assign listener for rows that binding does not override; the item is read
            // when tapped, not when created.
            rlAssignAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the row is no longer in the adapter, so the tap is ignored
                    // instead of indexing the list with -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    ConsignmentItem item = tasksItems.get(position);
                    launchAssignAgent(item);
                }
            });
        }
    }
}
