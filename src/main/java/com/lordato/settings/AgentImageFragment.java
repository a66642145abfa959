/*
 * Shows one status group of agents (available, busy or offline, picked by a status type of 0, 1 or
 * 2) from the list cached in DashboardCache in a vertical RecyclerView, with a message text when
 * that group is empty. newInstance packs the status type, merchant and date into the arguments.
 * onAttach keeps the context, and onCreateView inflates the layout and runs initViews and then
 * loadArguments. loadArguments fills the list through loadAgentList only when cached agent data
 * exists. refreshAgents repeats that load later, and the single adapter is created once and then
 * updated in place.
 */
package com.lordato.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordato.activities.HomeActivity;
import com.lordato.adapters.AgentListAdapter;
import com.lordato.helpers.ViewUtils;
import com.lordato.models.Available;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.lordato.utility.plugin.Logger;
import com.wewe.manager.R;

import java.util.ArrayList;

public class AgentImageFragment extends AgentsBaseFragment {
    private final String TAG = AgentImageFragment.class.getName();
    private Context mContext;
    private RecyclerView rvAgentsImage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean recycleLoading = true;
    private AgentListAdapter agentsImageAdapter;
    private TextView tvNoData;
    private ArrayList<Available> mAllAgentList;
    private LinearLayoutManager mLayoutManager;
    private Integer mStatusType;
    private Merchant merchant;
    private String mSelectedDate;

    /**
     * Needs mContext from onAttach. The swipe layout is looked up only in a HomeActivity host;
     * with any other host it stays null, no scroll listener is added and the list never toggles
     * refresh.
     */
    private void initViews(View view) {
        rvAgentsImage = view.findViewById(R.id.rvAgentImage);
        tvNoData = view.findViewById(R.id.tvNoData);
        ViewUtils.setTextViewStyle(getContext(), 0, tvNoData);
        if (mContext instanceof HomeActivity) {
            View v = ((HomeActivity) mContext).findViewById(R.id.frag_dashboard_srl_main);
            swipeRefreshLayout = (SwipeRefreshLayout) v;
        }
        if (swipeRefreshLayout != null) {
            rvAgentsImage.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                }

                // Pull-to-refresh is only enabled while the list is scrolled to the top.
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // An empty list (no first child) or a refresh blocked in DashboardCache turns
                    // pull-to-refresh off whatever the scroll position is.
                    if (rvAgentsImage.getChildAt(0) == null || DashboardCache.isRefreshBlocked()) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        // Refresh is enabled only when the list cannot scroll further up, i.e. it
                        // is at its very start, including any top padding or decoration.
                        swipeRefreshLayout.setEnabled(!rvAgentsImage.canScrollVertically(-1));
                    }
                }
            });
        }
        mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rvAgentsImage.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        rvAgentsImage.setLayoutManager(mLayoutManager);
        // The adapter field outlives the view, so when onCreateView builds a new view for the same
        // instance, the existing adapter is attached again instead of leaving the list blank.
        if (agentsImageAdapter != null) {
            rvAgentsImage.setAdapter(agentsImageAdapter);
        }
    }

    /**
     * The merchant is stored under the key "merchant_id" and the date under "selected_date";
     * loadArguments reads both back under those same keys.
     */
    public static AgentImageFragment newInstance(int statusType, Merchant merchantData, String selectedDate) {
        AgentImageFragment mFragment = new AgentImageFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt("status_type", statusType);
        mBundle.putParcelable("merchant_id", merchantData);
        mBundle.putString("selected_date", selectedDate);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * Arguments are read again on every call. A merchant selected in DashboardCache takes
     * precedence over the one passed in. Without cached agent data, the list and message are left
     * as they were.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so a fragment without this argument shows
            // the available group.
            mStatusType = getArguments().getInt("status_type");
            if (DashboardCache.getSelectedMerchant() != null) {
                merchant = DashboardCache.getSelectedMerchant();
            } else {
                merchant = getArguments().getParcelable("merchant_id");
            }
            mSelectedDate = getArguments().getString("selected_date");
            if (DashboardCache.getAgentListData() != null) {
                loadAgentList();
            }
        }
    }

    /**
     * This is the public entry for reloading from the cache after it changes.
     */
    public void refreshAgents() {
        Logger.debug(TAG, "onRefresh");
        // When isAdded() is false the call only logs and reloads nothing.
        if (isAdded()) {
            Logger.debug(TAG, "Fragment Added");
            loadArguments();
        } else {
            Logger.debug(TAG, "Fragment Not Added");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for view setup, formatting and building the adapter, which all run after attach.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_agent_image, container, false);
        initViews(mainView);
        // Must follow initViews, since loadAgentList writes to rvAgentsImage and tvNoData.
        loadArguments();
        return mainView;
    }

    /**
     * All three cases follow one shape. For example, status 1 with three busy agents creates the
     * adapter with type 1 on the first call and calls updateAgents on later calls; if the busy
     * list is then empty, the adapter still receives the empty list and the "no busy agents" text
     * is shown.
     */
    public void loadAgentList() {
        try {
            // mStatusType is an Integer that is unboxed here; if it is still null, the resulting
            // exception is caught below and nothing is shown.
            switch (mStatusType) {
                case 0:
                    mAllAgentList = DashboardCache.getAgentListData().getAvailableAgentList();
                    if (mAllAgentList.size() > 0) {
                        // The adapter is built only on the first non-empty load, so it keeps the
                        // status type and merchant it was created with.
                        if (agentsImageAdapter == null) {
                            agentsImageAdapter = new AgentListAdapter(mContext, mAllAgentList, 0, merchant, mSelectedDate);
                            rvAgentsImage.setAdapter(agentsImageAdapter);
                        } else {
                            agentsImageAdapter.updateAgents(mAllAgentList);
                        }
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        // The empty list is passed on so that rows from an earlier load do not
                        // stay on screen under the message.
                        if (agentsImageAdapter != null)
                            agentsImageAdapter.updateAgents(mAllAgentList);
                        tvNoData.setText(TextFormatter.formatText(mContext, getString(R.string.no_online_agents), false, true));
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    mAllAgentList = DashboardCache.getAgentListData().getBusyAgentList();
                    if (mAllAgentList.size() > 0) {
                        if (agentsImageAdapter == null) {
                            agentsImageAdapter = new AgentListAdapter(mContext, mAllAgentList, 1, merchant, mSelectedDate);
                            rvAgentsImage.setAdapter(agentsImageAdapter);
                        } else {
                            agentsImageAdapter.updateAgents(mAllAgentList);
                        }
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        if (agentsImageAdapter != null)
                            agentsImageAdapter.updateAgents(mAllAgentList);
                        tvNoData.setText(TextFormatter.formatText(mContext, getString(R.string.no_busy_agents), false, true));
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    mAllAgentList = DashboardCache.getAgentListData().getOfflineAgentList();
                    if (mAllAgentList.size() > 0) {
                        if (agentsImageAdapter == null) {
                            agentsImageAdapter = new AgentListAdapter(mContext, mAllAgentList, 2, merchant, mSelectedDate);
                            rvAgentsImage.setAdapter(agentsImageAdapter);
                        } else {
                            agentsImageAdapter.updateAgents(mAllAgentList);
                        }
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        if (agentsImageAdapter != null)
                            agentsImageAdapter.updateAgents(mAllAgentList);
                        tvNoData.setText(TextFormatter.formatText(mContext, getString(R.string.no_offline_agents), false, true));
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                // Any other status value changes neither the list nor the message.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
