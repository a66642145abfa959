/*
 * Drives a single-type selection list for teams, tags, fleets or merchants. The int given to a
 * constructor picks which of the four lists getItemCount reads, is returned as every row's view
 * type, and so decides which holder onCreateViewHolder builds. Each holder's click handler changes
 * the selected flag (1 or 0) on the model objects in place and then reports to the
 * ItemSelectionListener, while onBindViewHolder only reads those flags to show or hide the check
 * view. Teams and merchants are single choice, tags are multi choice, and fleets are single or
 * multi choice depending on the isCreate constructor flag.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lordato.databinding.FleetSelectionBinding;
import com.lordato.databinding.SingleTextviewBinding;
import com.lordato.listeners.ItemSelectionListener;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.fleetdetailmanager.Fleet;
import com.lordato.models.fleetdetailmanager.Tags;
import com.lordato.models.fleetdetailmanager.Team;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

import java.util.ArrayList;

public class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Picks the list and row layout: 0 teams, 1 tags, 2 fleets, 3 merchants, and any other value
     * gives zero rows. It must match the list the chosen constructor fills, because the other
     * three stay empty; for example, passing a Tags list with type 0 shows nothing.
     */
    private int adapterType;
    private ItemSelectionListener itemSelecter;
    /**
     * Only the list handed to a constructor or setter holds data; the rest keep these empty
     * defaults so size and get calls on them work before any setter runs.
     */
    private ArrayList<Team> mTeamArrayList = new ArrayList<>();
    private ArrayList<Tags> mTagsArrayList = new ArrayList<>();
    private ArrayList<Fleet> mFleetArrayList = new ArrayList<>();
    private ArrayList<Merchant> mMerchantArrayList = new ArrayList<>();
    /**
     * True makes a fleet tap toggle that fleet alone (multi choice); false also clears every other
     * fleet. Only the fleet constructor sets it.
     */
    private boolean isCreateTask=false;
    /**
     * The four constructors differ only in argument order and list element type, so Java overload
     * resolution on those types decides which list is stored.
     */
    public SelectionAdapter(Activity act, int adaptertype, ArrayList<Team> data, ItemSelectionListener itemSelecter) {
        activity = act;
        adapterType = adaptertype;
        this.itemSelecter = itemSelecter;
        mTeamArrayList = data;
    }

    public SelectionAdapter(int adaptertype, Activity act, ItemSelectionListener itemSelecter, ArrayList<Tags> data) {
        activity = act;
        adapterType = adaptertype;
        this.itemSelecter = itemSelecter;
        mTagsArrayList = data;
    }

    public SelectionAdapter(Activity act, int adaptertype, ItemSelectionListener itemSelecter, ArrayList<Fleet> data,boolean isCreate) {
        activity = act;
        adapterType = adaptertype;
        this.itemSelecter = itemSelecter;
        mFleetArrayList = data;
        isCreateTask=isCreate;
    }
    public SelectionAdapter(Activity act, int adaptertype, ItemSelectionListener itemSelecter, ArrayList<Merchant> data) {
        activity = act;
        adapterType = adaptertype;
        this.itemSelecter = itemSelecter;
        mMerchantArrayList = data;
    }

    @Override
    public int getItemCount() {
        switch (adapterType) {
            case 0: // teams
                return mTeamArrayList.size();
            case 1: // tags
                return mTagsArrayList.size();
            case 2: // fleets
                return mFleetArrayList.size();
            case 3: // merchants
                return mMerchantArrayList.size();
            default:
                return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row in one adapter has the same view type, so a recycled holder is always of the
        // class the current list needs.
        return adapterType;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's class, not adapterType, chooses the branch; each branch reads its own list
        // at the bound position and shows ivSelected only when the flag equals 1.
        if (holder instanceof SelectionAdapter.TeamViewHolder) {
            SelectionAdapter.TeamViewHolder teamHolder = (SelectionAdapter.TeamViewHolder) holder;
            teamHolder.singleTextviewBinding.tvName.setText(mTeamArrayList.get(position).getTeamName());
            teamHolder.singleTextviewBinding.ivSelected.setVisibility(mTeamArrayList.get(position).getIsTeamSelected() == 1 ? View.VISIBLE : View.GONE);

        } else if (holder instanceof SelectionAdapter.TagViewHolder) {
            SelectionAdapter.TagViewHolder holder1 = (SelectionAdapter.TagViewHolder) holder;
            holder1.singleTextviewBinding.tvName.setText(mTagsArrayList.get(position).getTagName());
            holder1.singleTextviewBinding.ivSelected.setVisibility(mTagsArrayList.get(position).getIsTagsSelected() == 1 ? View.VISIBLE : View.GONE);

        } else if(holder instanceof MerchantViewHolder) {
            MerchantViewHolder merchantViewHolder = (MerchantViewHolder) holder;
            merchantViewHolder.singleTextviewBinding.tvName.setText(mMerchantArrayList.get(position).getUsername());
            merchantViewHolder.singleTextviewBinding.ivSelected.setVisibility(mMerchantArrayList.get(position).getIsMerchantSelected() == 1 ? View.VISIBLE : View.GONE);
        }
        else if(holder instanceof FleetViewHolder){
            FleetViewHolder tagHolder = (FleetViewHolder) holder;
            tagHolder.fleetSelectionBinding.tvFleetName.setText(mFleetArrayList.get(position).getUsername());
            tagHolder.fleetSelectionBinding.ivSelected.setVisibility(mFleetArrayList.get(position).getIsFleetSelected() == 1 ? View.VISIBLE : View.GONE);

            // The bitmap is circle-cropped by Glide and then wrapped again in a circular
            // RoundedBitmapDrawable in setResource before it is placed in the image view.
            RequestOptions optionsPro = new RequestOptions().circleCrop();

            tagHolder.fleetSelectionBinding.tvDistance.setText(mFleetArrayList.get(position).getDistanceWithUnits());
            final RequestBuilder<Bitmap> thumbnailRequest1 = Glide.with(activity)
                    .asBitmap()
                    .apply(optionsPro);
            thumbnailRequest1.load(mFleetArrayList.get(position).getFleetThumbImage());
            thumbnailRequest1.into(new BitmapImageViewTarget(tagHolder.fleetSelectionBinding.ivFleetImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    tagHolder.fleetSelectionBinding.ivFleetImage.setImageDrawable(circularBitmapDrawable);
                }
            });

            // For a fleet id of -1 the status views are hidden and the generic profile icon is
            // requested for the same image view, after the thumbnail request above.
            if (mFleetArrayList.get(position).getFleetId() != -1) {
                // Background and label both come from TextFormatter for the same status value;
                // visibility is set explicitly because a recycled holder may still have the views
                // hidden from a -1 row.
                tagHolder.fleetSelectionBinding.viewStatus.setBackgroundResource(TextFormatter.getStatusBackground(mFleetArrayList.get(position).getStatus()));
                tagHolder.fleetSelectionBinding.viewStatus.setVisibility(View.VISIBLE);
                tagHolder.fleetSelectionBinding.tvStatus.setVisibility(View.VISIBLE);
                tagHolder.fleetSelectionBinding.tvStatus.setText(TextFormatter.getStatusText(activity, mFleetArrayList.get(position).getStatus()));
            } else {
                tagHolder.fleetSelectionBinding.viewStatus.setVisibility(View.GONE);
                tagHolder.fleetSelectionBinding.tvStatus.setVisibility(View.GONE);

                RequestOptions optionsPro1 = new RequestOptions().circleCrop();

                Glide.with(activity)
                        .asBitmap()
                        .apply(optionsPro1)
                        .load(R.drawable.icon_profile)
                        .into(new BitmapImageViewTarget(tagHolder.fleetSelectionBinding.ivFleetImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        tagHolder.fleetSelectionBinding.ivFleetImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0: // teams
                return new SelectionAdapter.TeamViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_single_textview, viewGroup, false));
            case 1: // tags
                return new SelectionAdapter.TagViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_single_textview, viewGroup, false));
            case 2: // fleets
                return new SelectionAdapter.FleetViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_fleet_selection, viewGroup, false));
            case 3: // merchants
                return new SelectionAdapter.MerchantViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_single_textview, viewGroup, false));
        }
        // Fallback for a view type outside 0 to 3; getItemCount returns 0 for such a type, so
        // normally no row asks for it.
        return new SelectionAdapter.TeamViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_single_textview, viewGroup, false));
    }

    /**
     * Appends and announces only the new last index: a list of 3 grows to 4 and position 3 is
     * reported inserted. It changes the fleet list whatever adapterType is.
     */
    public void addFleet(Fleet fleet) {
        mFleetArrayList.add(fleet);
        notifyItemInserted(mFleetArrayList.size() - 1);

    }

    /**
     * Returns the adapter's own list object, the same one whose flags the click handlers change
     * and the listener receives.
     */
    public ArrayList<Fleet> getFleets(){
        return mFleetArrayList;
    }

    /**
     * Stores the given list by reference with no copy and redraws all rows; the other setters
     * below follow the same rule for their lists.
     */
    public void setFleets(ArrayList<Fleet> mFleetArrayList) {
        this.mFleetArrayList = mFleetArrayList;
        notifyDataSetChanged();
    }

    public void setMerchants(ArrayList<Merchant> mMerchantsArrayList) {
        this.mMerchantArrayList = mMerchantsArrayList;
        notifyDataSetChanged();
    }

    public void setTags(ArrayList<Tags> mTagsArrayList) {
        this.mTagsArrayList = mTagsArrayList;
        notifyDataSetChanged();
    }

    public void setTeams(ArrayList<Team> mTeamsArrayList) {
        this.mTeamArrayList = mTeamsArrayList;
        notifyDataSetChanged();
    }

    /**
     * Single-choice team row. isSelected holds the state passed to the listener and belongs to
     * this holder, so it only means something right after a tap.
     */
    class TeamViewHolder extends RecyclerView.ViewHolder {
        private boolean isSelected = false;
        private SingleTextviewBinding singleTextviewBinding;

        TeamViewHolder(View view) {
            super(view);
            singleTextviewBinding = SingleTextviewBinding.bind(view);
            singleTextviewBinding.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set when the tap must be ignored: the tapped team is already selected and
                    // the stored user data reports isDispatcher other than 0, so it cannot be
                    // deselected.
                    boolean flag = false;
                    // One pass clears every other team and toggles the tapped one. With flags
                    // [0,1,0], tapping index 0 gives [1,0,0] and reports true; tapping index 1
                    // with isDispatcher 0 gives [0,0,0] and reports false; with isDispatcher not 0
                    // index 1 stays 1 and no callback or redraw happens.
                    for (int i = 0; i < mTeamArrayList.size(); i++) {
                        if (getAdapterPosition() == i) {
                            if (mTeamArrayList.get(getAdapterPosition()).getIsTeamSelected() == 1) {
                                if (AppSettings.getUserData(activity).getData().getIsDispatcher() == 0) {
                                    isSelected = false;
                                    mTeamArrayList.get(getAdapterPosition()).setIsTeamSelected(0);
                                } else
                                    flag = true;
                            } else {
                                isSelected = true;
                                mTeamArrayList.get(getAdapterPosition()).setIsTeamSelected(1);
                            }
                        } else {
                            mTeamArrayList.get(i).setIsTeamSelected(0);
                        }
                    }
                    // The listener is called before the redraw and can already read the updated
                    // flags in mTeamArrayList.
                    if (!flag) {
                        itemSelecter.onItemSelected(adapterType, getAdapterPosition(), isSelected);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private boolean isSelected = false;
        private SingleTextviewBinding singleTextviewBinding;

        TagViewHolder(View view) {
            super(view);
            singleTextviewBinding = SingleTextviewBinding.bind(view);
            singleTextviewBinding.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Multi-choice: each tap flips only the tapped tag. The listener runs after
                    // the flip and receives the tag's new selected state.
                    mTagsArrayList.get(getAdapterPosition()).setIsTagsSelected(mTagsArrayList.get(getAdapterPosition()).getIsTagsSelected() == 1 ? 0 : 1);
                    // Read back after the flip so the listener gets the stored value.
                    isSelected = mTagsArrayList.get(getAdapterPosition()).getIsTagsSelected() == 1;
                    itemSelecter.onItemSelected(adapterType, getAdapterPosition(), isSelected);
                    notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Same single-choice rule as teams, applied to merchants, including the isDispatcher check
     * that keeps an already selected merchant selected.
     */
    class MerchantViewHolder extends RecyclerView.ViewHolder {
        private SingleTextviewBinding singleTextviewBinding;
        private boolean isSelected = false;
        MerchantViewHolder(View view) {
            super(view);
            singleTextviewBinding = SingleTextviewBinding.bind(view);
            singleTextviewBinding.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag = false;
                    for (int i = 0; i < mMerchantArrayList.size(); i++) {
                        if (getAdapterPosition() == i) {
                            if (mMerchantArrayList.get(getAdapterPosition()).getIsMerchantSelected() == 1) {
                                if (AppSettings.getUserData(activity).getData().getIsDispatcher() == 0) {
                                    isSelected=false;
                                    mMerchantArrayList.get(getAdapterPosition()).setIsMerchantSelected(0);
                                } else
                                    flag = true;
                            } else {
                                isSelected=true;
                                mMerchantArrayList.get(getAdapterPosition()).setIsMerchantSelected(1);
                            }
                        } else {
                            mMerchantArrayList.get(i).setIsMerchantSelected(0);
                        }
                    }
                    if (!flag) {
                        itemSelecter.onItemSelected(adapterType, getAdapterPosition(), isSelected);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Fleet row; unlike the other holders it reports the whole fleet list through
     * onSelectionChanged instead of one position and state.
     */
    class FleetViewHolder extends RecyclerView.ViewHolder {
        private FleetSelectionBinding fleetSelectionBinding;

        FleetViewHolder(View view) {
            super(view);

            fleetSelectionBinding = FleetSelectionBinding.bind(view);
            fleetSelectionBinding.layoutFleet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With flags [1,0,0] and a tap on index 1: in create-task mode only index 1
                    // flips, giving [1,1,0]; otherwise the others are cleared, giving [0,1,0].
                    // Tapping a selected fleet turns it off in both modes.
                    int position = getAdapterPosition();
                    if (isCreateTask) {
                        for (int i = 0; i < mFleetArrayList.size(); i++) {
                            if (position == i)
                                mFleetArrayList.get(i).setIsFleetSelected(mFleetArrayList.get(i).getIsFleetSelected() == 1 ? 0 : 1);

                        }
                    }
                    else {
                        for (int i = 0; i < mFleetArrayList.size(); i++) {
                            if (position == i)
                                mFleetArrayList.get(i).setIsFleetSelected(mFleetArrayList.get(i).getIsFleetSelected() == 1 ? 0 : 1);
                            else
                                mFleetArrayList.get(i).setIsFleetSelected(0);
                        }
                    }
                    // The listener receives the live list object, so it sees the changed flags
                    // directly.
                    itemSelecter.onSelectionChanged(mFleetArrayList);
                }
            });
        }
    }


}
