/*
 * Binds a list of TasksItem objects to task rows of a RecyclerView. Each row shows the first job's
 * agent, a task-type letter, up to two pairs of time, address, customer and status lines,
 * descriptions, a completed-job count and a delayed tag. With the logistics add-on, each row also
 * has a selection checkbox. Two flags read once from the stored user data in init control what
 * bind shows. Tapping a row starts task details for the first job, and tapping the agent area goes
 * through openAssignAgentScreen to start the assign screen. The context must be an Activity for
 * construction, a BaseActivity for assigning and a HomeActivity for checkbox reports.
 */
package com.lordato.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.gson.Gson
import com.lordato.activities.AssignAgentActivity
import com.lordato.activities.BaseActivity
import com.lordato.activities.HomeActivity
import com.lordato.activities.TaskDetailsActivity
import com.lordato.enums.TaskStatusDisplay
import com.lordato.enums.TeamType
import com.lordato.helpers.ActivityNavigator
import com.lordato.helpers.AppUtils
import com.lordato.helpers.ViewUtils2
import com.lordato.models.MerchantList.Merchant
import com.lordato.models.agentdetails.Job
import com.lordato.models.dashboard.TasksItem
import com.lordato.models.fleetdetailmanager.AssignAgentModel
import com.lordato.prefs.AppSettings
import com.lordato.prefs.PermissionChecker
import com.lordato.prefs.TextFormatter
import com.wewe.manager.R

/**
 * The adapter keeps and changes the very list passed in: updateTasks clears and refills it, so the
 * caller's reference sees the same contents. mTaskType is only compared with "unassigned", which
 * switches the agent area into assign mode.
 */
class TaskAdapter(
    private val mContext: Context, private val tasksItems: ArrayList<TasksItem>,
    private val mTaskType: String
) :
    RecyclerView.Adapter<TaskAdapter.TaskViewHolder>() {
    /**
     * The cast runs at construction, so a non-Activity context throws ClassCastException before
     * any row is bound.
     */
    private val mActivity: Activity = mContext as Activity
    /**
     * Both flags are read once here. Settings that change later are not seen until a new adapter
     * is created.
     */
    private val isLogisticsAddonEnabled: Boolean
    private val isDelayedTagShown: Boolean

    init {
        val data = AppSettings.getUserData(mContext)
        isLogisticsAddonEnabled = data.data.istLogisticsAddonEnabled()
        // This is true only when showDelayTask equals 1. A null userExtras or showDelaySetting
        // makes the comparison false, so the delayed tag stays hidden.
        isDelayedTagShown = data.data.userExtras?.showDelaySetting?.showDelayTask == 1
    }


    /**
     * Looks up every row view once per inflated layout, so binding a recycled holder does no view
     * searches.
     */
    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * When the first job shows a checkbox, onBindViewHolder resizes this view to 30 by 30 dp.
         */
        val viewForCB = itemView.findViewById<View>(R.id.viewForCB)
        val consignmentCB: AppCompatCheckBox = itemView.findViewById(R.id.consignmentCB)
        val consignmentLL: LinearLayout = itemView.findViewById(R.id.consignmentLL)
        val ivAgentImage: AppCompatImageView =
            itemView.findViewById(R.id.single_task_iv_agent_assign)
        val ivAgentStatus: AppCompatImageView =
            itemView.findViewById(R.id.single_task_iv_agent_status)
        val tvTaskType1: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_type_1)
        val tvTaskType2: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_type_2)
        val tvAgentName: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_agent_name)
        val tvTaskTime1: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_time_1)
        val tvTaskTime2: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_time_2)
        val tvTaskStatus: AppCompatTextView = itemView.findViewById(R.id.task_details_tv_status)
        val tvTaskAddress1: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_address_1)
        val tvTaskAddress2: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_address_2)
        val tvTaskStatus1: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_status_1)
        val tvTaskStatus2: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_status_2)
        val tvTaskNumber: AppCompatTextView =
            itemView.findViewById(R.id.task_details_tv_task_number)
        val tvTaskDescription1: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_description_1)
        val tvTaskDescription2: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_description_2)
        val rlAssignAgent: RelativeLayout =
            itemView.findViewById(R.id.single_task_rl_assign_agent)
        val tvTaskName1: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_name_1)
        val tvTaskName2: AppCompatTextView =
            itemView.findViewById(R.id.single_task_tv_task_name_2)
        val ivBottomPoint: AppCompatImageView = itemView.findViewById(R.id.ivBottomPoint)
        val ivTaskArrow: AppCompatImageView =
            itemView.findViewById(R.id.single_task_iv_arrow_forward)
        val tvTaskDelayed: AppCompatTextView = itemView.findViewById(R.id.tvTaskDelayed)
        val rlDivider: LinearLayout = itemView.findViewById(R.id.rlDivider)
        val rlTaskPointParent: RelativeLayout = itemView.findViewById(R.id.rlTaskPointParent)


        /**
         * Attached once per holder. The listener reads the item at the holder's current
         * adapterPosition, so it follows the row after inserts or moves instead of keeping the
         * item from creation time.
         */
        init {
            rlAssignAgent.setOnClickListener {
                // During removal or a pending layout the position is NO_POSITION (-1), and
                // indexing tasksItems with it would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = tasksItems[adapterPosition]
                openAssignAgentScreen(item)
            }
        }
    }

    /**
     * Every row uses the same layout whatever the view type. attachToRoot is false because
     * RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): TaskViewHolder {
        val itemView =
            LayoutInflater.from(mContext)
                .inflate(R.layout.layout_multiple_task_view, viewGroup, false)
        return TaskViewHolder(itemView)
    }


    /**
     * Holders are recycled, so most blocks below set a view's visibility in both branches. That
     * way an earlier item's state does not show on the new one.
     */
    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val tasksItem = tasksItems[holder.adapterPosition]
        val taskView = tasksItem.taskView
        // Everything row-level, such as the click target, agent image, team type and checkbox,
        // comes from the first job. An empty jobs list throws here, so every bound item needs at
        // least one job.
        val firstItemJob = tasksItem.jobs[0] as Job

        // The closure captures this bind's firstItemJob. Rebinding the holder replaces the
        // listener, so a tap always opens the job currently shown.
        holder.rlTaskPointParent.setOnClickListener {
            // Ignores the tap when AppUtils.isMultiClickAllowed() returns false.
            if (AppUtils.isMultiClickAllowed().not()) return@setOnClickListener
            val bundle = Bundle()
            // The job id is passed as a string, together with the pickup/delivery relationship of
            // the same first job.
            bundle.putString(
                "job_id",
                java.lang.String.valueOf(firstItemJob.jobId)
            )
            bundle.putString(
                "pickup_delivery_relationship",
                firstItemJob.pickupDeliveryRelationship
            )
            val intent =
                Intent(mContext, TaskDetailsActivity::class.java)
            intent.putExtras(bundle)
            // The details screen is started through ActivityNavigator with the activity, target
            // class, the number 311 and this bundle.
            ActivityNavigator.startForResult(
                mActivity,
                TaskDetailsActivity::class.java,
                311,
                bundle
            )
        }

        //////////////////////////////////////////// agent assign /////////////////////////////////
        if (mTaskType == "unassigned") {
            // Unassigned rows show the add-agent icon and hide the agent status dot, since no
            // agent exists yet.
            holder.ivAgentImage.setImageResource(R.drawable.ic_add_task_agent)
            holder.ivAgentStatus.visibility = View.GONE
            // This replaces the listener from the holder's init with one bound to this item.
            holder.rlAssignAgent.setOnClickListener {
                openAssignAgentScreen(tasksItem)
            }
            holder.rlAssignAgent.isClickable = PermissionChecker.canEditTask(mContext)
            holder.tvAgentName.text = TextFormatter.formatText(
                mContext, mContext.getString(R.string.assign_agent),
                java.lang.Boolean.TRUE, java.lang.Boolean.TRUE
            )
        } else {
            try {
                // Uses the fleet image, or a fixed placeholder URL that AppUtils.valueOrDefault
                // picks when there is none.
                val imageUrl = AppUtils.valueOrDefault(
                    firstItemJob.fleetImage,
                    "https://images.example/fleet_thumb_profile/user.png"
                )
                val requestOptions = RequestOptions().fitCenter()
                // Loading as a bitmap lets the target below receive a Bitmap it can turn into a
                // circular drawable.
                val requestBuilder = Glide.with(mContext).asBitmap()
                    .apply(requestOptions)
                requestBuilder.load(imageUrl)
                // Calling into on this view makes Glide cancel any earlier request for the same
                // ImageView, so a recycled row does not get the previous agent's photo late.
                requestBuilder.into(object : BitmapImageViewTarget(holder.ivAgentImage) {
                    override fun setResource(resource: Bitmap?) {
                        // Wraps the decoded bitmap in a RoundedBitmapDrawable marked circular, so
                        // the agent photo is drawn as a circle instead of the plain bitmap.
                        val circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(mContext.resources, resource)
                        circularBitmapDrawable.isCircular = true
                        holder.ivAgentImage.setImageDrawable(circularBitmapDrawable)
                    }
                })
            } catch (e: Exception) {
                // Load setup errors are only printed, and binding continues with the rest of the
                // row.
                e.printStackTrace()
            }
            if (tasksItem.jobs != null && !tasksItem.jobs.isEmpty()) {
                // Shows the first job's fleet name and the agent status dot for rows that have an
                // agent.
                holder.tvAgentName.text = (tasksItem.jobs[0] as Job).fleetName
                holder.ivAgentStatus.visibility = View.VISIBLE
            }
        }

        // Background colour and label both come from TaskStatusDisplay.fromCode with the same
        // taskStatus, so they always describe the same status.
        holder.tvTaskStatus.setBackgroundResource(
            TaskStatusDisplay.fromCode(tasksItem.taskStatus).colorResId
        )
        holder.tvTaskStatus.setText(
            TaskStatusDisplay.fromCode(tasksItem.taskStatus).textResId
        )


        ////////////////////// tvTaskDelayed setup /////////////////////////////
        if (isDelayedTagShown && isLogisticsAddonEnabled.not() && tasksItem.isDelayed == 1) {
            // All three conditions must hold. For example, with the setting on and isDelayed 1 but
            // the logistics add-on enabled, the tag stays hidden.
            holder.tvTaskDelayed.visibility = View.VISIBLE
        } else {
            holder.tvTaskDelayed.visibility = View.GONE
        }


        // The team type of the first job's jobType picks the type letter and the layout between
        // the two points. Team types not listed leave these views as they are.
        when (TextFormatter.getInstance().getTeamType(firstItemJob.jobType)) {
            // Appointment and field-workforce tasks have a single point: one letter, no second
            // letter, the bottom point shown and zero padding on the divider and second time.
            TeamType.APPOINTMENT.code -> {
                holder.tvTaskType1.setText(R.string.char_a_caps)
                holder.tvTaskType2.visibility = View.GONE
                holder.ivBottomPoint.visibility = View.VISIBLE
                ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0)
                ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0)
            }
            TeamType.FIELD_WORKFORCE.code -> {
                holder.tvTaskType1.setText(R.string.char_f_caps)
                holder.tvTaskType2.visibility = View.GONE
                holder.ivBottomPoint.visibility = View.VISIBLE
                ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0)
                ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0)
            }
            TeamType.PICKUP_AND_DELIVERY.code -> {
                // Both times present means pickup plus delivery. "P" is shown with the second type
                // letter, the bottom point is hidden, and the divider and second time get padding
                // (13 dp and 10 dp values) to separate the two halves.
                if (!AppUtils.isNullOrEmpty(taskView.time1) && !AppUtils.isNullOrEmpty(
                        taskView.time2
                    )
                ) {
                    holder.tvTaskType1.setText(R.string.char_p_caps)
                    holder.tvTaskType2.visibility = View.VISIBLE
                    holder.ivBottomPoint.visibility = View.GONE
                    ViewUtils2.setDpPadding(holder.rlDivider, 0, 13, 0, 13)
                    ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 10, 0, 0)
                } else if (AppUtils.isNullOrEmpty(taskView.time1) && !AppUtils.isNullOrEmpty(
                        taskView.time2
                    )
                ) {
                    // Only a second time means a delivery-only task, shown as a single "D" point.
                    holder.tvTaskType1.setText(R.string.char_d_caps)
                    holder.tvTaskType2.visibility = View.GONE
                    holder.ivBottomPoint.visibility = View.VISIBLE
                    ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0)
                    ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0)
                } else if (!AppUtils.isNullOrEmpty(taskView.time1) && AppUtils.isNullOrEmpty(
                        taskView.time2
                    )
                ) {
                    // Only a first time means a pickup-only task, shown as a single "P" point.
                    holder.tvTaskType1.setText(R.string.char_p_caps)
                    holder.tvTaskType2.visibility = View.GONE
                    holder.ivBottomPoint.visibility = View.VISIBLE
                    ViewUtils2.setDpPadding(holder.tvTaskTime2, 0, 0, 0, 0)
                    ViewUtils2.setDpPadding(holder.rlDivider, 0, 0, 0, 0)
                }
            }
            else -> {}
        }

        // Show task number as 0/2 task-completed
        if (tasksItem.totalJobCount > 1) {
            // For example, completedJobCount 1 and totalJobCount 3 gives "1/3 " followed by the
            // localized completed string. Tasks with a single job hide the count.
            holder.tvTaskNumber.visibility = View.VISIBLE
            val taskNumberText =
                (tasksItem.completedJobCount).toString() + "/" + tasksItem.totalJobCount + " " + mContext.getString(
                    R.string.completed
                )
            holder.tvTaskNumber.text = taskNumberText
        } else {
            holder.tvTaskNumber.visibility = View.GONE
        }
        // Show time 01:00
        if (AppUtils.isNullOrEmpty(taskView.time1)) {
            // Time, address, name and status lines each hide when their value is null or empty,
            // and otherwise show the value.
            holder.tvTaskTime1.visibility = View.GONE
        } else {
            holder.tvTaskTime1.visibility = View.VISIBLE
            holder.tvTaskTime1.text = taskView.time1
        }
        if (AppUtils.isNullOrEmpty(taskView.time2)) {
            holder.tvTaskTime2.visibility = View.GONE
        } else {
            holder.tvTaskTime2.visibility = View.VISIBLE
            holder.tvTaskTime2.text = taskView.time2
        }
        // Show address 1
        if (AppUtils.isNullOrEmpty(taskView.address1)) {
            holder.tvTaskAddress1.visibility = View.GONE
        } else {
            holder.tvTaskAddress1.visibility = View.VISIBLE
            holder.tvTaskAddress1.text = taskView.address1
        }
        if (AppUtils.isNullOrEmpty(taskView.address2)) {
            holder.tvTaskAddress2.visibility = View.GONE
        } else {
            holder.tvTaskAddress2.visibility = View.VISIBLE
            holder.tvTaskAddress2.text = taskView.address2
        }
        // Show description 1
        if (AppUtils.isNullOrEmpty(tasksItem.description_1).not()) if (taskView.isUpperPartExists) {
            holder.tvTaskDescription1.visibility = View.VISIBLE
            // Escaped entities are unescaped first. The text goes through fromHtml only if tags
            // remain, so plain text is shown as is, and markup is rendered instead of showing raw
            // tags.
            val fomattedDescription1 = AppUtils.unescapeHtml(
                AppUtils.emptyIfNull(
                    tasksItem.description_1
                )
            )
            if (AppUtils.containsHtmlTag(fomattedDescription1)) {
                holder.tvTaskDescription1.text = AppUtils.fromHtml(fomattedDescription1)
            } else {
                holder.tvTaskDescription1.text = fomattedDescription1
            }
        } else holder.tvTaskDescription1.visibility =
            View.GONE else holder.tvTaskDescription1.visibility = View.GONE
        // Show description 2
        if (AppUtils.isNullOrEmpty(tasksItem.description_2).not()) if (taskView.isLowerPartExists) {
            // Same rules as the first description, but tied to isLowerPartExists and
            // description_2.
            holder.tvTaskDescription2.visibility = View.VISIBLE
            val fomattedDescription1 = AppUtils.unescapeHtml(
                AppUtils.emptyIfNull(
                    tasksItem.description_2
                )
            )

            if (AppUtils.containsHtmlTag(fomattedDescription1)) {
                holder.tvTaskDescription2.text = AppUtils.fromHtml(fomattedDescription1)
            } else {
                holder.tvTaskDescription2.text = fomattedDescription1
            }
        } else holder.tvTaskDescription2.visibility =
            View.GONE else holder.tvTaskDescription2.visibility = View.GONE
        // Show customer name 1
        if (AppUtils.isNullOrEmpty(taskView.customerName1) && AppUtils.isNullOrEmpty(taskView.time1)) {
            // The name line hides only when both the name and the first time are empty. With a
            // time but no name it shows the no_receipt string, so each point has a label line.
            holder.tvTaskName1.visibility = View.GONE
        } else {
            holder.tvTaskName1.visibility = View.VISIBLE
            holder.tvTaskName1.text = AppUtils.valueOrDefault(
                taskView.customerName1,
                mContext.getString(R.string.no_receipt)
            )
        }
        // Show customer name 2
        if (AppUtils.isNullOrEmpty(taskView.customerName2) && AppUtils.isNullOrEmpty(taskView.time2)) {
            // Same rule as the first name, using customerName2 and time2.
            holder.tvTaskName2.visibility = View.GONE
        } else {
            holder.tvTaskName2.visibility = View.VISIBLE
            holder.tvTaskName2.text = AppUtils.valueOrDefault(
                taskView.customerName2,
                mContext.getString(R.string.no_receipt)
            )
        }
        // Show status 1
        if (AppUtils.isNullOrEmpty(taskView.status1)) {
            holder.tvTaskStatus1.visibility = View.GONE
        } else {
            holder.tvTaskStatus1.visibility = View.VISIBLE
            holder.tvTaskStatus1.text = taskView.status1
            // The colour comes from matching the status text, not a code, so it depends on how
            // TaskStatusDisplay.fromName maps that text.
            holder.tvTaskStatus1.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    TaskStatusDisplay.fromName(
                        taskView.status1
                    ).colorResId
                )
            )
        }
        // Show status 2
        if (AppUtils.isNullOrEmpty(taskView.status2)) {
            holder.tvTaskStatus2.visibility = View.GONE
        } else {
            holder.tvTaskStatus2.visibility = View.VISIBLE
            // The colour comes from TaskStatusDisplay.fromName on the status text, the same way as
            // the first status line.
            holder.tvTaskStatus2.text = taskView.status2
            holder.tvTaskStatus2.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    TaskStatusDisplay.fromName(
                        taskView.status2
                    ).colorResId
                )
            )
        }
        if (isLogisticsAddonEnabled) {
            // Only enlarges viewForCB to a 30 dp square. The size is converted to pixels through
            // AppUtils.dpToPx for the current density.
            if (firstItemJob.isShowCheckBox) {
                val params = holder.viewForCB.layoutParams
                params.height = AppUtils.dpToPx(mContext, 30f)
                params.width = AppUtils.dpToPx(mContext, 30f)
                holder.viewForCB.layoutParams = params
            }
            // The assign area takes part when the job wants an assign button or has no fleet. If
            // only the fleet is missing, INVISIBLE keeps its space without showing it.
            if (firstItemJob.isShowAssignButton || AppUtils.isNullOrEmpty(firstItemJob.fleetId)
            ) {
                holder.rlAssignAgent.visibility = if (firstItemJob.isShowAssignButton) View.VISIBLE
                else View.INVISIBLE
                holder.rlAssignAgent.isClickable =
                    mTaskType != "unassigned" || PermissionChecker.canEditTask(mContext)
            } else holder.rlAssignAgent.isClickable = false
            // The checkbox and its container follow the same isShowCheckBox flag, so both show or
            // hide together.
            holder.consignmentCB.visibility =
                if (firstItemJob.isShowCheckBox) View.VISIBLE else View.GONE
            holder.consignmentLL.visibility =
                if (firstItemJob.isShowCheckBox) View.VISIBLE else View.GONE
            // Runs before the new tag and listener are set. The previous listener is removed first,
            // so unchecking a recycled box reports nothing for the previous item.
            holder.consignmentCB.setOnCheckedChangeListener(null)
            // Every bind starts the box unchecked. Because the listener was cleared just before,
            // this reset sends no update to HomeActivity.
            holder.consignmentCB.isChecked = false
            // The tag holds this item, so the listener reads the task from the view it fired on
            // instead of a captured variable.
            holder.consignmentCB.tag = tasksItem
            // Each user toggle sends the checked state and the task id as a string to
            // HomeActivity.updateConsignmentSelection. The cast requires the context to be a
            // HomeActivity.
            holder.consignmentCB.setOnCheckedChangeListener { buttonView, isChecked ->
                val mTasksItem = buttonView.tag as TasksItem
                (mContext as HomeActivity).updateConsignmentSelection(
                    isChecked, java.lang.String.valueOf(mTasksItem.getTaskId())
                )
            }
        }
        if (ViewUtils2.isRtl(mActivity)) {
            // In right-to-left layouts the forward arrow is turned 180 degrees so it points toward
            // the end of the reading direction. Otherwise it is reset to 0 for recycled rows.
            holder.ivTaskArrow.rotation = 180f
        } else {
            holder.ivTaskArrow.rotation = 0f
        }
    }


    /**
     * Clears and refills the list given to the constructor, then rebinds every row with
     * notifyDataSetChanged. The list must be non-null, because !! throws after the old items were
     * already cleared.
     */
    fun updateTasks(list: ArrayList<TasksItem>?) {
        tasksItems.clear()
        tasksItems.addAll(list!!)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return tasksItems.size
    }

    /**
     * Builds an AssignAgentModel from the item's first job and starts the assign-agent screen with
     * it and job details in a bundle.
     */
    private fun openAssignAgentScreen(tasksItem: TasksItem) {
        val job = tasksItem.jobs[0] as Job
        val userData = AppSettings.getUserData(mContext)
        // Parsing "{}" with the activity's Gson gives an AssignAgentModel with only the defaults
        // Gson fills in, before the fields below are set.
        val modelString = (mContext as BaseActivity).getGson().fromJson(
            "{}",
            AssignAgentModel::class.java
        ) as AssignAgentModel
        // Coordinates are copied only when both latitude and longitude are present, so the model
        // never gets only one of them.
        if (AppUtils.isNullOrEmpty(job.latitude).not() && AppUtils.isNullOrEmpty(job.longitude).not()) {
            modelString.lati = job.latitude
            modelString.longi = job.longitude
        }
        modelString.hasAutoAssign = false
        modelString.setGeoFence(job.geofence)
        // A merchant is set only when the merchant add-on equals 1, the user is neither dispatcher
        // nor merchant, and the job is a merchant job. It is built from the job's user id.
        if (userData.data.merchantAddOn == 1) {
            if (userData.data.isDispatcher == 0 && userData.data.isMerchant == 0) {
                if (job.isMerchantJob) {
                    modelString.setMerchant(Merchant(job.getUserID(), ""))
                }
            }
        }
        // The model is sent as a JSON string under "selectedData", serialized with a new Gson
        // instance.
        val selectedData =
            Gson().toJson(modelString, AssignAgentModel::class.java)
        val bundle = Bundle()
        bundle.putString("selectedData", selectedData)
        bundle.putString("job_id", job.jobId.toString())
        bundle.putString(
            "pickup_delivery_relationship",
            job.pickupDeliveryRelationship
        )
        // True when the task has one job, or none.
        bundle.putBoolean(
            "is_single_task",
            tasksItem.jobs.size <= 1
        )
        bundle.putInt("job_status", job.getJobStatus())
        // Tells the assign screen whether the logistics add-on is on, as 1 or 0.
        bundle.putInt(
            "logistics_type",
            if (isLogisticsAddonEnabled) 1 else 0
        )
        bundle.putInt("job_team_id", job.teamId)
        // Started through the BaseActivity's startActivityForResult, so the result returns to that
        // activity's onActivityResult with request code 312.
        val intent = Intent(mContext, AssignAgentActivity::class.java)
        intent.putExtras(bundle)
        (mContext as BaseActivity).startActivityForResult(
            intent,
            312
        )
    }

}
