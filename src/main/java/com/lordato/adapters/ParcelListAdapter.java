/*
 * Lists parcels in a RecyclerView, each row showing the parcel's pickup and delivery addresses and
 * opening ParcelTaskActivity for a result when tapped. The constructor's context serves both for
 * inflation and, cast to Activity, for starting that screen; when it is a ParcelActivity its
 * selectedDate is sent with the parcel id. updateParcels refills the list held since construction
 * and redraws every row.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.ParcelActivity;
import com.lordato.activities.ParcelTaskActivity;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.models.parcel.Datum;
import com.wewe.manager.R;

import java.util.ArrayList;

public class ParcelListAdapter extends RecyclerView.Adapter<ParcelListAdapter.ParcelViewHolder> {
    private Context mContext;

    private Activity mActivity;
    private ArrayList<Datum> parcelList;

    public ParcelListAdapter(Context context, ArrayList<Datum> list) {
        mContext = context;
        // The cast makes an Activity context a precondition; any other Context throws
        // ClassCastException as soon as the adapter is built.
        mActivity = (Activity) context;
        parcelList = list;
    }

    @Override
    public int getItemCount() {
        // parcelList has no null check here, so it must be non-null whenever the RecyclerView asks
        // for a count.
        return parcelList.size();
    }

    @Override
    public void onBindViewHolder(ParcelViewHolder parcelViewHolder, int i) {
        // The position is read once per bind and the matching datum is captured by the click
        // listener, so a tap opens the parcel that was shown when the row was last bound.
        int adapterPosition = parcelViewHolder.getAdapterPosition();
        Datum datum = parcelList.get(adapterPosition);

        parcelViewHolder.rlTaskPointParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens on this tap when AppUtils.isMultiClickAllowed() returns false.
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The date goes into the bundle only when the host is a ParcelActivity; from any
                // other host the bundle carries just the parcel id.
                if (mContext instanceof ParcelActivity) {
                    bundle.putSerializable("date", ((ParcelActivity) mContext).selectedDate);
                }
                // The id is sent as text, for example a parcel id of 42 becomes "42".
                bundle.putString("parcel_id", String.valueOf(datum.getParcelId()));
                Intent intent = new Intent(mContext, ParcelTaskActivity.class);
                intent.putExtras(bundle);
                // The launch goes through ActivityNavigator with mActivity, the ParcelTaskActivity
                // class, request code 311 and the bundle built above.
                ActivityNavigator.startActivityForResult(mActivity, ParcelTaskActivity.class, 311, bundle);
            }
        });
        // These are the View visibility constants: 4 is INVISIBLE and keeps the status view's
        // space, 0 is VISIBLE, 8 is GONE and removes the bottom point from the layout.
        parcelViewHolder.tvTaskStatus.setVisibility(4);
        // Every row labels its first point with the char_p_caps string, whatever the parcel.
        parcelViewHolder.tvTaskType1.setText(R.string.char_p_caps);
        parcelViewHolder.tvTaskType2.setVisibility(0);
        parcelViewHolder.ivBottomPoint.setVisibility(8);

        // Each address line is GONE when null or empty and shown with its text otherwise; both
        // branches set visibility because a recycled holder may still carry another parcel's
        // state.
        if (AppUtils.isNullOrEmpty(datum.getJobPickupAddress())) {
            parcelViewHolder.tvTaskAddress1.setVisibility(8);
        } else {
            parcelViewHolder.tvTaskAddress1.setVisibility(0);
            parcelViewHolder.tvTaskAddress1.setText(datum.getJobPickupAddress());
        }

        if (AppUtils.isNullOrEmpty(datum.getJobDeliveryAddress())) {
            parcelViewHolder.tvTaskAddress2.setVisibility(8);
        } else {
            parcelViewHolder.tvTaskAddress2.setVisibility(0);
            parcelViewHolder.tvTaskAddress2.setText(datum.getJobDeliveryAddress());
        }
    }

    @Override
    public ParcelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ParcelViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_parcel_list, viewGroup, false));
    }

    public void updateParcels(ArrayList<Datum> list) {
        // The list object received in the constructor is cleared and refilled rather than swapped,
        // so any other code holding that same list sees the new contents too.
        parcelList.clear();
        parcelList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up every view of adapter_parcel_list once per holder, so binding does not repeat
     * findViewById.
     */
    public final class ParcelViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView ivAgentImage;
        private AppCompatImageView ivAgentStatus;
        private AppCompatTextView tvAgentName;
        private AppCompatTextView tvTaskType1;
        private AppCompatTextView tvTaskType2;
        private AppCompatTextView tvTaskTime1;
        private AppCompatTextView tvTaskTime2;
        private AppCompatTextView tvTaskStatus;
        private AppCompatTextView tvTaskAddress1;
        private AppCompatTextView tvTaskAddress2;
        private AppCompatTextView tvTaskStatus1;
        private AppCompatTextView tvTaskStatus2;
        private AppCompatTextView tvTaskNumber;
        private RelativeLayout rlAssignAgent;
        private AppCompatTextView tvTaskName1;
        private AppCompatTextView tvTaskName2;
        private AppCompatImageView ivBottomPoint;
        private RelativeLayout rlTaskPointParent;
        private RelativeLayout rlDivider;
        private AppCompatTextView tvTaskDescription1;
        private AppCompatTextView tvTaskDescription2;
        private AppCompatCheckBox consignmentCB;
        private View viewForCB;

        private ParcelViewHolder(View view) {
            super(view);
            ivAgentImage = view.findViewById(R.id.single_task_iv_agent_assign);
            ivAgentStatus = view.findViewById(R.id.single_task_iv_agent_status);
            tvAgentName = view.findViewById(R.id.single_task_tv_agent_name);
            tvTaskType1 = view.findViewById(R.id.single_task_tv_task_type_1);
            tvTaskType2 = view.findViewById(R.id.single_task_tv_task_type_2);
            tvTaskTime1 = view.findViewById(R.id.single_task_tv_task_time_1);
            tvTaskTime2 = view.findViewById(R.id.single_task_tv_task_time_2);
            tvTaskStatus = view.findViewById(R.id.task_details_tv_status);
            tvTaskAddress1 = view.findViewById(R.id.single_task_tv_task_address_1);
            tvTaskAddress2 = view.findViewById(R.id.single_task_tv_task_address_2);
            tvTaskStatus1 = view.findViewById(R.id.single_task_tv_task_status_1);
            tvTaskStatus2 = view.findViewById(R.id.single_task_tv_task_status_2);
            tvTaskNumber = view.findViewById(R.id.task_details_tv_task_number);
            rlAssignAgent = view.findViewById(R.id.single_task_rl_assign_agent);
            tvTaskName1 = view.findViewById(R.id.single_task_tv_task_name_1);
            tvTaskName2 = view.findViewById(R.id.single_task_tv_task_name_2);
            ivBottomPoint = view.findViewById(R.id.ivBottomPoint);
            rlDivider = view.findViewById(R.id.rlDivider);
            rlTaskPointParent = view.findViewById(R.id.rlTaskPointParent);
            tvTaskDescription1 = view.findViewById(R.id.single_task_tv_task_description_1);
            tvTaskDescription2 = view.findViewById(R.id.single_task_tv_task_description_2);
            consignmentCB = view.findViewById(R.id.consignmentCB);
            viewForCB = view.findViewById(R.id.viewForCB);

            // The assign-agent area gets a listener with an empty body, so it becomes clickable
            // and takes taps on itself but runs nothing.
            rlAssignAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
