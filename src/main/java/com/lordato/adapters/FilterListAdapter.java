/*
 * Shows FilterModel entries as checkboxes and toggles each entry's selected flag in place, so
 * after interaction the caller's own list holds the chosen filters. Selected entries use black
 * text and unselected ones black_50. The Activity given to the constructor supplies both the
 * colours and the layout inflater.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.helpers.AppUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.models.FilterModel;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {
    /**
     * Set from the parent in onCreateViewHolder, which RecyclerView runs before binding a new
     * holder, so it is already set when onBindViewHolder uses it for the font.
     */
    private Context mContext;

    private List<FilterModel> mFilterArrayList = new ArrayList<>();
    private Activity mActivity;

    public final class FilterViewHolder extends RecyclerView.ViewHolder {
        private View itemViewRef;
        private CheckBox cbFilter;

        private FilterViewHolder(View view) {
            super(view);
            itemViewRef = view;
            cbFilter = view.findViewById(R.id.cbFilter);
        }
    }

    public FilterListAdapter(Activity activity,List<FilterModel> list) {
        mFilterArrayList = list;
        mActivity = activity;
    }

    @Override
    public int getItemCount() {
        List<FilterModel> list = mFilterArrayList;
        // A null list counts as empty, giving zero rows instead of failing on size().
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder filterViewHolder, int i) {
        // The position is read once at bind time and captured by the click listener; each click
        // ends in notifyDataSetChanged, which rebinds the rows and so renews the captured value.
        final int adapterPosition = filterViewHolder.getAdapterPosition();
        ViewUtils.applyFont(mContext,3, filterViewHolder.cbFilter);
        if (mFilterArrayList.get(adapterPosition).isSelected()) {
            filterViewHolder.cbFilter.setChecked(true);
            filterViewHolder.cbFilter.setTextColor(AppUtils.getColor(mActivity, R.color.black));
        } else {
            filterViewHolder.cbFilter.setChecked(false);
            filterViewHolder.cbFilter.setTextColor(AppUtils.getColor(mActivity, R.color.black_50));
        }
        filterViewHolder.cbFilter.setText(mFilterArrayList.get(adapterPosition).getFilterString());
        // A click flips the model's flag and recolours the text at once; the checkbox flips its
        // own check state by default, and the full rebind then re-applies both from the model.
        filterViewHolder.cbFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFilterArrayList.get(adapterPosition).isSelected()) {
                    mFilterArrayList.get(adapterPosition).setSelected(false);
                    filterViewHolder.cbFilter.setTextColor(AppUtils.getColor(mActivity, R.color.black_50));
                } else {
                    mFilterArrayList.get(adapterPosition).setSelected(true);
                    filterViewHolder.cbFilter.setTextColor(AppUtils.getColor(mActivity, R.color.black));
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        mContext = viewGroup.getContext();
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; the row is inflated
        // unattached because RecyclerView adds it.
        return new FilterViewHolder(((LayoutInflater) mActivity.getSystemService("layout_inflater")).inflate(R.layout.item_filters, viewGroup, false));
    }
}
