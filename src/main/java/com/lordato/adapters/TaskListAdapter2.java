/*
 * Binds task items into RecyclerView rows, each row drawn from the item's task view, its overall
 * status and its first job: agent photo or assign prompt, task type letter, times, addresses,
 * descriptions, customer names and per-stop statuses. The runtime class of the context decides
 * several things: the logistics type sent to task details, whether the assign-agent area and
 * checkbox show, and which host method receives checkbox changes. Tapping a row opens task details
 * for a result. Tapping the assign area of an unassigned job builds an AssignAgentModel, turns it
 * into JSON and opens AssignAgentActivity. The adapter works on the caller's own list, which
 * replaceTasks clears and refills in place.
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
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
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
import com.lordato.activities.ConsignmentTasksActivity;
import com.lordato.activities.ParcelTaskActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.PermissionChecker;
import com.lordato.prefs.TextFormatter;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.enums.TeamType;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.dashboard.TaskView;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.models.fleetdetailmanager.AssignAgentModel;
import com.lordato.models.userdata.UserData;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils2;
import com.wewe.manager.R;

import java.util.ArrayList;

/**
 * Adapter for the task list shown in the parcel and consignment task screens.
 */
public class TaskListAdapter2 extends RecyclerView.Adapter<TaskListAdapter2.TaskViewHolder> {
    /**
     * Context the adapter was built with; its runtime class (ParcelTaskActivity,
     * ConsignmentTasksActivity or other) chooses the logistics type, the shown controls and the
     * checkbox callback.
     */
    private Context mContext;
    /**
     * The same object as mContext, cast once so task details can be started for a result from it.
     */
    private Activity mActivity;
    /**
     * The caller's list object itself is kept, not copied here, so replaceTasks changes the list
     * the caller holds as well.
     */
    private ArrayList<TasksItem> tasksItems;
    
    /**
     * The context must be an Activity, or the cast below throws ClassCastException; opening the
     * assign flow further needs it to be a BaseActivity.
     */
    public TaskListAdapter2(Context context, ArrayList<TasksItem> tasksItems) {
        mContext = context;
        mActivity = (Activity) context;
        this.tasksItems = tasksItems;
    }
    
    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_consignment_tasks, viewGroup, false);
        return new TaskViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        // Every job field shown in the row comes from the first job only, so an item with an empty
        // job list throws IndexOutOfBoundsException here.
        final TasksItem tasksItem = tasksItems.get(pos);
        TaskView taskView = tasksItem.getTaskView();  // Task View
        final Job job = tasksItem.getJobs().get(0);
        
        holder.rlTaskPointParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps that AppUtils.isMultiClickAllowed rejects are dropped, so one tap
                // opens the details screen once.
                if (!AppUtils.isMultiClickAllowed()) return;
                Bundle bundle = new Bundle();
                bundle.putString("job_id", String.valueOf(job.getJobId()));
                
                // logistics_type is 1 from a parcel host, 2 from a consignment host, and left out
                // of the bundle for any other host.
                if (mContext instanceof ParcelTaskActivity) {
                    bundle.putInt("logistics_type", 1);
                }
                if (mContext instanceof ConsignmentTasksActivity) {
                    bundle.putInt("logistics_type", 2);
                }
                bundle.putString("pickup_delivery_relationship", job.getPickupDeliveryRelationship());
                Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                intent.putExtras(bundle);
                // The details screen is started through ActivityNavigator from mActivity with
                // request code 311 and the bundle built above.
                ActivityNavigator.startForResult(mActivity, TaskDetailsActivity.class, 311, bundle);
            }
        });
        
        /*
         * Assigned and unassigned agent.
         */
        if (TaskStatusDisplay.fromCode(job.getJobStatus()) == TaskStatusDisplay.UNASSIGNED) {
            holder.ivAgentImage.setImageResource(R.drawable.ic_add_task_agent);
            holder.ivAgentStatus.setVisibility(View.GONE);  //agent status
            holder.rlAssignAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAssignAgent(job);
                }
            });
            // Editing permission only toggles clickability; the listener stays attached, and the
            // parcel branch further down may turn clickability off again.
            holder.rlAssignAgent.setClickable(PermissionChecker.canEditTask(mContext));
            //agent name
            holder.tvAgentName.setText(TextFormatter.formatText(mContext, mContext.getString(R.string.assign_agent), true, true));
        } else {
            // Removes a listener left on this recycled row by an earlier bind of an unassigned
            // job.
            holder.rlAssignAgent.setOnClickListener(null);
            try {
                // A job without a fleet image falls back to a fixed default image address.
                String fleetImage = AppUtils.valueOrDefault(job.getFleetImage(), "https://assets.example/fleet_thumb_profile/user.png");
                RequestOptions options = new RequestOptions().centerCrop();
                RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext).asBitmap().apply(options);
                
                requestBuilder.load(fleetImage);
                
                // The target overrides setResource so the loaded bitmap is shown as a circular
                // RoundedBitmapDrawable rather than drawn as-is.
                BitmapImageViewTarget target = new BitmapImageViewTarget(holder.ivAgentImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        drawable.setCircular(true);
                        holder.ivAgentImage.setImageDrawable(drawable);
                    }
                };
                
                requestBuilder.into(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            holder.tvAgentName.setText(job.getFleetName());
            holder.ivAgentStatus.setVisibility(View.VISIBLE);
        }
        //task status
        holder.tvTaskStatus.setBackgroundResource(TaskStatusDisplay.fromCode(tasksItem.getTaskStatus()).colorResId);
        holder.tvTaskStatus.setText(TaskStatusDisplay.fromCode(tasksItem.getTaskStatus()).textResId);
        // The layout type comes from the first job's type; only the three team types below are
        // handled, so any other value keeps the type letter, paddings and checkbox size from the
        // row's previous bind.
        int type = TextFormatter.getInstance().getLayoutType(tasksItem.getJobs().get(0).getJobType());
        
        // Appointment and field workforce rows differ only in the letter; both hide the second
        // letter, show the bottom point and clear the divider and second-time paddings.
        if (type == TeamType.APPOINTMENT.code) {
            holder.tvTaskType1.setText(R.string.char_a_caps);
            holder.tvTaskType2.setVisibility(View.GONE);
            holder.ivBottomPoint.setVisibility(View.VISIBLE);
            ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0);
            ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0);
            
        } else if (type == TeamType.FIELD_WORKFORCE.code){
            holder.tvTaskType1.setText(R.string.char_f_caps);
            holder.tvTaskType2.setVisibility(View.GONE);
            holder.ivBottomPoint.setVisibility(View.VISIBLE);
            ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0);
            ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0);
        } else if (type == TeamType.PICKUP_AND_DELIVERY.code) {
            
            // The case is chosen by which times exist: both gives P with the second letter shown,
            // time 2 alone gives D, time 1 alone gives P; with neither time nothing here changes.
            if (!AppUtils.isNullOrEmpty(taskView.getTime1()) && !AppUtils.isNullOrEmpty(taskView.getTime2())) {
                holder.tvTaskType1.setText(R.string.char_p_caps);
                holder.tvTaskType2.setVisibility(View.VISIBLE);
                holder.ivBottomPoint.setVisibility(View.GONE);
                // Both stops shown: the divider gets 13dp above and below and the second time 10dp
                // on top, spacing out the two halves of the row.
                ViewUtils2.setDpPadding(holder.rlDivider, 0, 13, 0, 13);
                ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 10, 0, 0);
                // set checkbox size to 30dp
                ViewGroup.LayoutParams params = holder.viewForCB.getLayoutParams();
                // The checkbox area is set to a 30dp square, converted to pixels through
                // AppUtils.dpToPx.
                params.height = AppUtils.dpToPx(mContext, 30f);
                params.width = AppUtils.dpToPx(mContext, 30f);
                holder.viewForCB.setLayoutParams(params);
            } else if (AppUtils.isNullOrEmpty(taskView.getTime1()) && !AppUtils.isNullOrEmpty(taskView.getTime2())) {
                holder.tvTaskType1.setText(R.string.char_d_caps);
                holder.tvTaskType2.setVisibility(View.GONE);
                holder.ivBottomPoint.setVisibility(View.VISIBLE);
                ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0);
                ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0);
                // set checkbox size to 0 in case of delivery
                ViewGroup.LayoutParams params = holder.viewForCB.getLayoutParams();
                // A single delivery stop collapses the checkbox area to zero size, so it takes no
                // room in the row.
                params.height = AppUtils.dpToPx(mContext, 0f);
                params.width = AppUtils.dpToPx(mContext, 0f);
                holder.viewForCB.setLayoutParams(params);
            } else if (AppUtils.isNullOrEmpty(taskView.getTime2()) && !AppUtils.isNullOrEmpty(taskView.getTime1())) {
                holder.tvTaskType1.setText(R.string.char_p_caps);
                holder.tvTaskType2.setVisibility(View.GONE);
                holder.ivBottomPoint.setVisibility(View.VISIBLE);
                ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0);
                ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0);
                // set checkbox size to 0 in case of pickup
                ViewGroup.LayoutParams params = holder.viewForCB.getLayoutParams();
                // A single pickup stop collapses the checkbox area the same way as a delivery.
                params.height = AppUtils.dpToPx(mContext, 0f);
                params.width = AppUtils.dpToPx(mContext, 0f);
                holder.viewForCB.setLayoutParams(params);
            }
        }
        
        // The progress text shows only for tasks with more than one job; for 2 of 3 jobs completed
        // it reads "2/3 " followed by the completed string.
        if (tasksItem.getTotalJobCount() > 1) {
            holder.tvTaskNumber.setVisibility(View.VISIBLE);
            String completedText = tasksItem.getCompletedJobCount() + "/" + tasksItem.getTotalJobCount() + " " + mContext.getString(R.string.completed);
            holder.tvTaskNumber.setText(completedText);
        } else {
            holder.tvTaskNumber.setVisibility(View.GONE);
        }
        
        //address 1 time
        if (AppUtils.isNullOrEmpty(taskView.getTime1())) {
            // Each optional field is hidden when null or empty, so a recycled row never shows text
            // from an earlier item.
            holder.tvTaskTime1.setVisibility(View.GONE);
        } else {
            holder.tvTaskTime1.setVisibility(View.VISIBLE);
            holder.tvTaskTime1.setText(taskView.getTime1());
        }
        
        //address 2 time
        if (AppUtils.isNullOrEmpty(taskView.getTime2())) {
            holder.tvTaskTime2.setVisibility(View.GONE);
        } else {
            holder.tvTaskTime2.setVisibility(View.VISIBLE);
            holder.tvTaskTime2.setText(taskView.getTime2());
        }
        
        //address 1
        if (AppUtils.isNullOrEmpty(taskView.getAddress1())) {
            holder.tvTaskAddress1.setVisibility(View.GONE);
        } else {
            holder.tvTaskAddress1.setVisibility(View.VISIBLE);
            holder.tvTaskAddress1.setText(taskView.getAddress1());
        }
        
        //address 2
        if (AppUtils.isNullOrEmpty(taskView.getAddress2())) {
            holder.tvTaskAddress2.setVisibility(View.GONE);
        } else {
            holder.tvTaskAddress2.setVisibility(View.VISIBLE);
            holder.tvTaskAddress2.setText(taskView.getAddress2());
        }
        
        
        //task description 1
        if (!AppUtils.isNullOrEmpty(tasksItem.getDescription_1()) && taskView.isUpperPartExists()) {
            holder.tvTaskDescription1.setVisibility(View.VISIBLE);
            // Unescape first, so escaped tags such as "&lt;b&gt;" become real tags and go through
            // fromHtml. Text without tags is shown as-is.
            String description = AppUtils.unescapeHtml(AppUtils.emptyIfNull(tasksItem.getDescription_1()));
            
            // Text with markup goes through AppUtils.fromHtml so tags are rendered; plain text is
            // set directly.
            if (AppUtils.containsHtmlTag(description)) {
                holder.tvTaskDescription1.setText(AppUtils.fromHtml(description));
            } else {
                holder.tvTaskDescription1.setText(description);
            }
            
        } else {
            holder.tvTaskDescription1.setVisibility(View.GONE);
        }
        //task description 2
        if (!AppUtils.isNullOrEmpty(tasksItem.getDescription_2()) && taskView.isLowerPartExists()) {
            holder.tvTaskDescription2.setVisibility(View.VISIBLE);
            String description = AppUtils.unescapeHtml(AppUtils.emptyIfNull(tasksItem.getDescription_2()));
            
            if (AppUtils.containsHtmlTag(description)) {
                holder.tvTaskDescription2.setText(AppUtils.fromHtml(description));
            } else {
                holder.tvTaskDescription2.setText(description);
            }
            
        } else {
            holder.tvTaskDescription2.setVisibility(View.GONE);
        }
        
        //customer name 1
        if (AppUtils.isNullOrEmpty(taskView.getCustomerName1()) && AppUtils.isNullOrEmpty(taskView.getTime1())) {
            holder.tvTaskName1.setVisibility(View.GONE);
        } else {
            holder.tvTaskName1.setVisibility(View.VISIBLE);
            holder.tvTaskName1.setText(AppUtils.valueOrDefault(taskView.getCustomerName1(), mContext.getString(R.string.no_receipt)));
        }
        
        //customer name 2
        if (AppUtils.isNullOrEmpty(taskView.getCustomerName2()) && AppUtils.isNullOrEmpty(taskView.getTime2())) {
            holder.tvTaskName2.setVisibility(View.GONE);
        } else {
            holder.tvTaskName2.setVisibility(View.VISIBLE);
            // Same rule for the second stop, keyed on time 2.
            holder.tvTaskName2.setText(AppUtils.valueOrDefault(taskView.getCustomerName2(), mContext.getString(R.string.no_receipt)));
        }
        
        //status 1
        if (AppUtils.isNullOrEmpty(taskView.getStatus1())) {
            holder.tvTaskStatus1.setVisibility(View.GONE);
        } else {
            holder.tvTaskStatus1.setVisibility(View.VISIBLE);
            holder.tvTaskStatus1.setText(taskView.getStatus1());
            // The colour is looked up from the status text itself through
            // TaskStatusDisplay.fromName, unlike the task status above, which uses a code.
            holder.tvTaskStatus1.setTextColor(ContextCompat.getColor(mContext, TaskStatusDisplay.fromName(taskView.getStatus1()).colorResId));
        }
        
        //status 2
        if (AppUtils.isNullOrEmpty(taskView.getStatus2())) {
            holder.tvTaskStatus2.setVisibility(View.GONE);
        } else {
            holder.tvTaskStatus2.setVisibility(View.VISIBLE);
            holder.tvTaskStatus2.setText(taskView.getStatus2());
            holder.tvTaskStatus2.setTextColor(ContextCompat.getColor(mContext, TaskStatusDisplay.fromName(taskView.getStatus2()).colorResId));
        }
        
        // On a parcel host, when the job asks for the assign button or has no fleet id, the area
        // is visible if the button is asked for and INVISIBLE (space kept) otherwise; when neither
        // holds, the area only loses clickability and keeps its earlier visibility.
        if (mContext instanceof ParcelTaskActivity) {  // It is parcel activity
            if (job.isShowAssignButton() || AppUtils.isNullOrEmpty(job.getFleetId())) {
                holder.rlAssignAgent.setVisibility(job.isShowAssignButton() ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.rlAssignAgent.setClickable(false);
            }
            // The checkbox follows the job's own show flag on parcel hosts.
            holder.consignmentCB.setVisibility(job.isShowCheckBox() ? View.VISIBLE : View.GONE);
        } else if (mContext instanceof ConsignmentTasksActivity) {
            // Consignment hosts never show the assign area; the checkbox shows for tasks that
            // isTaskAssignedOrUnassigned accepts.
            holder.rlAssignAgent.setVisibility(View.GONE);
            holder.consignmentCB.setVisibility(job.isTaskAssignedOrUnassigned() ? View.VISIBLE : View.GONE);
        } else {
            // Any other host hides both controls.
            holder.rlAssignAgent.setVisibility(View.GONE);
            holder.consignmentCB.setVisibility(View.GONE);
        }
        
        /*
         * Checkbox for consignment tasks
         */
        holder.consignmentCB.setOnCheckedChangeListener(null);
        holder.consignmentCB.setChecked(false);
        // The item rides on the checkbox tag, so the listener reports the item of the current
        // bind, not one captured from an earlier bind.
        holder.consignmentCB.setTag(tasksItem);
        // The listener is set after the reset above, so the reset does not reach it. Any listener
        // left from an earlier bind of this recycled row is removed before the reset.
        holder.consignmentCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checked state and the task id as a string go to the host's selection method;
                // a host of another class gets no call.
                TasksItem tasksItem = (TasksItem) compoundButton.getTag();
                if (mContext instanceof ParcelTaskActivity) {
                    ((ParcelTaskActivity) mContext).setTaskSelected(b, tasksItem.getTaskId() + "");
                } else if (mContext instanceof ConsignmentTasksActivity) {
                    ((ConsignmentTasksActivity) mContext).setOrderSelected(b, tasksItem.getTaskId() + "");
                }
            }
        });
    }
    
    @Override
    public int getItemCount() {
        // Counts the shared list, so it reflects changes made through replaceTasks.
        return tasksItems.size();
    }
    
    /**
     * Looks up each row view once when the row is inflated; onBindViewHolder then only sets values
     * on these cached views.
     */
    public final class TaskViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView ivAgentImage, ivBottomPoint, ivAgentStatus;
        private AppCompatTextView tvTaskType1, tvTaskType2, tvTaskTime1, tvTaskTime2, tvTaskStatus,
                tvTaskAddress1, tvTaskAddress2, tvAgentName, tvTaskNumber, tvTaskDescription1, tvTaskDescription2,
                tvTaskStatus1, tvTaskStatus2, tvTaskName1, tvTaskName2;
        private RelativeLayout rlAssignAgent, rlTaskPointParent, rlDivider;
        private AppCompatCheckBox consignmentCB;   // Task checkbox for consignment
        private View viewForCB;    // View for checkbox
        
        private TaskViewHolder(View viewRoot) {
            super(viewRoot);
            ivAgentImage = viewRoot.findViewById(R.id.single_task_iv_agent_assign);
            ivAgentStatus = viewRoot.findViewById(R.id.single_task_iv_agent_status);
            tvAgentName = viewRoot.findViewById(R.id.single_task_tv_agent_name);
            tvTaskType1 = viewRoot.findViewById(R.id.single_task_tv_task_type_1);
            tvTaskType2 = viewRoot.findViewById(R.id.single_task_tv_task_type_2);
            tvTaskTime1 = viewRoot.findViewById(R.id.single_task_tv_task_time_1);
            tvTaskTime2 = viewRoot.findViewById(R.id.single_task_tv_task_time_2);
            tvTaskStatus = viewRoot.findViewById(R.id.task_details_tv_status);
            tvTaskAddress1 = viewRoot.findViewById(R.id.single_task_tv_task_address_1);
            tvTaskAddress2 = viewRoot.findViewById(R.id.single_task_tv_task_address_2);
            tvTaskStatus1 = viewRoot.findViewById(R.id.single_task_tv_task_status_1);
            tvTaskStatus2 = viewRoot.findViewById(R.id.single_task_tv_task_status_2);
            tvTaskNumber = viewRoot.findViewById(R.id.task_details_tv_task_number);
            rlAssignAgent = viewRoot.findViewById(R.id.single_task_rl_assign_agent);
            tvTaskName1 = viewRoot.findViewById(R.id.single_task_tv_task_name_1);
            tvTaskName2 = viewRoot.findViewById(R.id.single_task_tv_task_name_2);
            ivBottomPoint = viewRoot.findViewById(R.id.ivBottomPoint);
            rlDivider = viewRoot.findViewById(R.id.rlDivider);
            rlTaskPointParent = viewRoot.findViewById(R.id.rlTaskPointParent);
            tvTaskDescription1 = viewRoot.findViewById(R.id.single_task_tv_task_description_1);
            tvTaskDescription2 = viewRoot.findViewById(R.id.single_task_tv_task_description_2);
            
            // for consignment tasks
            consignmentCB = viewRoot.findViewById(R.id.consignmentCB);
            // Resized during binding for pickup and delivery rows to show or collapse the checkbox
            // area.
            viewForCB = viewRoot.findViewById(R.id.viewForCB);
            
            rlAssignAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            
        }
    }
    
    /**
     * Builds the assign-agent request for one job and starts AssignAgentActivity from the
     * BaseActivity host with request code 312. The model starts as Gson's parse of an empty JSON
     * object, so only the fields set below come from this job.
     */
    private void openAssignAgent(Job job) {
        UserData userData = AppSettings.getUserData(mContext);
        AssignAgentModel assignAgentModel = ((BaseActivity) mContext).getGson().fromJson("{}", AssignAgentModel.class);
        
        // Coordinates are copied only when both latitude and longitude are present; one missing
        // leaves both unset.
        if (!AppUtils.isNullOrEmpty(job.getLatitude()) && !AppUtils.isNullOrEmpty(job.getLongitude())) {
            assignAgentModel.lati = job.getLatitude();
            assignAgentModel.longi = job.getLongitude();
        }
        // Auto-assign is always turned off, and the job's geofence is copied onto the model.
        assignAgentModel.hasAutoAssign = false;
        assignAgentModel.setGeoFence(job.getGeofence());
        // A merchant is attached only when the user has the merchant add-on at 1, is neither
        // dispatcher nor merchant, and the job is a merchant job; it is built from the job's user
        // id and an empty second value.
        if (userData.getData().getMerchantAddOn() == 1
                && userData.getData().getIsDispatcher() == 0
                && userData.getData().getIsMerchant() == 0
                && job.isMerchantJob()) {
            assignAgentModel.setMerchant(new Merchant(job.getUserID(), ""));
        }
        
        
        // The model travels as a JSON string under selectedData, with the job id, relationship,
        // status and team id beside it.
        String json = new Gson().toJson(assignAgentModel, AssignAgentModel.class);
        Bundle bundle = new Bundle();
        bundle.putString("selectedData", json);
        bundle.putString("job_id", String.valueOf(job.getJobId()));
        bundle.putString("pickup_delivery_relationship", job.getPickupDeliveryRelationship());
        bundle.putBoolean("is_single_task", false);
        bundle.putInt("job_status", job.getJobStatus());
        bundle.putInt("job_team_id", job.getTeamId());
        // logistics_type is fixed at 2 here whatever the host class, unlike the details screen
        // where it follows the host.
        bundle.putInt("logistics_type", 2);
        Intent intent = new Intent(mContext, AssignAgentActivity.class);
        intent.putExtras(bundle);
        ((BaseActivity) mContext).startActivityForResult(intent, 312);
    }
    
    /**
     * Clears and refills the held list, then rebinds every row. The argument must be another list
     * object: passing the held list itself empties it before the copy.
     */
    public void replaceTasks(ArrayList<TasksItem> tasksItems) {
        this.tasksItems.clear();
        this.tasksItems.addAll(tasksItems);
        notifyDataSetChanged();
    }
}
