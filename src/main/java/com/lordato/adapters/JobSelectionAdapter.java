/*
 * Renders jobs as selectable RecyclerView rows, each showing the job id, a letter resource chosen
 * by job type, a check or uncheck icon and a separator. The checked row is tracked by index in
 * mSelectedPos, which is set at construction and through setSelectedPos. A tap forwards the row's
 * position and job to the listener, which decides what to do with the selection.
 */
package com.lordato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.listeners.OnJobItemClickListener;
import com.lordato.models.agentdetails.Job;
import com.wewe.manager.R;

import java.util.ArrayList;

public class JobSelectionAdapter extends RecyclerView.Adapter<JobSelectionAdapter.JobViewHolder> {

    /**
     * Index of the checked row; a value that matches no position, such as -1, leaves every row
     * showing the uncheck icon.
     */
    private int mSelectedPos;
    private Context mContext;
    private OnJobItemClickListener mListItemClickListener;
    private ArrayList<Job> mArrayItems;
    /**
     * When false, the icon view is hidden on every row, though its drawable is still set during
     * binding.
     */
    private boolean mIsSelectorRequired;

    public JobSelectionAdapter(Context context, OnJobItemClickListener listener, ArrayList<Job> arrayItems, boolean isSelectorRequired, int selectedPos) {
        this.mContext = context;
        this.mListItemClickListener = listener;
        this.mArrayItems = arrayItems;
        this.mIsSelectorRequired = isSelectorRequired;
        this.mSelectedPos = selectedPos;
    }

    @Override
    public int getItemCount() {
        return mArrayItems.size();
    }

    @Override
    public void onBindViewHolder(final JobViewHolder holder, final int position) {

        holder.ivSelected.setVisibility(mIsSelectorRequired ? View.VISIBLE : View.GONE);
        holder.tvItemName.setText(String.valueOf(mArrayItems.get(position).getJobId()));
        // The check drawable goes to the row whose position equals mSelectedPos, and the uncheck
        // drawable goes to all other rows.
        holder.ivSelected.setImageDrawable((mSelectedPos == position) ? ContextCompat.getDrawable
                (mContext, R.drawable.ic_icon_filter_check) : ContextCompat.getDrawable(mContext, R
                .drawable.ic_icon_filter_uncheck));
        // The separator is hidden only on the last row; for example, with 4 jobs, position 3 gets
        // GONE and positions 0 to 2 get VISIBLE.
        holder.vSeparator.setVisibility((position == mArrayItems.size() - 1) ? View.GONE : View.VISIBLE);
        // Types 0 to 3 select char_p_caps, char_d_caps, char_f_caps and char_a_caps; any other
        // type leaves tvItemNumber with whatever text a recycled row last held.
        switch (mArrayItems.get(position).getJobType()) {
            case 0:
                holder.tvItemNumber.setText(R.string.char_p_caps);
                break;
            case 1:
                holder.tvItemNumber.setText(R.string.char_d_caps);
                break;
            case 2:
                holder.tvItemNumber.setText(R.string.char_f_caps);
                break;
            case 3:
                holder.tvItemNumber.setText(R.string.char_a_caps);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, so the listener receives the index the
                // row had when it was last bound.
                mListItemClickListener.onItemClick(position, mArrayItems.get(position));
            }
        });
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the stored context and not attached to parent, which RecyclerView handles
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout
                .item_dialog_job_list_with_buttons, parent, false);

        return new JobViewHolder(view);
    }

    /**
     * Only stores the index and does not notify the adapter, so the icons change only after the
     * caller triggers a rebind.
     */
    public void setSelectedPos(int selectedPos) {
        mSelectedPos = selectedPos;
    }

    public class JobViewHolder extends RecyclerView.ViewHolder {

        private TextView tvItemName, tvItemNumber;
        private ImageView ivSelected;
        private View vSeparator;

        JobViewHolder(View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.dialog_list_button_tv_name);
            ivSelected = itemView.findViewById(R.id.dialog_list_button_iv_selected);
            tvItemNumber = itemView.findViewById(R.id.dialog_list_button_tv_number);
            vSeparator = itemView.findViewById(R.id.vSeparator);
        }
    }
}
