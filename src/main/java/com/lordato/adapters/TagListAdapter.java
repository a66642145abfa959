/*
 * Shows TagModel entries as a checklist and toggles each entry's selected flag in place when its
 * checkbox is clicked, so getTags hands back the same list with the user's choices applied.
 * Selected tags use black text and the rest black_50; the constructor's Activity supplies the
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
import com.lordato.models.TagModel;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder> {
    private Context mContext;

    /**
     * The empty list is replaced in the constructor, so this field ends up as exactly the caller's
     * list, which may be null.
     */
    private List<TagModel> mTagsArrayList = new ArrayList<>();
    private Activity mActivity;

    public class TagViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbTag;

        TagViewHolder(View view) {
            super(view);
            this.cbTag = view.findViewById(R.id.cbTag);
        }
    }

    public TagListAdapter(Activity activity,List<TagModel> list) {
        mTagsArrayList = list;
        mActivity = activity;
    }

    @Override
    public int getItemCount() {
        List<TagModel> list = mTagsArrayList;
        // A null list counts as empty, giving zero rows.
        return list == null ? 0 : list.size();
    }

    public List<TagModel> getTags() {
        // Returns the list itself, not a copy, so its selected flags keep following later clicks.
        return mTagsArrayList;
    }

    @Override
    public void onBindViewHolder(TagViewHolder filterViewHolder, int i) {
        // The position captured here is used by the click listener and renewed on each click,
        // since every click ends in notifyDataSetChanged and a rebind.
        final int adapterPosition = filterViewHolder.getAdapterPosition();
        ViewUtils.applyFont(mContext,3, filterViewHolder.cbTag);
        if (mTagsArrayList.get(adapterPosition).isSelected()) {
            filterViewHolder.cbTag.setChecked(true);
            filterViewHolder.cbTag.setTextColor(AppUtils.getColor(mActivity, R.color.black));
        } else {
            filterViewHolder.cbTag.setChecked(false);
            filterViewHolder.cbTag.setTextColor(AppUtils.getColor(mActivity, R.color.black_50));
        }
        filterViewHolder.cbTag.setText(mTagsArrayList.get(adapterPosition).getTag());
        // A click flips the model's flag and recolours the text at once; the full rebind that
        // follows restores every row's check state and colour from the models.
        filterViewHolder.cbTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTagsArrayList.get(adapterPosition).isSelected()) {
                    mTagsArrayList.get(adapterPosition).setSelected(false);
                    filterViewHolder.cbTag.setTextColor(AppUtils.getColor(mActivity, R.color.black_50));
                } else {
                    mTagsArrayList.get(adapterPosition).setSelected(true);
                    filterViewHolder.cbTag.setTextColor(AppUtils.getColor(mActivity, R.color.black));
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // mContext comes from the parent here and is used for the font at bind time, which always
        // follows creation of the holder.
        mContext = viewGroup.getContext();
        return new TagViewHolder(((LayoutInflater) this.mActivity.getSystemService("layout_inflater")).inflate(R.layout.item_tags_checklist, viewGroup, false));
    }
}
