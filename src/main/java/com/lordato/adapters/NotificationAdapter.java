package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.NotificationsActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.ViewUtils;
import com.lordato.models.notification.Notification;
import com.wewe.manager.R;

import java.util.List;

/**
 * Lists notifications. Tapping a row opens that job's details.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private List<Notification> mData;

    private Activity mActivity;

    public NotificationAdapter(Activity activity, List<Notification> notifications) {
        this.mActivity = activity;
        this.mData = notifications;

    }

    /**
     * Returns total number of items in the adapter
     * @return items count in the adapter
     */
    public int getItemCount() {
        return this.mData.size();
    }

    /**
     * Used to bind view elements with data.
     * @param holder ViewHolder of this item
     * @param position Position of this item
     */
    public void onBindViewHolder(final NotificationViewHolder holder, int position) {
        // Each notification shows its text, with the creation date-time as the second line.
        Notification notification = this.mData.get(position);
        holder.tvUpdate.setText(notification.getNotificationText());
        holder.tvUpdateDescription.setText(notification.getCreationDatetime());
        ViewUtils.applyTextStyle(mActivity, 0, holder.tvUpdate);
        ViewUtils.applyTextStyle(mActivity, 3, holder.tvUpdateDescription);

    }

    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent
     * an item.
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parent.getContext();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View listItem= inflater.inflate(R.layout.notification_item, parent, false);
        return new NotificationViewHolder(listItem);
    }


    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvUpdate;
        private TextView tvUpdateDescription;
        private RelativeLayout rlNotificationItem;

        NotificationViewHolder(View view) {
            super(view);
            tvUpdate = view.findViewById(R.id.tvUpdate);
            tvUpdateDescription = view.findViewById(R.id.tvUpdateDescription);
            rlNotificationItem = view.findViewById(R.id.rlNotification);
            // The holder is its own listener and is attached once per created view. The row is
            // looked up at click time, not at bind time.
            rlNotificationItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or laid
            // out, and such taps are ignored. The job id is sent as a String.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            bundle.putString("job_id", String.valueOf(mData.get(position).getJobId()));
            bundle.putString("from", NotificationsActivity.class.getName());

            Intent navigationIntent = new Intent(mActivity, TaskDetailsActivity.class);
            navigationIntent.putExtras(bundle);

            // The host activity must handle request code 311 in onActivityResult.
            ActivityNavigator.navigateForResult(mActivity,TaskDetailsActivity.class,311,bundle);
        }
    }
}
