/*
 * Lists the pickup, delivery, field or appointment points of a task being created, with delete and
 * edit actions per row. The list, a pickup flag, a layout type compared against TeamType codes and
 * an API string are kept as adapter state, and updateTaskPoints replaces all four and redraws.
 * Binding picks a label and a single time or a time range by layout type. Deleting asks for
 * confirmation, removes the point and tells CreateTaskActivity to refresh; tapping serialises the
 * point with Gson and starts AddTaskPointActivity for a result.
 */
package com.lordato.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.CreateTaskActivity;
import com.lordato.enums.TeamType;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.dialogs.ConfirmDialogHelper.ConfirmDialogBuilder;
import com.lordato.helpers.dialogs.ConfirmDialogHelper.ConfirmDialogCallback;
import com.lordato.models.AddTaskPointsModel;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import java.util.List;

public class TaskPointAdapter extends RecyclerView.Adapter<TaskPointAdapter.TaskPointViewHolder> {

    private Context mContext;
    private List<AddTaskPointsModel> mTaskPointsList;
    /**
     * Replaced by the constructor argument; true labels rows with the P letter, false with the D
     * letter.
     */
    private boolean mIsPickup = true;
    /**
     * Compared with TeamType codes; a value matching none of the three shows only the address.
     */
    private int layoutType;
    /**
     * Not used for display; passed on to AddTaskPointActivity as the "data" extra.
     */
    private String mApiData;
    public TaskPointAdapter(Context context, List<AddTaskPointsModel> list, boolean isPickup, int mLayoutType, String apiData) {
        this.mContext = context;
        this.mTaskPointsList = list;
        this.mIsPickup = isPickup;
        this.layoutType = mLayoutType;
        this.mApiData = apiData;
    }

    @Override
    public TaskPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_task_point, parent, false);
        return new TaskPointViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TaskPointViewHolder holder, int position) {
        // Captured by both click listeners below, so each action works on the index the row had
        // when it was bound.
        final int pos = holder.getAdapterPosition();

        if (layoutType == TeamType.PICKUP_AND_DELIVERY.code) {

            holder.tvTaskPointName.setVisibility(View.VISIBLE);

            // A number is added only when there are two or more points: with three pickup points
            // the second row reads P2, with one it reads just P.
            holder.tvTaskPointName.setText(mIsPickup ? mContext.getString(R.string.char_p_caps) + (getItemCount() > 1 ? String.valueOf((holder.getAdapterPosition() + 1)) : "") :
                    mContext.getString(R.string.char_d_caps) + (getItemCount() > 1 ? String.valueOf((holder.getAdapterPosition() + 1)) : ""));


            // The start time is parsed, then formatted with the date-time format and locale from
            // AppSettings.
            holder.tvTaskPointDateTime.setText(DateUtils.getInstance().formatDate(DateUtils.getInstance().parseDateTime(mContext, mTaskPointsList.get(pos).getStart_time())
                            , AppSettings.getDateTimeFormat(mContext), AppSettings.getLocale(mContext)));
        } else if (layoutType == TeamType.APPOINTMENT.code || layoutType == TeamType.FIELD_WORKFORCE.code) {
            // The label is hidden for these layouts, though its text is still set to the F or A
            // letter plus the same numbering.
            holder.tvTaskPointName.setVisibility(View.GONE);
            holder.tvTaskPointName.setText(layoutType == TeamType.FIELD_WORKFORCE.code ? mContext.getString(R.string.char_f_caps) + (getItemCount() > 1 ? String.valueOf((holder.getAdapterPosition() + 1)) : "") : mContext.getString(R.string.char_a_caps) + (getItemCount() > 1 ? String.valueOf((holder.getAdapterPosition() + 1)) : ""));
            // These layouts show a range from the point's start time to its end time, both
            // formatted the same way and joined by " - ".
            holder.tvTaskPointDateTime.setText(DateUtils.getInstance().formatDate(DateUtils.getInstance().parseDateTime(mContext, mTaskPointsList.get(pos).getStart_time())
                            , AppSettings.getDateTimeFormat(mContext), AppSettings.getLocale(mContext)) + " - "
                    + DateUtils.getInstance().formatDate(DateUtils.getInstance().parseDateTime(mContext, mTaskPointsList.get(pos).getEnd_time())
                            , AppSettings.getDateTimeFormat(mContext), AppSettings.getLocale(mContext)));
        }

        // The address is shown for every layout type.
        holder.tvTaskPointAdress.setText(mTaskPointsList.get(pos).getAddress());

        holder.ivDeleteTaskPoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String message = mContext.getString(R.string.sure_to_delete_add_task_point);
                // The dialog is built on mContext cast to CreateTaskActivity, so the adapter must
                // be hosted by that activity.
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder((CreateTaskActivity) mContext);
                builder.setMessage(message);
                builder.setCallback(new ConfirmDialogCallback() {

                    @Override
                    public void onConfirm() {
                        // After removing the point, notifyDataSetChanged rebinds every row, so
                        // labels such as P3 are renumbered and the listeners capture new indexes;
                        // the activity then refreshes its own task-point views.
                        mTaskPointsList.remove(pos);
                        notifyDataSetChanged();
                        if(mContext instanceof CreateTaskActivity)
                            ((CreateTaskActivity) mContext).updateTaskPointViews();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                builder.build().show();
            }
        });

        holder.rlTaskPointParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The point is passed as a JSON string rather than as an object.
                String obj = new Gson().toJson(mTaskPointsList.get(pos), AddTaskPointsModel.class);
                Intent i = new Intent(mContext, AddTaskPointActivity.class);
                i.putExtra("is_pickup_point", mIsPickup);
                i.putExtra("task_point_detail", obj);
                // Sends the index so the edited point can be matched to its row when the result
                // returns.
                i.putExtra("task_point_position", pos);
                i.putExtra("layout_type", layoutType);
                // Both the pickup and the delivery lists are read from the hosting
                // CreateTaskActivity and sent together, whichever list this adapter shows.
                i.putParcelableArrayListExtra("pickup_arraylist", ((CreateTaskActivity) mContext).getPickupTaskPoints());
                i.putParcelableArrayListExtra("deliver_arraylist", ((CreateTaskActivity) mContext).getDeliveryTaskPoints());
                i.putExtra("data",mApiData);
                Bundle bndlAnimation = new Bundle();
                // The Bundle is empty, so putExtras adds no extras here.
                i.putExtras(bndlAnimation);
                ((CreateTaskActivity) mContext).startActivityForResult(i, 304);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTaskPointsList.size();
    }

    public class TaskPointViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTaskPointName, tvTaskPointDateTime, tvTaskPointAdress;
        private ImageView ivDeleteTaskPoint;
        private RelativeLayout rlTaskPointParent;

        TaskPointViewHolder(View itemView) {
            super(itemView);

            rlTaskPointParent = itemView.findViewById(R.id.rlTaskPointParent);
            tvTaskPointName = itemView.findViewById(R.id.tvTaskPointName);
            tvTaskPointDateTime = itemView.findViewById(R.id.tvTaskPointDateTime);
            tvTaskPointAdress = itemView.findViewById(R.id.tvTaskPointAdress);
            ivDeleteTaskPoint = itemView.findViewById(R.id.ivDeleteTaskPoint);
        }
    }

    /**
     * Replaces the list, pickup flag, layout type and API data together, then redraws all rows;
     * the new list is kept by reference.
     */
    public void updateTaskPoints(List<AddTaskPointsModel> mTaskPointsList, boolean mIsPickup, int layoutType, String mApiData) {
        this.mTaskPointsList = mTaskPointsList;
        this.mIsPickup = mIsPickup;
        this.layoutType = layoutType;
        this.mApiData = mApiData;
        notifyDataSetChanged();
    }
}
