/*
 * Shows a filterable list of customers in a RecyclerView and routes a tapped row to one of two
 * activities. The constructor takes the initial list, and setFilterList swaps in a new list and
 * rebinds every row. Each bound row shows the customer's name and number and passes that customer
 * to onCustomerSelected: the add-task activity receives it when it is non-null, otherwise the
 * edit-task activity does.
 */
package com.lordato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.EditTaskActivity;
import com.lordato.models.CustomerDetails;
import com.wewe.manager.R;

import java.util.ArrayList;

public class CustomerSearchAdapter extends RecyclerView.Adapter<CustomerSearchAdapter.CustomerViewHolder> {


    /**
     * The empty list set here is always replaced by the constructor argument, which may be null.
     */
    private ArrayList<CustomerDetails> mFilterArrayList = new ArrayList<>();
    private Context mContext;
    private AddTaskPointActivity mAddTaskPointActivity;
    private EditTaskActivity mEditTaskActivity;

    public CustomerSearchAdapter(Context context, ArrayList<CustomerDetails> filterArrayList, AddTaskPointActivity addTaskPointActivity, EditTaskActivity editTaskActivity) {
        mContext = context;
        mFilterArrayList = filterArrayList;
        mAddTaskPointActivity = addTaskPointActivity;
        mEditTaskActivity = editTaskActivity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound when it is null.
        return (null == mFilterArrayList ? 0 : mFilterArrayList.size());
    }

    @Override
    public void onBindViewHolder(final CustomerViewHolder holder, int position) {
        // The row text uses holder.getAdapterPosition(), while the click handler below uses the
        // position parameter captured at bind time, and reads mFilterArrayList when the tap
        // happens.
        final int pos = holder.getAdapterPosition();
        holder.tvName.setText(mFilterArrayList.get(pos).getName());
        holder.tvMobile.setText(mFilterArrayList.get(pos).getNumber());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-task activity takes priority, and the edit-task activity is used only
                // when it is null; if both are null, a tap throws NullPointerException.
                if (mAddTaskPointActivity != null)
                    mAddTaskPointActivity.onCustomerSelected(mFilterArrayList.get(position));
                else mEditTaskActivity.onCustomerSelected(mFilterArrayList.get(position));
            }
        });
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the stored context, and the row is not attached to parent
        // because RecyclerView adds it itself.
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.item_client_name_spinner, parent,
                false);
        return new CustomerViewHolder(v);
    }

    /*VIEW HOLDER*/
    public final class CustomerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvMobile;

        private CustomerViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_tv_customer_name);
            tvMobile = itemView.findViewById(R.id.item_tv_customer_number);
        }
    }

    /**
     * The list reference is swapped, not copied, and notifyDataSetChanged rebinds every visible
     * row.
     */
    public void setFilterList(ArrayList<CustomerDetails> newList) {
        mFilterArrayList = newList;
        notifyDataSetChanged();
    }
}
