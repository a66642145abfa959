/*
 * Shows the agents of one status tab as rows with name, last-update text, status icon, a round
 * thumbnail, an unread-chat badge and an optional chat button. The constructor fixes the tab's
 * status code, merchant and selected date. bindAgent fills each row from the shared list. The view
 * holder sends taps on the name, image, chat and call views to the details screen, the chat SDK or
 * the phone dialer. Each tap handler looks up the row's agent again at tap time and logs an
 * analytics event chosen by the status code.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lordato.BaseApplication;
import com.lordato.activities.AgentDetailsActivity;
import com.lordato.activities.AllAgentsActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.models.Available;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.agentdetails.AgentDetails;
import com.lordato.models.agentdetails.Data;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.TextFormatter;
import com.lordato.utility.plugin.Logger;
import com.wewe.manager.R;

import java.util.ArrayList;

import app.resources2.ChatSdk;

public class AgentListAdapter extends RecyclerView.Adapter<AgentListAdapter.AgentViewHolder> {


    /**
     * Used for inflation, Glide, settings and starting screens; the details and call paths cast it
     * to Activity, and the chat path casts it to HomeActivity or AllAgentsActivity.
     */
    private Context mContext;
    /**
     * One status code for the whole list: 0, 1 and 2 select the online, busy and offline analytics
     * labels in the click handlers, and the same code chooses the status icon for every row.
     */
    private int agentStatus;
    /**
     * Held by reference, so updateAgents clears and refills the caller's own list rather than a
     * copy.
     */
    private ArrayList<Available> agentList;
    /**
     * Passed on to the details screen; a non-null merchant with a nonzero user id also sets the
     * flag that disables task editing there.
     */
    private Merchant merchant;
    /**
     * Read once from saved settings when the adapter is built, so later changes to the saved user
     * data are not seen by this adapter.
     */
    private UserData mUserData;
    private String selectedDate;

    public AgentListAdapter(Context mContext, ArrayList<Available> agentList, int status, Merchant merchant, String selectedDate) {
        this.mContext = mContext;
        this.agentStatus = status;
        this.agentList = agentList;
        this.merchant = merchant;
        this.mUserData = AppSettings.getUserData(mContext);
        this.selectedDate = selectedDate;
    }


    @Override
    public int getItemCount() {
        return agentList.size();
    }

    @Override
    public void onBindViewHolder(AgentViewHolder viewHolder, int position) {
        bindAgent(viewHolder, agentList.get(position));
    }

    @Override
    public AgentViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_agent_list, viewGroup, false);
        return new AgentViewHolder(itemView);
    }

    /**
     * Sets every view a recycled holder could carry over (badge, chat button, image) in both
     * branches, so no row shows an earlier row's state.
     */
    private void bindAgent(AgentViewHolder holder, Available agent) {
        String chatCount = AppSettings.getDriverChatCount(mContext, agent.getFleetId());
        holder.tvAgentName.setText(agent.getFleetName());
        holder.tvLocationAndUpdate.setText(agent.getLastUpdatedLocationTime());
        // The chat button appears only when user data exists, its chat flag is on and the agent
        // has a non-empty chat URL; otherwise it is GONE and takes no space.
        holder.rlAgentChat.setVisibility(mUserData != null && mUserData.getData().isHippoChatEnabled() && !agent.isChatUrlEmpty() ? View.VISIBLE : View.GONE);
        Logger.log("chat_count", "Chat Count :: " + agent.getFleetId() + " :: " + chatCount);
        // Only an empty stored count hides the badge; any other text, such as "3", is shown as it
        // is.
        if (chatCount.isEmpty()) {
            holder.tvNotificationsCount.setVisibility(View.GONE);
        } else {
            holder.tvNotificationsCount.setVisibility(View.VISIBLE);
            holder.tvNotificationsCount.setText(chatCount);
        }
        // All rows get the same icon, because it depends on the adapter's status rather than on
        // the agent.
        holder.ivStatus.setBackgroundResource(TextFormatter.getStatusDrawable(agentStatus));
        // Rows with a null or empty thumbnail URL show the placeholder.
        if (agent.getFleetThumbImage() != null && !agent.getFleetThumbImage().isEmpty()) {
            // The placeholder covers both the loading time and a failed download, and centerCrop
            // fills the view before the bitmap is made round.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_agent_placeholder)
                    .error(R.drawable.ic_agent_placeholder)
                    .centerCrop();
            RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap()
                    .apply(options);
            builder.load(agent.getFleetThumbImage());

            // Overrides setResource to wrap Glide's bitmap in a circular RoundedBitmapDrawable,
            // giving round avatars without reshaping the ImageView.
            builder.into(new BitmapImageViewTarget(holder.ivAgent) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable bitmapDrawable =
                            RoundedBitmapDrawableFactory.create(mContext.getResources(),
                                    resource);
                    bitmapDrawable.setCircular(true);
                    holder.ivAgent.setImageDrawable(bitmapDrawable);
                }
            });
        } else {
            // Cancels any load still pending for this recycled ImageView, so an image meant for an
            // earlier row cannot arrive later and replace the placeholder.
            Glide.with(mContext).clear(holder.ivAgent);
            holder.ivAgent.setImageResource(R.drawable.ic_agent_placeholder);
        }
    }

    /**
     * Holds one row's views and handles its taps; onClick picks the action by the clicked view's
     * id.
     */
    public class AgentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivAgent;
        private RelativeLayout rlAgentImage;
        private ImageView ivStatus;
        private TextView tvAgentName;
        private LinearLayout llAgentDetails;
        private TextView tvLocationAndUpdate;
        private RelativeLayout rlAgentChat;
        private TextView tvNotificationsCount;
        private RelativeLayout rlPhoneCall;

        /**
         * Looks the views up once per inflated row; the four tappable areas share this holder as
         * listener, while the arrow layout is only shown or hidden by a feature check.
         */
        AgentViewHolder(View itemView) {
            super(itemView);
            ivAgent = itemView.findViewById(R.id.agent_item_iv_image);
            ivStatus = itemView.findViewById(R.id.agent_item_iv_status);
            llAgentDetails = itemView.findViewById(R.id.agent_item_ll_name);
            tvAgentName = itemView.findViewById(R.id.agent_item_tv_name);
            rlAgentImage = itemView.findViewById(R.id.agent_item_rl_image);
            tvLocationAndUpdate = itemView.findViewById(R.id.agent_item_tv_updated_when);
            rlAgentChat = itemView.findViewById(R.id.rlAgentChat);
            tvNotificationsCount = itemView.findViewById(R.id.tvNotificationsCount);
            rlPhoneCall = itemView.findViewById(R.id.agent_item_rl_call);
            RelativeLayout arrowLayout = itemView.findViewById(R.id.agent_item_rl_arrow);
            AppUtils.setAllOnClickListeners(this, rlAgentImage, llAgentDetails, rlAgentChat, rlPhoneCall);
            arrowLayout.setVisibility(AppUtils.isFeatureEnabled() ? View.VISIBLE : View.GONE);

        }

        /**
         * The row position is read at tap time, not bind time, so it follows rows that moved since
         * binding.
         */
        private void openAgentDetails() {
            if (!AppUtils.isAgentClickAllowed()) {
                return;
            }
            // getAdapterPosition is -1 while the row is being removed or rebound, and
            // agentList.get(-1) would throw.
            if (getAdapterPosition() < 0) {
                return;
            }
            // If the status is not 0, 1 or 2, no case runs and every value sent to the details
            // screen stays an empty string.
            String fleetId = "", agentName = "", agentTasks = "", imageUrl = "", location = "", teamName = "", userId = "";
            int agentStatus = AgentListAdapter.this.agentStatus;
            switch (agentStatus) {
                case 0:
                    // The last argument uses integer division: for the second of five rows it is
                    // (1+1)/5 = 0, and it reaches 1 only on the last row.
                    BaseApplication.getAnalytics().trackEvent("Agents", "Drivers", "dashboard_agents_OnlineAgents", ((getAdapterPosition() + 1) / agentList.size()));
                    fleetId = agentList.get(getAdapterPosition()).getFleetId();
                    agentName = agentList.get(getAdapterPosition()).getFleetName();
                    agentTasks = agentList.get(getAdapterPosition()).getJobs();
                    imageUrl = agentList.get(getAdapterPosition()).getFleetThumbImage();
                    location = agentList.get(getAdapterPosition()).getLastUpdatedLocationTime();
                    teamName = agentList.get(getAdapterPosition()).getTeam_name();
                    userId = agentList.get(getAdapterPosition()).getUserId();
                    break;
                case 1:
                    BaseApplication.getAnalytics().trackEvent("Agents", "Drivers", "dashboard_agents_BusyAgents", ((getAdapterPosition() + 1) / agentList.size()));
                    fleetId = agentList.get(getAdapterPosition()).getFleetId();
                    agentName = agentList.get(getAdapterPosition()).getFleetName();
                    agentTasks = agentList.get(getAdapterPosition()).getJobs();
                    imageUrl = agentList.get(getAdapterPosition()).getFleetThumbImage();
                    location = agentList.get(getAdapterPosition()).getLastUpdatedLocationTime();
                    teamName = agentList.get(getAdapterPosition()).getTeam_name();
                    userId = agentList.get(getAdapterPosition()).getUserId();
                    break;
                case 2:
                    BaseApplication.getAnalytics().trackEvent("Agents", "Drivers", "dashboard_agents_OffineAgents", ((getAdapterPosition() + 1) / agentList.size()));
                    fleetId = agentList.get(getAdapterPosition()).getFleetId();
                    agentName = agentList.get(getAdapterPosition()).getFleetName();
                    agentTasks = agentList.get(getAdapterPosition()).getJobs();
                    imageUrl = agentList.get(getAdapterPosition()).getFleetThumbImage();
                    location = agentList.get(getAdapterPosition()).getLastUpdatedLocationTime();
                    teamName = agentList.get(getAdapterPosition()).getTeam_name();
                    userId = agentList.get(getAdapterPosition()).getUserId();
                    break;
            }
            // These key names must match what the details screen reads from its extras.
            Bundle bundle = new Bundle();
            bundle.putString("agent_name", agentName);
            bundle.putString("agent_tasks", agentTasks);
            bundle.putString("fleet_id", fleetId);
            bundle.putString("agent_image", imageUrl);
            bundle.putString("agent_team_name", teamName);
            bundle.putString("agent_last_update", location);
            bundle.putInt("agent_status", agentStatus);
            // last_tab is 3 for every tap from this list, whatever the status.
            bundle.putInt("last_tab", 3);
            bundle.putString("user_id", userId);
            // With no merchant, or a merchant whose user id is 0, the key is left out rather than
            // set to false.
            if (merchant != null && merchant.getUserId() != 0) {
                bundle.putBoolean("disable_edit_task", true);
            }
            new AgentDetails().setData(new Data());
            bundle.putParcelable("merchant_id", merchant);
            bundle.putString("selected_date", selectedDate);
            // Started for a result with request code 315, so the host Activity's onActivityResult
            // tells this return apart by that code.
            Intent intent = new Intent(mContext, AgentDetailsActivity.class);
            intent.putExtras(bundle);
            ((Activity) mContext).startActivityForResult(intent, 315);
        }

        /**
         * Any exception from the lookup, the host cast or the chat call is caught and printed, so
         * a failed tap has no visible effect.
         */
        private void openAgentChat() {
            try {
                if (AppUtils.isMultiClickAllowed()) {
                    String fleetId = "";
                    int agentStatus = AgentListAdapter.this.agentStatus;
                    // The three cases differ only in their analytics label; here the raw position
                    // is logged as the value.
                    switch (agentStatus) {
                        case 0:
                            BaseApplication.getAnalytics().trackEvent("Agents", "click hippo in agents in tabs", "Agents_Online_chat", getAdapterPosition());
                            fleetId = agentList.get(getAdapterPosition()).getFleetId();
                            break;
                        case 1:
                            BaseApplication.getAnalytics().trackEvent("Agents", "click hippo in agents in tabs", "Agents_Busy_chat", getAdapterPosition());
                            fleetId = agentList.get(getAdapterPosition()).getFleetId();
                            break;
                        case 2:
                            BaseApplication.getAnalytics().trackEvent("Agents", "click hippo in agents in tabs", "Agents_Offine_chat", getAdapterPosition());
                            fleetId = agentList.get(getAdapterPosition()).getFleetId();
                            break;
                    }
                    // The first argument is "driver" plus the fleet id and the second is the bare
                    // id, e.g. fleet id 42 gives "driver42" and "42".
                    if (mContext instanceof HomeActivity) {
                        ChatSdk.getInstance().openChat((HomeActivity) mContext, "driver" + fleetId, "" + fleetId);
                    } else {
                        ChatSdk.getInstance().openChat((AllAgentsActivity) mContext, "driver" + fleetId, "" + fleetId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * ACTION_DIAL only fills the dialer and leaves placing the call to the user, so no call
         * permission is needed.
         */
        private void callAgent() {
            if (!AppUtils.isMultiClickAllowed()) {
                return;
            }
            if (getAdapterPosition() < 0) {
                return;
            }
            try {
                String agentPhoneNumber = "";
                switch (agentStatus) {
                    case 0:
                        BaseApplication.getAnalytics().trackEvent("Agents", "click call in agents in tabs", "Agents_Online_call", getAdapterPosition());
                        agentPhoneNumber = agentList.get(getAdapterPosition()).getPhone();
                        break;
                    case 1:
                        BaseApplication.getAnalytics().trackEvent("Agents", "click call in agents in tabs", "Agents_Busy_call", getAdapterPosition());
                        agentPhoneNumber = agentList.get(getAdapterPosition()).getPhone();
                        break;
                    case 2:
                        BaseApplication.getAnalytics().trackEvent("Agents", "click call in agents in tabs", "Agents_Offine_call", getAdapterPosition());
                        agentPhoneNumber = agentList.get(getAdapterPosition()).getPhone();
                        break;
                }
                // Uri.fromParts builds a tel: URI and encodes the number, so characters such as
                // '+' or spaces survive.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", agentPhoneNumber, null));
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // Reached when no installed app handles ACTION_DIAL; the user sees a dialog
                // instead of a crash.
                String message = mContext.getString(R.string.unable_to_perform_call_operation);
                AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(((Activity) mContext));
                builder.setMessage(message);
                builder.build().show();

            }

        }


        /**
         * The name block and the image both open details; ids without a case are ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.agent_item_ll_name:
                case R.id.agent_item_rl_image:
                    openAgentDetails();
                    break;

                case R.id.agent_item_rl_call:
                    callAgent();
                    break;
                case R.id.rlAgentChat:
                    openAgentChat();
                    break;
            }

        }
    }

    /**
     * Replaces the rows in place and redraws every row, because the change is not described item
     * by item.
     */
    public void updateAgents(ArrayList<Available> agents) {
        agentList.clear();
        agentList.addAll(agents);
        notifyDataSetChanged();
    }


}
