/*
 * Shows the day's agents on three ViewPager pages (online, busy and offline), each with a count
 * header that slides and shrinks as the app bar collapses. Data comes from DashboardCache, or from
 * a dashboard network request when the cache is empty. Either way, splitAgentsByStatus rebuilds
 * the three lists from the fleet list before filterAgents or setupAdapter reads them. Searches
 * from the host activity re-split and filter the lists, and setupAdapter writes whatever is shown
 * back to the cache. When chat is enabled on the cache path, per-agent chat counts are fetched,
 * stored in AppSettings and the pager is rebuilt.
 */
package com.lordato.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordato.BaseApplication;
import com.lordato.activities.AddAgentActivity;
import com.lordato.activities.ConsignmentActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.adapters.AgentTabsAdapter;
import com.lordato.models.Available;
import com.lordato.models.ChatCount;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.models.dashboard.DashboardResponse;
import com.lordato.models.fleetdetailmanager.AssignAgentResponse;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.helpers.AppUtils;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.lordato.listeners.AgentDataChangeListener;
import com.lordato.listeners.SearchListener;
import com.lordato.utility.plugin.Logger;
import com.wewe.manager.R;
import app.resources2.ChatListener;
import app.resources2.ChatSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AgentsListFragment extends AgentsBaseFragment implements View.OnClickListener, SearchListener, AgentDataChangeListener {
    private static final String TAG = AgentsListFragment.class.getSimpleName();
    // Start animation constants
    private static final float COUNT_Y_TRANSLATION = -0.32f;
    private static final float HEADER_X_TRANSLATION = -0.2f;
    private static final float COUNT_X_TRANSLATION = 0.5f;
    /**
     * The count text size in sp is max(FONT_A - FONT_C * offset, FONT_B): 24 at rest, 14 at offset
     * -100, and held at 12 from offset -120 onward.
     */
    private static final float FONT_A = 24.0f;
    private static final float FONT_B = 12.0f;
    private static final float FONT_C = -0.1f;
    /**
     * Number of pages: online (0), busy (1) and offline (2). It is also used as the offscreen page
     * limit.
     */
    private static final int TAB_COUNT = 3;


    /**
     * Full dashboard response. splitAgentsByStatus replaces its three status lists from the fleet
     * list, while search results are built as separate objects.
     */
    private DashboardData dashboardData;
    /**
     * Host activity captured in onAttach; used for API calls, settings, colours and posting to the
     * UI thread.
     */
    private FragmentActivity context;
    private TextView tvBusyCount;
    private TextView tvBusyHeader;
    private TextView tvOnlineCount;
    private TextView tvOnlineHeader;
    private TextView tvOfflineCount;
    private TextView tvOfflineHeader;
    private AgentTabsAdapter mPagerAdapter;
    private AppBarLayout aplMain;
    private ViewPager vpAgents;
    /**
     * Day sent in the dashboard request and passed to each new pager adapter as an ISO string.
     */
    private Date mSelectedDate;
    /**
     * Read from the arguments in onCreateView; null when the arguments carry none.
     */
    private Merchant merchant;
    private UserData mUserData;

    /**
     * Picks the first non-empty page in the order online, busy, offline, counting a null list as
     * empty. For example, 0 online, 3 busy and 5 offline gives page 1; when all are empty it keeps
     * the current page.
     */
    private int computeInitialTab(DashboardData data) {
        int online = data.getAvailableAgentList() != null ? data.getAvailableAgentList().size() : 0;
        int busy = data.getBusyAgentList() != null ? data.getBusyAgentList().size() : 0;
        int offline = data.getOfflineAgentList() != null ? data.getOfflineAgentList().size() : 0;
        if (online > 0) {
            return 0;
        }
        if (busy > 0) {
            return 1;
        }
        if (offline > 0) {
            return 2;
        }

        return vpAgents.getCurrentItem();
    }

    /**
     * Requests the dashboard for mSelectedDate. On success the response replaces dashboardData and
     * is split and shown unfiltered, which also writes it to the cache.
     */
    private void loadDashboard() {
        final RequestParams.RequestParamsBuilder requestParamsBuilder = new RequestParams.RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(context));
        requestParamsBuilder.add("user_id", AppSettings.getUserData(context).getData().getUserId());
        requestParamsBuilder.add("date", AppUtils.formatIsoDate(mSelectedDate));
        requestParamsBuilder.add("today", 1);
        requestParamsBuilder.add("ignore_fleets", 0);
        requestParamsBuilder.add("fleet_id", "");
        requestParamsBuilder.add("is_offline", 1);
        requestParamsBuilder.add("get_completed_tasks", 1);
        requestParamsBuilder.add("gzip", 1);
        requestParamsBuilder.add("team_id", 0);
        // With no merchant, or user id -2, no merchant parameters are sent. Id -1 adds only
        // no_show_merchant_task, and any other id adds both merchant_id and that flag.
        if (merchant != null && merchant.getUserId() != -2) {
            if (merchant.getUserId() != -1) {
                requestParamsBuilder.add("merchant_id", merchant.getUserId());
            }
            requestParamsBuilder.add("no_show_merchant_task", 1);
        }


        ApiClient.getApiInterface(context)
                .getTaskViewWithFleetDetails(requestParamsBuilder.build().getMap())
                .enqueue(new ApiCallback<DashboardResponse>(context, true,true) {

                    @Override
                    public void onSuccess(DashboardResponse dashboardResponse) {
                        dashboardData = dashboardResponse.getDashboardData();
                        // Returning here leaves the screen as it was and skips
                        // splitAgentsByStatus, which would dereference dashboardData.
                        if (dashboardData == null) {
                            return;
                        }
                        splitAgentsByStatus();
                        filterAgents("");
                    }

                    @Override
                    public void onFailure(ApiError error) {

                    }
                });

    }

    /**
     * The fragment id is ignored; every add request opens the same screen.
     */
    @Override
    public void onAddClick(int fragId) {
        openAddAgentScreen();
    }

    /**
     * Fetches all fleet details first, then hands them to AddAgentActivity as a JSON string extra.
     */
    private void openAddAgentScreen() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppSettings.getAccessToken(context));
        params.put("app_device_type", "6");
        params.put("type", "2");
        params.put("gzip", "1");

        ApiClient.getApiInterface(context).getAllFleetDetails(params).enqueue(new ApiCallback<AssignAgentResponse>(context, true, true) {
            @Override
            public void onSuccess(AssignAgentResponse assignAgentResponse) {
                final String agentResponse = new Gson().toJson(assignAgentResponse, AssignAgentResponse.class);
                final Intent intent = new Intent(context, AddAgentActivity.class);
                intent.putExtra("agentResponse", agentResponse);
                // This is started from the host activity, so the result for request code 308 is
                // delivered to the activity's onActivityResult rather than this fragment's.
                context.startActivityForResult(intent, 308);
            }

            @Override
            public void onFailure(ApiError error) {

            }
        });
    }

    /**
     * Must run before initData, since setupAdapter and the page listener write to the views found
     * here.
     */
    private void bindViews(View view) {

        aplMain = view.findViewById(R.id.activity_all_agents_apl);
        TabLayout tabLayout = view.findViewById(R.id.activity_all_agents_tabs_status);

        vpAgents = view.findViewById(R.id.activity_all_agents_vp_agents);

        LinearLayout llOnline = view.findViewById(R.id.activity_all_agents_ll_online);
        tvOnlineCount = view.findViewById(R.id.activity_all_agents_tv_online_count);
        tvOnlineHeader = view.findViewById(R.id.activity_all_agents_tv_online_header);

        LinearLayout llBusy = view.findViewById(R.id.activity_all_agents_ll_busy);
        tvBusyCount = view.findViewById(R.id.activity_all_agents_tv_busy_count);
        tvBusyHeader = view.findViewById(R.id.activity_all_agents_tv_busy_header);

        LinearLayout llOffline = view.findViewById(R.id.activity_all_agents_ll_offline);
        tvOfflineCount = view.findViewById(R.id.activity_all_agents_tv_offline_count);
        tvOfflineHeader = view.findViewById(R.id.activity_all_agents_tv_offline_header);

        // The three header blocks act as page buttons through onClick.
        AppUtils.setAllOnClickListeners(this, llOnline, llBusy, llOffline);
        // A limit of 3 exceeds the two neighbours any of the three pages can have, so no page is
        // destroyed when swiping.
        vpAgents.setOffscreenPageLimit(TAB_COUNT);
        vpAgents.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Runs on every scroll frame and re-highlights the header for the current page.
                // The setCurrentItem call inside updateTabColors then targets the page already
                // shown.
                updateTabColors(vpAgents.getCurrentItem());

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // The tabs take their titles from whatever adapter the pager holds.
        tabLayout.setupWithViewPager(vpAgents);
    }

    /**
     * Only the date string goes into the arguments. onCreateView parses it, and with no merchant
     * parcel here, merchant stays null.
     */
    public static AgentsListFragment newInstance(final String date) {

        final Bundle bundle = new Bundle();
        bundle.putString("selected_date", date);
        AgentsListFragment fleetListFragment = new AgentsListFragment();
        fleetListFragment.setArguments(bundle);
        return fleetListFragment;

    }

    /**
     * Synchronized, so two filter passes cannot run at once on this fragment. Every path ends in
     * setupAdapter, which also caches the shown data.
     */
    private synchronized void filterAgents(final String constraint) {
        if (dashboardData == null) {
            return;
        }
        // An empty constraint shows the unfiltered lists. The constraint itself is not trimmed, so
        // a single space filters rather than resets.
        if ("".equalsIgnoreCase(constraint)) {
            setupAdapter(computeInitialTab(dashboardData), dashboardData);
        } else {

            DashboardData dashboardDataTemp = new DashboardData(dashboardData.getOfflineAgentList(), dashboardData.getAvailableAgentList(), dashboardData.getBusyAgentList());
            // Matches go into new empty lists, leaving the lists in dashboardData unchanged.
            DashboardData filteredAgentList = new DashboardData(new ArrayList<Available>(), new ArrayList<Available>(), new ArrayList<Available>());
            // The day's tasks and agents stay with the result, which the cache keeps.
            filteredAgentList.setTasks(dashboardData.getTasks());
            filteredAgentList.setFleet(dashboardData.getFleet());

            for (Available srcItem : dashboardDataTemp.getOfflineAgentList()) {
                // An agent is kept when any of its trimmed, lower-cased fleet name, email, phone,
                // team name or fleet id contains the lower-cased constraint. For example, "north"
                // matches a team name of " North Team ".
                boolean filterMatch = srcItem.getFleetName().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getEmail().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getPhone().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getTeam_name().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getFleetId().trim().toLowerCase().contains(constraint.toLowerCase());


                if (filterMatch) {
                    filteredAgentList.getOfflineAgentList().add(srcItem);
                }

            }

            // Same test for the online list.
            for (Available srcItem : dashboardDataTemp.getAvailableAgentList()) {
                boolean filterMatch = srcItem.getFleetName().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getEmail().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getPhone().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getTeam_name().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getFleetId().trim().toLowerCase().contains(constraint.toLowerCase());


                if (filterMatch) {
                    filteredAgentList.getAvailableAgentList().add(srcItem);
                }
            }

            // Same test for the busy list.
            for (Available srcItem : dashboardDataTemp.getBusyAgentList()) {
                boolean filterMatch = srcItem.getFleetName().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getEmail().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getPhone().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getTeam_name().trim().toLowerCase().contains(constraint.toLowerCase())
                        || srcItem.getFleetId().trim().toLowerCase().contains(constraint.toLowerCase());


                if (filterMatch) {
                    filteredAgentList.getBusyAgentList().add(srcItem);
                }

            }

            // The tab follows the filtered counts; for example, a search matching only offline
            // agents opens page 2.
            setupAdapter(computeInitialTab(filteredAgentList), filteredAgentList);
        }
    }

    /**
     * Uses the cached dashboard when one exists and otherwise requests it; only the cached path
     * fetches chat counts.
     */
    private void initData() {
        if (DashboardCache.getDashboardData() != null) {
            dashboardData = DashboardCache.getDashboardData();
            // Re-splitting from the fleet list restores all agents, even when the cache holds a
            // filtered subset from an earlier search.
            splitAgentsByStatus();
            setupAdapter(computeInitialTab(dashboardData), dashboardData);
            if (dashboardData != null) {
                // Agents whose status is outside 0 to 3 are in no list, so no chat counts are
                // requested for them.
                ArrayList<Available> allAgentList = new ArrayList<>();
                allAgentList.addAll(dashboardData.getAvailableAgentList());
                allAgentList.addAll(dashboardData.getBusyAgentList());
                allAgentList.addAll(dashboardData.getOfflineAgentList());

                final ArrayList<String> driverIds = new ArrayList<>();

                for (Available currObj : allAgentList) {
                    // Each chat id is the fleet id with a "driver" prefix, so fleet id 42 becomes
                    // driver42.
                    driverIds.add("driver" + currObj.getFleetId());
                }
                // mUserData is set in onCreateView before initData runs.
                if (mUserData != null && mUserData.getData().isHippoChatEnabled()) {
                    ChatSdk.getInstance().setChatCountListener(new ChatListener() {
                        @Override
                        public void onChatCountReceived(String jsonData) {
                            Logger.debug("AgentsListFragment", "AgentsListFragment jsonData = " + jsonData);
                            // The payload is read as a JSON object mapping string keys to integer
                            // counts.
                            HashMap<String, Integer> chatCountMap = new Gson().fromJson(jsonData,
                                    new TypeToken<HashMap<String, Integer>>() {
                                    }.getType());
                            ChatCount chatCount = new ChatCount();
                            chatCount.setChatCount(chatCountMap);
                            AppSettings.setChatCount(context, chatCount);
                            // The counts are stored in AppSettings first, then the pager is
                            // rebuilt on the UI thread.
                            refreshPagerAdapter();

                        }
                    });

                    ChatSdk.getInstance().fetchChatCounts(driverIds);
                }
            }
        } else {
            loadDashboard();
        }
    }

    /**
     * Moves and shrinks the three counts, and moves the headers, in proportion to the collapse
     * offset using the constants above.
     */
    private void setupAppBarListener() {
        aplMain.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                tvOnlineCount.setTranslationX(COUNT_X_TRANSLATION * verticalOffset);
                tvOnlineCount.setTranslationY(COUNT_Y_TRANSLATION * verticalOffset);
                tvOnlineHeader.setTranslationX(HEADER_X_TRANSLATION * verticalOffset);
                tvBusyCount.setTranslationX(COUNT_X_TRANSLATION * verticalOffset);
                tvBusyCount.setTranslationY(COUNT_Y_TRANSLATION * verticalOffset);
                tvBusyHeader.setTranslationX(HEADER_X_TRANSLATION * verticalOffset);
                tvOfflineCount.setTranslationX(COUNT_X_TRANSLATION * verticalOffset);
                tvOfflineCount.setTranslationY(COUNT_Y_TRANSLATION * verticalOffset);
                tvOfflineHeader.setTranslationX(HEADER_X_TRANSLATION * verticalOffset);
                // The text size is recomputed only while the bar is collapsed at all. At offset
                // -50 it is max(24 - 5, 12) = 19.
                if (verticalOffset != 0) {
                    final float textSize = Math.max(FONT_A - FONT_C * verticalOffset, FONT_B);
                    tvOnlineCount.setTextSize(textSize);
                    tvBusyCount.setTextSize(textSize);
                    tvOfflineCount.setTextSize(textSize);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; any other Context fails this cast.
        this.context = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_all_agents, parent, false);

        // Registration for search and agent data events happens only under HomeActivity or
        // ConsignmentActivity; under any other host it is skipped.
        if (getActivity() != null) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setSearchListener(this);
                ((HomeActivity) getActivity()).setAgentDataChangeListener(this);
            } else if (getActivity() instanceof ConsignmentActivity) {
                ((ConsignmentActivity) getActivity()).setSearchListener(this);
                ((ConsignmentActivity) getActivity()).setAgentDataChangeListener(this);
            }
        }

        // Views must be bound and user data read before initData, which may show cached data at
        // once.
        bindViews(rootView);
        mUserData = AppSettings.getUserData(getActivity());
        setupAppBarListener();
        final Bundle bundle = getArguments();
        // Without arguments, mSelectedDate stays null until setSelectedDate is called.
        if (bundle != null) {
            // The merchant parcel is read from the key "merchant_id", which newInstance does not
            // set.
            merchant = bundle.getParcelable("merchant_id");
            final String date = bundle.getString("selected_date");
            if (date != null && !date.isEmpty()) {
                // The pattern treats the trailing Z as a literal character, not a zone. An absent
                // or empty string falls back to the current time.
                mSelectedDate = AppUtils.parseDate(Locale.ENGLISH, date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            } else {
                mSelectedDate = Calendar.getInstance().getTime();
            }
        }
        initData();
        return rootView;
    }

    /**
     * Only stores the date. Later dashboard requests and adapters created afterwards read it,
     * while an existing adapter keeps the date it was built with.
     */
    public void setSelectedDate(Date selectedDate) {
        this.mSelectedDate = selectedDate;

    }

    @Override
    public void onClick(View v) {
        // Each header block logs an analytics event, with the label as written, then jumps to its
        // page: online 0, busy 1, offline 2.
        switch (v.getId()) {
            case R.id.activity_all_agents_ll_online:
                BaseApplication.getInstance().trackEvent("Agents", "Agents tabs click", "Agents_Online");
                vpAgents.setCurrentItem(0);
                break;

            case R.id.activity_all_agents_ll_offline:
                BaseApplication.getInstance().trackEvent("Agents", "Agents tabs click", "Agents_Offine");
                vpAgents.setCurrentItem(2);
                break;

            case R.id.activity_all_agents_ll_busy:
                BaseApplication.getInstance().trackEvent("Agents", "Agents tabs click", "Agents_Busy");
                vpAgents.setCurrentItem(1);
                break;
        }
    }

    /**
     * Shows the header for the given page in white and dims the other two to white_50. A position
     * outside 0 to 2 only changes the page.
     */
    private void updateTabColors(int position) {
        vpAgents.setCurrentItem(position);

        switch (position) {
            case 0:
                tvOnlineCount.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvOnlineHeader.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvBusyCount.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBusyHeader.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvOfflineCount.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvOfflineHeader.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                break;
            case 1:
                tvOnlineCount.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvOnlineHeader.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBusyCount.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvBusyHeader.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvOfflineCount.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvOfflineHeader.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                break;
            case 2:
                tvOnlineCount.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvOnlineHeader.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBusyCount.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBusyHeader.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvOfflineCount.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvOfflineHeader.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }

    }

    /**
     * When isAdded() is false, nothing is updated, including the cache.
     */
    private void setupAdapter(int selectedTab, final DashboardData filteredAgentList) {
        Logger.debug(TAG, "SetupAdapter");
        if (!isAdded()) {
            return;
        }
        // The cache gets exactly what is shown, including a filtered subset with the day's tasks
        // and agents. initData and refreshData later read it back as dashboardData.
        DashboardCache.setDashboardData(filteredAgentList);

        // The adapter is built once from the merchant and date and is never handed the lists.
        // Later calls only notify it of a change.
        if (mPagerAdapter == null) {
            mPagerAdapter = new AgentTabsAdapter(getChildFragmentManager(),
                    merchant, AppUtils.formatIsoDate(mSelectedDate));
            vpAgents.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
        // The counts below come from the list passed in, so during a search they show only the
        // matches.
        vpAgents.setCurrentItem(selectedTab);
        final String availableAgentList = String.valueOf(filteredAgentList.getAvailableAgentList().size());
        final String busyAgentList = String.valueOf(filteredAgentList.getBusyAgentList().size());
        final String offlineAgentList = String.valueOf(filteredAgentList.getOfflineAgentList().size());

        tvOnlineCount.setText(availableAgentList);
        tvBusyCount.setText(busyAgentList);
        tvOfflineCount.setText(offlineAgentList);
    }

    /**
     * Reloads from the cache, re-splits from its fleet list and shows everything unfiltered. The
     * cached data must be non-null with a fleet list, since splitAgentsByStatus reads it without
     * checks.
     */
    public void refreshData() {
        dashboardData = DashboardCache.getDashboardData();
        splitAgentsByStatus();
        filterAgents("");

    }

    // Status 0 goes to the available list, 1 to busy, 2 and 3 to offline
    private void splitAgentsByStatus() {
        final ArrayList<Available> availableAgentlist = new ArrayList<>();
        final ArrayList<Available> busyAgentList = new ArrayList<>();
        final ArrayList<Available> offlineAgentList = new ArrayList<>();

        // Requires dashboardData and its fleet list to be non-null. Other statuses land in no
        // list; for example, statuses 0, 1, 3 and 5 give one available, one busy and one offline
        // agent, and the 5 is dropped.
        for (int index = 0; index < dashboardData.getFleet().size(); index++) {
            if (dashboardData.getFleet().get(index).getStatus() == 0) {
                availableAgentlist.add(dashboardData.getFleet().get(index));
            } else if (dashboardData.getFleet().get(index).getStatus() == 1) {
                busyAgentList.add(dashboardData.getFleet().get(index));
            } else if (dashboardData.getFleet().get(index).getStatus() == 2 || dashboardData.getFleet().get(index).getStatus() == 3) {
                offlineAgentList.add(dashboardData.getFleet().get(index));
            }
        }

        // Fresh lists replace any earlier ones, so a previous search result never persists in
        // dashboardData.
        dashboardData.setBusyAgentList(busyAgentList);
        dashboardData.setOfflineAgentList(offlineAgentList);
        dashboardData.setOnlineAgentlist(availableAgentlist);

    }

    private void refreshPagerAdapter() {
        // runOnUiThread runs the rebuild at once when already on the main thread and posts it
        // there otherwise, so the chat callback can call this from any thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached by the time this runs, and getChildFragmentManager
                // needs it attached.
                if (!isAdded()) {
                    return;
                }

                // This only replaces an adapter that setupAdapter already created. Setting a new
                // instance makes the pager rebuild its pages rather than just being notified.
                if (mPagerAdapter != null) {
                    mPagerAdapter = new AgentTabsAdapter(getChildFragmentManager(),
                            merchant, AppUtils.formatIsoDate(mSelectedDate));
                    vpAgents.setAdapter(mPagerAdapter);
                    // The tab is chosen from the full lists, not from any current search result.
                    vpAgents.setCurrentItem(computeInitialTab(dashboardData));
                }
            }
        });
    }

    @Override
    public void onSearch(String text, boolean isTyped) {
        // isTyped only decides whether the search is logged for analytics; the filter runs either
        // way.
        if (isTyped) {
        BaseApplication.getInstance().trackEvent("Agents", "Agents search", "agents_search");
        }
        if (dashboardData == null) {
            return;
        }
        // Re-splitting first means each search starts from every agent in the fleet, not from the
        // previous search result.
        splitAgentsByStatus();
        filterAgents(text);
    }
}
