/*
 * Shows a day's tasks in three tabs built from a dashboard response, with status filters, a team
 * chip, text search and a collapsing header. Data comes either from DashboardCache or from
 * fetchDashboard. updateTasks then runs applyFilters, then categorizeTasks (which splits the
 * filtered tasks into unassigned, assigned and completed lists on dashboardData), then
 * applySearchQuery, which picks a tab through resolveTabPosition and draws it with
 * displayDashboard. The fields dashboardData, filterArrayList and selectedTeam are shared and
 * changed by chip callbacks, activity results and the host's search and menu listeners.
 * onCreateView must bind views and build the filter list before readArguments, which may already
 * load and draw tasks.
 */
package com.lordato.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lordato.BaseApplication;
import com.lordato.activities.ExportTaskActivity;
import com.lordato.activities.FilterActivity;
import com.lordato.activities.FilterByTeamActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.adapters.TaskPagerAdapter2;
import com.lordato.enums.JobStatusLabel;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.customfield.ui.FilterChipView;
import com.lordato.listeners.MenuItemListener;
import com.lordato.listeners.SearchListener;
import com.lordato.models.Available;
import com.lordato.models.FilterModel;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.models.dashboard.DashboardResponse;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.models.userdata.Team;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.lordato.view.FlowLayout;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Tab positions are fixed across the class: 0 is unassigned, 1 is assigned and 2 is completed,
 * matching updateTabColors, onClick and resolveTabPosition.
 */
public class AllTasksFragment extends AgentsBaseFragment implements View.OnClickListener, SearchListener, MenuItemListener {

    /**
     * Set in onAttach by casting the host context, so it is null until the fragment is attached;
     * updateTasks skips its work while it is null.
     */
    private androidx.fragment.app.FragmentActivity context;


    private AppBarLayout abLMain;
    /**
     * The dashboard currently shown. It holds the full task list plus the three status lists and
     * the agent lists that categorizeTasks and splitAgentsByStatus write into it.
     */
    private DashboardData dashboardData;
    private FlowLayout flFilters;
    private ViewPager vpTasks;

    private Date mSelectedDate;
    private UserData mUserData;
    private TaskPagerAdapter2 mPagerAdapter;
    private TextView tvTopAssigned, tvTopUnassigned, tvTopSuccessful, tvFilterNumber;
    private TextView tvBottomAssigned, tvBottomUnassigned, tvBottomSuccessful;
    private Merchant merchant;
    /**
     * Starts at 1 and is reassigned only when it already equals 2, so the page listener below
     * leaves it at 1.
     */
    private int previousState = 1;
    /**
     * Holds the app bar offset after the filter row's height is added, so the count labels start
     * moving only once the header has collapsed past the chips.
     */
    private int mVerticalOffset = 0;
    /**
     * Starts as the user's first team and is replaced by the host activity's choice or by the team
     * returned from the team picker. A team id of 0 draws no team chip.
     */
    private Team selectedTeam;

    /**
     * The size and translation constants are multiplied by the app bar's vertical offset, which is
     * 0 when the header is fully expanded and negative while it collapses.
     */
    private static final float MAX_TEXT_SIZE = 24;
    private static final float MIN_TEXT_SIZE = 12;
    private static final float TEXT_SIZE_STEP = -0.1f;
    private static final float HEADER_X_TRANSLATION = -0.2f;
    private static final float ASSIGNED_COUNT_X_TRANSLATION = 0.6f;
    private static final float UNASSIGNED_COUNT_X_TRANSLATION = 0.8f;
    private static final float COMPLETED_COUNT_X_TRANSLATION = 0.8f;
    private static final float COUNT_Y_TRANSLATION = -0.32f;

    /**
     * Holds one entry per JobStatusLabel with its selected flag. It can be replaced wholesale by
     * the list the filter screen returns, and applyFilters reads it.
     */
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();

    /**
     * Remembers whether the overflow chip was last expanded, so that rebuilding the chips keeps
     * the same state.
     */
    private boolean isMoreFilter = true;

    /**
     * Builds one FilterModel per JobStatusLabel in declaration order, keyed by the label's code
     * with its localized text. Any earlier selections are dropped.
     */
    private void initFilters() {
        filterArrayList.clear();
        for (JobStatusLabel status : JobStatusLabel.values()) {
            filterArrayList.add(new FilterModel(status.code, getString(status.labelResId)));
        }
    }

    /**
     * Picks the tab to show after data changes, preferring a non-empty tab. From tab 0 it always
     * jumps to assigned when that list has items, even if unassigned is non-empty. For example,
     * last tab 0 with 0 assigned and 4 completed gives 2. From tab 1 or 2 it falls back to the
     * other populated tab, or stays put if both are empty. A null dashboard counts both lists as
     * empty.
     */
    private int resolveTabPosition(int lastTabPosition, DashboardData dashboardData) {
        int assignedCount = 0;
        int completedCount = 0;
        if (dashboardData != null) {
            assignedCount = dashboardData.getAssignedList().size();
            completedCount = dashboardData.getCompletedList().size();
        }

        switch (lastTabPosition) {
            case 0:
                if (assignedCount > 0) {
                    return 1;
                }
                if (completedCount > 0) {
                    return 2;
                } else {
                    return 0;
                }
            case 1:
                if (assignedCount > 0) {
                    return 1;
                }
                if (completedCount > 0) {
                    return 2;
                }
                return 1;
            case 2:
                if (completedCount > 0) {
                    return 2;
                }
                if (assignedCount > 0) {
                    return 1;
                }
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Rebuilds the whole chip row from selectedTeam and filterArrayList, then updates the badge
     * count. It must run after bindViews because it writes into flFilters and tvFilterNumber.
     */
    private void refreshFilterChips() {
        flFilters.removeAllViews();
        int count = 0;
        if (selectedTeam.getTeamId() != 0) {
            final FilterChipView teamChip = new FilterChipView(context);
            // Removing the team chip resets the choice to the user's first team and tells the host
            // activity. This only happens when the host is HomeActivity; otherwise the chip stays.
            teamChip.setOnRemoveListener(new FilterChipView.OnChipRemovedListener() {
                @Override
                public void onChipRemoved() {
                    if (getActivity() instanceof HomeActivity) {
                        selectedTeam = mUserData.getData().getTeams().get(0);
                        ((HomeActivity) getActivity()).setSelectedTeam(selectedTeam);
                        refreshFilterChips();
                    }
                }
            });
            // The team chip counts toward the badge total just like a status filter.
            View teamChipView = teamChip.createTeamChip(selectedTeam.getTeamName());
            flFilters.addView(teamChipView);
            count++;
        }

        for (final FilterModel filter : filterArrayList) {
            if (filter.isSelected()) {
                count++;
                final FilterChipView chip = new FilterChipView(context);
                chip.setOnRemoveListener(new FilterChipView.OnChipRemovedListener() {
                    @Override
                    public void onChipRemoved() {
                        // Clears every entry with the removed chip's id, not just the first one,
                        // then re-runs filtering on the full task list. The search text is not
                        // reapplied, because updateTasks passes an empty query.
                        for (int i = 0; i < filterArrayList.size(); i++) {
                            if (filterArrayList.get(i).getFilterId() == filter.getFilterId()) {
                                filterArrayList.get(i).setSelected(false);
                            }
                        }
                        refreshFilterChips();
                        updateTasks(dashboardData != null ? dashboardData.getTasks() : new ArrayList<>());
                    }
                });
                View childView = chip.createFilterChip(filter);
                flFilters.addView(childView);
            }
        }

        // The overflow chip appears only past three chips. For example, a team plus three filters
        // gives a count of 4, which adds the toggle and shows "4" on the badge.
        if (count > 3) {
            FilterChipView moreChip = new FilterChipView(context);
            moreChip.setupMoreToggle(context, flFilters, new FilterChipView.OnMoreChipToggleListener() {
                @Override
                public void onToggle(Boolean expanded) {
                    isMoreFilter = expanded;
                }
            });
            View childView = moreChip.createMoreChip(flFilters, context, isMoreFilter);
            flFilters.addView(childView);
        }

        if (count > 0) {
            tvFilterNumber.setVisibility(View.VISIBLE);
            tvFilterNumber.setText(String.valueOf(count));
        } else {
            tvFilterNumber.setVisibility(View.GONE);
        }

        // The offline dialog is shown on every rebuild, including the one at the start of each
        // fetchDashboard call.
        if (!AppUtils.isNetworkConnected(context)) {
            AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(context);
            builder.setMessage(getString(R.string.internet_connectivity_issue_text));
            builder.build().show();
        }
    }

    /**
     * Requests the dashboard for the given date. On success it replaces dashboardData, caches it,
     * regroups agents and redraws. The filter chips are rebuilt first so the badge matches the
     * filters that the result will be drawn with.
     */
    private void fetchDashboard(Date date, final boolean showLoader) {
        refreshFilterChips();
        // Compares only the calendar day with the device's current time, so "today" is 1 for any
        // time on the current date.
        boolean isToday = DateUtils.getInstance().isSameDay(date, Calendar.getInstance().getTime());
        RequestParams.RequestParamsBuilder requestParamsBuilder = new RequestParams.RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(context));
        requestParamsBuilder.add("user_id", mUserData.getData().getUserId());
        requestParamsBuilder.add("date", AppUtils.formatIsoDate(date));
        requestParamsBuilder.add("today", isToday ? 1 : 0);
        requestParamsBuilder.add("ignore_fleets", 0);
        requestParamsBuilder.add("fleet_id", "");
        requestParamsBuilder.add("get_completed_tasks", 1);
        requestParamsBuilder.add("is_offline", 1);
        requestParamsBuilder.add("gzip", 1);
        requestParamsBuilder.add("team_id", 0);

        // The merchant id decides which extra parameters are sent. An id of -2, the default when
        // no merchant argument is given, sends neither. An id of -1 sends only
        // no_show_merchant_task. Any other id sends both merchant_id and no_show_merchant_task.
        if (merchant.getUserId() != -2) {
            if (merchant.getUserId() != -1) {
                requestParamsBuilder.add("merchant_id", merchant.getUserId());
            }
            requestParamsBuilder.add("no_show_merchant_task", 1);
        }

        // showLoader is passed to ApiCallback. Activity-result refreshes use false, while the
        // first load from readArguments uses true.
        ApiClient.getApiService(context).getTaskViewWithFleetDetails(requestParamsBuilder.build().getMap()).enqueue(new ApiCallback<DashboardResponse>(context, showLoader) {
            @Override
            public void onSuccess(DashboardResponse response) {
                dashboardData = response.getDashboardData();
                // A missing task list is replaced with an empty one so that categorizeTasks,
                // applyFilters and onResume can iterate it without null checks.
                if (dashboardData.getTasks() == null) {
                    dashboardData.setTasks(new ArrayList<TasksItem>());
                }
                // The cache is written before agents are split and tasks are categorized. Because
                // these calls change the same object, the cached copy later holds those lists too.
                DashboardCache.setDashboardData(dashboardData);
                splitAgentsByStatus();
                updateTasks(dashboardData.getTasks());
            }

            // A failed request leaves dashboardData and the screen as they were.
            @Override
            public void onFailure(ApiError error) {
            }
        });
    }

    /**
     * Returns the tasks matching any selected filter, so selected filters combine with OR. The
     * break after each add keeps a task from being listed twice. When no filter is selected, or
     * the input is null or empty, the input list itself is returned rather than a copy.
     */
    private ArrayList<TasksItem> applyFilters(ArrayList<TasksItem> mainDataList) {
        if (filterArrayList == null || filterArrayList.isEmpty()) {
            return mainDataList;
        }

        boolean hasSelectedFilters = false;
        for (FilterModel filterModel : filterArrayList) {
            if (filterModel.isSelected()) {
                hasSelectedFilters = true;
                break;
            }
        }
        if (!hasSelectedFilters) {
            return mainDataList;
        }

        if (mainDataList == null || mainDataList.isEmpty()) {
            return mainDataList;
        }

        ArrayList<TasksItem> filteredList = new ArrayList<>();
        for (TasksItem task : mainDataList) {
            for (FilterModel filter : filterArrayList) {
                if (filter.isSelected()) {
                    if (filter.getFilterId() == JobStatusLabel.ONGOING.code) { // Ongoing filter - started or arrived tasks
                        if (task.getTaskStatus() == TaskStatusDisplay.STARTED.code || task.getTaskStatus() == TaskStatusDisplay.ARRIVED.code) {
                            filteredList.add(task);
                            break;
                        }
                    } else if (filter.getFilterId() == JobStatusLabel.PENDING.code) { // Pending filter - assigned tasks
                        if (task.getTaskStatus() == TaskStatusDisplay.ASSIGNED.code) {
                            filteredList.add(task);
                            break;
                        }
                    } else if (filter.getFilterId() == JobStatusLabel.ON_TIME.code || filter.getFilterId() == JobStatusLabel.DELAYED.code) {
                        // Only tasks in these statuses can match On time or Delayed. A task in any
                        // other status is never added by these two filters, even though its loop
                        // goes on to the next selected filter.
                        ArrayList<Job> jobList = new ArrayList<>(task.getJobs());
                        if (task.getTaskStatus() == TaskStatusDisplay.ASSIGNED.code || task.getTaskStatus() == TaskStatusDisplay.STARTED.code || task.getTaskStatus() == TaskStatusDisplay.FAILED.code
                                || task.getTaskStatus() == TaskStatusDisplay.ARRIVED.code || task.getTaskStatus() == TaskStatusDisplay.PARTIAL.code
                                || task.getTaskStatus() == TaskStatusDisplay.UNASSIGNED.code || task.getTaskStatus() == TaskStatusDisplay.ACKNOWLEDGED.code) {
                            boolean isJobDelayed = false;
                            for (Job job : jobList) {
                                // A job's timezone string is parsed to a number. A missing or zero
                                // value falls back to the negated app-wide offset in minutes, and
                                // the job's times and the current time are shifted by that value.
                                long timeZone;
                                if (job.getTimezone() == null) {
                                    timeZone = 0;
                                } else {
                                    timeZone = AppUtils.parseLong(job.getTimezone());
                                }
                                if (timeZone == 0) {
                                    timeZone = -AppSettings.getTimeZoneOffsetMinutes();
                                }
                                Date currentDate = DateUtils.getInstance().parseDateWithOffset(context, DateUtils.getInstance().getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), timeZone);
                                // For job types 0 and 1, the job counts as delayed once the
                                // current time passes either its pickup or its delivery time. The
                                // all-zero datetime string is treated as no time set.
                                if (job.getJobType() == 0 || job.getJobType() == 1) {
                                    if (job.getJobPickupDatetime() != null && !job.getJobPickupDatetime().equals("0000-00-00 00:00:00")) {
                                        Date jobPickupDate = DateUtils.getInstance().parseDateWithOffset(context, job.getJobPickupDatetime(), timeZone);
                                        if (currentDate.getTime() > jobPickupDate.getTime()) {
                                            isJobDelayed = true;
                                        }
                                    }
                                    if (job.getJobDeliveryDatetime() != null && !job.getJobDeliveryDatetime().equals("0000-00-00 00:00:00")) {
                                        Date jobDeliveryDate = DateUtils.getInstance().parseDateWithOffset(context, job.getJobDeliveryDatetime(), timeZone);
                                        if (currentDate.getTime() > jobDeliveryDate.getTime()) {
                                            isJobDelayed = true;
                                        }
                                    }
                                } else {
                                    // For other job types that have not started, only the pickup
                                    // time is checked against now.
                                    if (job.getStartedDatetime() == null || job.getStartedDatetime().equals("0000-00-00 00:00:00")) {
                                        if (job.getJobPickupDatetime() != null && !job.getJobPickupDatetime().equals("0000-00-00 00:00:00")) {
                                            Date jobPickupDate = DateUtils.getInstance().parseDateWithOffset(context, job.getJobPickupDatetime(), timeZone);
                                            if (currentDate.getTime() > jobPickupDate.getTime()) {
                                                isJobDelayed = true;
                                            }
                                        }
                                    } else {
                                        if (job.getJobPickupDatetime() != null && !job.getJobPickupDatetime().equals("0000-00-00 00:00:00")) {
                                            // Once started, lateness means the actual start came
                                            // after the scheduled pickup, or now is past the
                                            // delivery time. The start time is parsed without the
                                            // timezone offset, unlike the scheduled times.
                                            Date startedDate = DateUtils.getInstance().parseDate(context, job.getStartedDatetime());
                                            Date jobPickupDate = DateUtils.getInstance().parseDateWithOffset(context, job.getJobPickupDatetime(), timeZone);
                                            if (startedDate.getTime() > jobPickupDate.getTime()) {
                                                isJobDelayed = true;
                                            }
                                        }
                                        if (job.getJobDeliveryDatetime() != null && !job.getJobDeliveryDatetime().equals("0000-00-00 00:00:00")) {
                                            Date jobDeliveryDate = DateUtils.getInstance().parseDateWithOffset(context, job.getJobDeliveryDatetime(), timeZone);
                                            if (currentDate.getTime() > jobDeliveryDate.getTime()) {
                                                isJobDelayed = true;
                                            }
                                        }
                                    }
                                }
                                // A task is delayed as soon as any one of its jobs is late, so the
                                // rest of its jobs are skipped.
                                if (isJobDelayed)
                                    break;
                            }
                            // With both On time and Delayed selected, every task in the eligible
                            // statuses matches one of them.
                            if (isJobDelayed && filter.getFilterId() == JobStatusLabel.DELAYED.code) {
                                filteredList.add(task);
                                break;
                            } else if (!isJobDelayed && filter.getFilterId() == JobStatusLabel.ON_TIME.code) {
                                filteredList.add(task);
                                break;
                            }
                        }
                    } else {
                        // Any other filter matches when its id equals the task's status code
                        // directly.
                        if (filter.getFilterId() == task.getTaskStatus()) {
                            filteredList.add(task);
                            break;
                        }
                    }
                }
            }
        }
        return filteredList;
    }

    /**
     * Applies the arguments from newInstance and then shows data. Cached data is drawn at once
     * without a network call; otherwise a fetch with a loader starts. Without arguments,
     * mSelectedDate and merchant stay null and nothing loads.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            String tempSelectedDate = args.getString("selected_date");
            int selectedFilterFirst = args.getInt("selected_filter_first", -1);

            if (tempSelectedDate != null && !tempSelectedDate.isEmpty()) {
                // Expects an ISO-style timestamp such as 2020-01-31T09:00:00.000Z. An empty or
                // missing value falls back to the current time.
                mSelectedDate = AppUtils.parseDate(Locale.ENGLISH, tempSelectedDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } else {
                mSelectedDate = Calendar.getInstance().getTime();
            }

            merchant = args.getParcelable("merchant_id");
            if (merchant == null) merchant = new Merchant(-2, "");
            // Pre-selects only the first filter whose id equals selected_filter_first. The default
            // of -1 selects nothing unless some label uses that code.
            for (int i = 0; i < filterArrayList.size(); i++) {
                if (filterArrayList.get(i).getFilterId() == selectedFilterFirst) {
                    filterArrayList.get(i).setSelected(true);
                    break;
                }
            }

            if (DashboardCache.getDashboardData() != null) {
                dashboardData = DashboardCache.getDashboardData();
                updateTasks(dashboardData.getTasks());
            } else {
                fetchDashboard(mSelectedDate, true);
            }
        }
    }

    /**
     * Finds the views and wires tabs, pager and header clicks. It must run before anything calls
     * updateTasks or refreshFilterChips, since those read vpTasks, flFilters and the count labels.
     */
    private void bindViews(View v) {
        flFilters = v.findViewById(R.id.flFilters);
        TabLayout tabLayout = v.findViewById(R.id.tabLayout);
        vpTasks = v.findViewById(R.id.vpTasks);
        tvTopAssigned = v.findViewById(R.id.tvTopAssigned);
        tvTopUnassigned = v.findViewById(R.id.tvTopUnassigned);
        tvTopSuccessful = v.findViewById(R.id.tvTopCompleted);
        tvFilterNumber = v.findViewById(R.id.tvFilterNumber);
        tvBottomAssigned = v.findViewById(R.id.tvBottomAssigned);
        tvBottomUnassigned = v.findViewById(R.id.tvBottomUnassigned);
        tvBottomSuccessful = v.findViewById(R.id.tvBottomCompleted);
        LinearLayout llAssigned = v.findViewById(R.id.llAssigned);
        LinearLayout llUnassigned = v.findViewById(R.id.llUnassigned);
        LinearLayout llCompleted = v.findViewById(R.id.llCompleted);
        abLMain = v.findViewById(R.id.appbarLayout);
        // A limit of 3 keeps all three tab pages alive instead of recreating them on swipe.
        vpTasks.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(vpTasks);
        AppUtils.setAllOnClickListeners(AllTasksFragment.this, llAssigned, llUnassigned, llCompleted);
        ViewUtils.applyBadgeStyle(context, 0, tvFilterNumber);
        vpTasks.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Recolors the header using the pager's current item on every scroll frame, so the
                // highlight switches when the pager commits to the new page.
                updateTabColors(vpTasks.getCurrentItem());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (previousState == 2 && state == 0) {
                    previousState = state;
                }
            }
        });
    }

    /**
     * The date string must match the pattern that readArguments parses. No merchant or preselected
     * filter is set here, so a fetch from this instance sends no merchant parameters.
     */
    public static AllTasksFragment newInstance(String selectedDate) {
        AllTasksFragment fragment = new AllTasksFragment();
        Bundle args = new Bundle();
        args.putString("selected_date", selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Draws the current dashboard, narrowed by a text query. It reads the three status lists, so
     * categorizeTasks must have run first. An empty query shows those lists unchanged. It is
     * synchronized against itself only.
     */
    private synchronized void applySearchQuery(int tabPosition, String query) {
        if (dashboardData == null) return;

        if (query.isEmpty()) {
            tabPosition = resolveTabPosition(tabPosition, dashboardData);
            displayDashboard(tabPosition, dashboardData);
        } else {
            // Searches the lists that categorizeTasks filled, so a search only narrows the
            // status-filtered result. The full dashboard's lists are not changed, and the result
            // keeps the day's tasks and agents for the cache.
            DashboardData tempDashboardData = new DashboardData(dashboardData.getOfflineAgentList(), dashboardData.getAvailableAgentList(), dashboardData.getBusyAgentList());
            tempDashboardData.setTasks(dashboardData.getTasks());
            tempDashboardData.setFleet(dashboardData.getFleet());

            ArrayList<TasksItem> tempAssignedTasks = new ArrayList<>();
            ArrayList<TasksItem> tempUnassignedTasks = new ArrayList<>();
            ArrayList<TasksItem> tempCompletedTasks = new ArrayList<>();


            for (TasksItem task : dashboardData.getAssignedList()) {
                boolean matches = false;
                for (Job job : task.getJobs()) {
                    // A task matches when any of its jobs contains the query in the address, agent
                    // name, pickup address, other address, customer name, order id or job id. Each
                    // field is trimmed and lowercased, but the query is only lowercased, so spaces
                    // around it stay significant.
                    if (job.getJobAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getFleetName().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getJobPickupAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getCustomerUsername().trim().toLowerCase().contains(query.toLowerCase())
                            || AppUtils.emptyIfNull(job.getOrderId()).trim().toLowerCase().contains(query.toLowerCase())
                            || job.getJobId().toString().trim().toLowerCase().contains(query.toLowerCase())) {
                        matches = true;
                    }
                    if (matches) break;
                }
                if (matches) {
                    tempAssignedTasks.add(task);
                }
            }

            for (TasksItem task : dashboardData.getCompletedList()) {
                boolean matches = false;
                for (Job job : task.getJobs()) {
                    if (job.getJobAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getFleetName().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getJobPickupAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getCustomerUsername().trim().toLowerCase().contains(query.toLowerCase())
                            || AppUtils.emptyIfNull(job.getOrderId()).trim().toLowerCase().contains(query.toLowerCase())
                            || job.getJobId().toString().trim().toLowerCase().contains(query.toLowerCase())) {
                        matches = true;
                    }
                    if (matches) break;
                }
                if (matches) {
                    tempCompletedTasks.add(task);
                }
            }

            // Unassigned tasks are not matched on the agent name; every other field is the same as
            // for the other lists.
            for (TasksItem task : dashboardData.getUnassignedList()) {
                boolean matches = false;
                for (Job job : task.getJobs()) {
                    if (job.getJobAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getJobPickupAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getAddress().trim().toLowerCase().contains(query.toLowerCase())
                            || job.getCustomerUsername().trim().toLowerCase().contains(query.toLowerCase())
                            || AppUtils.emptyIfNull(job.getOrderId()).trim().toLowerCase().contains(query.toLowerCase())
                            || job.getJobId().toString().trim().toLowerCase().contains(query.toLowerCase())) {
                        matches = true;
                    }
                    if (matches) break;
                }
                if (matches) {
                    tempUnassignedTasks.add(task);
                }
            }

            tempDashboardData.setAssignedList(tempAssignedTasks);
            tempDashboardData.setUnassignedList(tempUnassignedTasks);
            tempDashboardData.setCompletedList(tempCompletedTasks);
            // The tab is resolved against the narrowed lists. For example, searching while on tab
            // 1 with no assigned matches but two completed matches moves to tab 2.
            tabPosition = resolveTabPosition(tabPosition, tempDashboardData);
            displayDashboard(tabPosition, tempDashboardData);
        }
    }

    /**
     * Posts to the UI thread because it can be called from the network callback. It filters and
     * categorizes the given list, then redraws with an empty query, so any active search text is
     * not reapplied.
     */
    private void updateTasks(final ArrayList<TasksItem> tasks) {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    categorizeTasks(applyFilters(tasks));
                    applySearchQuery(vpTasks.getCurrentItem(), "");
                }
            });
        }
    }

    /**
     * Slides and shrinks the three count labels as the header collapses. All the values scale with
     * the offset, so at an offset of 0 they sit in their layout positions.
     */
    private void setupAppBarListener() {
        abLMain.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mVerticalOffset = verticalOffset;
                // Adds the chip row's height once the header moves. For example, an offset of -100
                // with 40px of chips gives -60, which moves the assigned count by -36 in X and by
                // 19.2 in Y. An offset of -20 gives +20, so the labels are not moved yet.
                if (mVerticalOffset != 0) {
                    mVerticalOffset += flFilters.getHeight();
                }
                if (mVerticalOffset <= 0) {
                    tvTopAssigned.setTranslationX(mVerticalOffset * ASSIGNED_COUNT_X_TRANSLATION);
                    tvTopAssigned.setTranslationY(mVerticalOffset * COUNT_Y_TRANSLATION);
                    tvBottomAssigned.setTranslationX(mVerticalOffset * HEADER_X_TRANSLATION);
                    tvTopUnassigned.setTranslationX(mVerticalOffset * UNASSIGNED_COUNT_X_TRANSLATION);
                    tvTopUnassigned.setTranslationY(mVerticalOffset * COUNT_Y_TRANSLATION);
                    tvBottomUnassigned.setTranslationX(mVerticalOffset * HEADER_X_TRANSLATION);

                    tvTopSuccessful.setTranslationX(mVerticalOffset * COMPLETED_COUNT_X_TRANSLATION);
                    tvTopSuccessful.setTranslationY(mVerticalOffset * COUNT_Y_TRANSLATION);
                    tvBottomSuccessful.setTranslationX(mVerticalOffset * HEADER_X_TRANSLATION);
                }
                if (verticalOffset != 0) {
                    // The step is negative, so the size is 24 plus a tenth of the (negative)
                    // offset. An offset of -60 gives 18; an offset of -150 gives 9, which is
                    // clamped to 12.
                    float newTextSize = MAX_TEXT_SIZE - (verticalOffset * TEXT_SIZE_STEP);
                    newTextSize = Math.max(newTextSize, MIN_TEXT_SIZE);
                    tvTopAssigned.setTextSize(newTextSize);
                    tvTopUnassigned.setTextSize(newTextSize);
                    tvTopSuccessful.setTextSize(newTextSize);
                }
            }
        });
    }

    /**
     * Highlights the selected tab's count and label in white and dims the other two. Positions
     * outside 0 to 2 change nothing.
     */
    private void updateTabColors(int position) {
        switch (position) {
            case 0://Unassigned
                tvTopAssigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));
                tvBottomAssigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));

                tvTopUnassigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                tvBottomUnassigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

                tvTopSuccessful.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));
                tvBottomSuccessful.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));
                break;
            case 1://Assigned
                tvTopAssigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                tvBottomAssigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

                tvTopUnassigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));
                tvBottomUnassigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));

                tvTopSuccessful.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));
                tvBottomSuccessful.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));
                break;
            case 2://Completed
                tvTopAssigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));
                tvBottomAssigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));

                tvTopUnassigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));
                tvBottomUnassigned.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_50));

                tvTopSuccessful.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                tvBottomSuccessful.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                break;
        }
    }

    /**
     * Draws the given dashboard, which may be the narrowed search copy, and stores it in
     * DashboardCache. Errors are printed and swallowed, so a failure leaves the previous labels
     * and pages.
     */
    private void displayDashboard(int tabPosition, DashboardData dashboardData) {
        try {
            // Returns when the fragment is not attached, so a late network result does not touch
            // views or the child fragment manager.
            if (!isAdded())
                return;
            DashboardCache.setDashboardData(dashboardData);

            tvTopAssigned.setText(String.valueOf(dashboardData.getAssignedList().size()));
            tvTopUnassigned.setText(String.valueOf(dashboardData.getUnassignedList().size()));
            tvTopSuccessful.setText(String.valueOf(dashboardData.getCompletedList().size()));

            // The pager adapter is created on first display and only notified on later calls. The
            // adapter is never given the lists directly.
            if (mPagerAdapter == null) {
                mPagerAdapter = new TaskPagerAdapter2(getChildFragmentManager());
                vpTasks.setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.notifyDataSetChanged();
            }
            vpTasks.setCurrentItem(tabPosition);
            updateTabColors(tabPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the agent lists from the fleet by status: 0 goes to the online list, 1 to busy, and
     * 2 or 3 to offline. Agents with any other status are left out of all three.
     */
    private void splitAgentsByStatus() {
        ArrayList<Available> availableArrayListTemp = new ArrayList<>();
        ArrayList<Available> busyArrayListTemp = new ArrayList<>();
        ArrayList<Available> offlineArrayListTemp = new ArrayList<>();

        for (int i = 0; i < dashboardData.getFleet().size(); i++) {
            if (dashboardData.getFleet().get(i).getStatus() == 0) {
                availableArrayListTemp.add(dashboardData.getFleet().get(i));
            } else if (dashboardData.getFleet().get(i).getStatus() == 1) {
                busyArrayListTemp.add(dashboardData.getFleet().get(i));
            } else if (dashboardData.getFleet().get(i).getStatus() == 2 || dashboardData.getFleet().get(i).getStatus() == 3) {
                offlineArrayListTemp.add(dashboardData.getFleet().get(i));
            }
        }

        dashboardData.setBusyAgentList(busyArrayListTemp);
        dashboardData.setOfflineAgentList(offlineArrayListTemp);
        dashboardData.setOnlineAgentlist(availableArrayListTemp);
    }

    /**
     * Buckets tasks by status into unassigned, completed and assigned lists, with every status not
     * named going to assigned. It first stores each task's count of completed jobs on the task
     * itself. The lists are written into dashboardData, so this call changes what the cache holds.
     */
    private void categorizeTasks(ArrayList<TasksItem> data) {
        ArrayList<TasksItem> successfullyCompletedTaskList = new ArrayList<>();
        ArrayList<TasksItem> tempAssignedList = new ArrayList<>();
        ArrayList<TasksItem> tempUnassignedList = new ArrayList<>();

        // A null or empty input skips both loops, so the three lists are set to empty.
        if (AppUtils.hasItems(data)) {
            for (TasksItem task : data) {
                int count = 0;
                for (Job job : task.getJobs()) {
                    if (job.isCompleted()) {
                        count++;
                    }
                }
                task.setCompletedJobCount(count);
            }

            for (TasksItem task : data) {
                if (task.getTaskStatus() == TaskStatusDisplay.UNASSIGNED.code
                        || task.getTaskStatus() == TaskStatusDisplay.DECLINED.code
                        || task.getTaskStatus() == TaskStatusDisplay.IGNORED.code
                        || task.getTaskStatus() == TaskStatusDisplay.ASSIGNING.code
                        || task.getTaskStatus() == TaskStatusDisplay.SCHEDULED.code) {
                    tempUnassignedList.add(task);
                } else if (task.getTaskStatus() == TaskStatusDisplay.SUCCESSFUL.code || task.getTaskStatus() == TaskStatusDisplay.START_END.code
                        || task.getTaskStatus() == TaskStatusDisplay.FAILED.code || task.getTaskStatus() == TaskStatusDisplay.CANCELED.code
                        || task.getTaskStatus() == TaskStatusDisplay.FAILED_2.code || task.getTaskStatus() == TaskStatusDisplay.CANCELED_2.code
                        || task.getTaskStatus() == TaskStatusDisplay.SUCCESSFUL_2.code || task.getTaskStatus() == TaskStatusDisplay.UNFULFILLED.code) {
                    successfullyCompletedTaskList.add(task);
                } else {
                    tempAssignedList.add(task);
                }
            }
        }

        // When no dashboard is loaded yet, the computed lists are discarded.
        if (dashboardData != null) {
            dashboardData.setUnassignedList(tempUnassignedList);
            dashboardData.setAssignedList(tempAssignedList);
            dashboardData.setCompletedList(successfullyCompletedTaskList);
        }
    }

    /**
     * Handles the results of the screens this fragment starts: 309 is the filter screen, 547 is
     * the export screen and 557 is the team picker. Codes 311 and 312 trigger a reload without a
     * loader. Only RESULT_OK results are acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 309: {
                    // Replaces the filter list with the one returned, then re-filters the full
                    // task list.
                    filterArrayList = data.getParcelableArrayListExtra("FILTER");
                    refreshFilterChips();
                    updateTasks(dashboardData != null ? dashboardData.getTasks() : new ArrayList<>());
                    break;
                }
                case 311:
                case 312: {
                    fetchDashboard(mSelectedDate, false);
                    break;
                }
                case 547: {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        AppUtils.showSnackbar(context, b.getString("export_task_message"));
                    }
                    break;
                }
                case 557: {
                    // A new team updates only the chips and the host activity's selection; the
                    // task lists are not re-filtered here.
                    selectedTeam = data.getParcelableExtra("TEAM");
                    refreshFilterChips();
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).setSelectedTeam(selectedTeam);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException if the fragment is attached to anything other than a
     * FragmentActivity.
     */
    @Override
    public void onAttach(Context i_AppCompatContext) {
        super.onAttach(i_AppCompatContext);
        this.context = (androidx.fragment.app.FragmentActivity) i_AppCompatContext;
    }

    /**
     * selectedTeam gets the user's first team before readArguments, so any chips drawn during
     * loading show that team. The host's team then replaces it afterward. Registering as the
     * host's search and menu listener happens after the first data load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_all_tasks, container, false);
        mUserData = AppSettings.getUserData(context);
        selectedTeam = mUserData.getData().getTeams().get(0);
        bindViews(v);
        initFilters();
        readArguments();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setSearchListener(this);
            ((HomeActivity) getActivity()).setMenuItemListener(this);
            selectedTeam = ((HomeActivity) getActivity()).getSelectedTeam();
        }
        setupAppBarListener();
        return v;
    }

    /**
     * Filter and team choices open screens whose results come back through onActivityResult with
     * the request codes that match below.
     */
    @Override
    public void onMenuItemSelected(int itemId) {
        switch (itemId) {
            case R.id.llFilters: {
                BaseApplication.getInstance().trackEvent("DashboardCounts", "fliter Click", "tasks_filter");
                Intent filterIntent = new Intent(context, FilterActivity.class);
                // The current filter list, including its selections, is sent so the filter screen
                // opens with them already selected.
                filterIntent.putParcelableArrayListExtra("FILTER", filterArrayList);
                startActivityForResult(filterIntent, 309);
                break;
            }
            case R.id.ll_export_task: {
                if (!AppUtils.isNetworkConnected(context)) {
                    // When offline, the export screen is not opened; a dialog is shown instead.
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    builder.build().show();
                } else {
                    Bundle b = new Bundle();
                    b.putParcelable("merchant_id", merchant);
                    ActivityNavigator.startForResult(context, ExportTaskActivity.class, 547, b);
                }
                break;
            }
            case R.id.menuItemFilterByTeam: {
                BaseApplication.getInstance().trackEvent("DashboardCounts", "fliter Click", "tasks_filter_by_team");
                Intent i = new Intent(context, FilterByTeamActivity.class);
                // The team picker gets every team of the user, plus the host's current team when
                // the host is HomeActivity.
                i.putParcelableArrayListExtra("FILTER", mUserData.getData().getTeams());
                if (getActivity() instanceof HomeActivity) {
                    i.putExtra("TEAM", ((HomeActivity) getActivity()).getSelectedTeam());
                }
                startActivityForResult(i, 557);
                break;
            }
        }
    }

    /**
     * Only stores the date for the next fetchDashboard call; it does not reload by itself.
     */
    public void setSelectedDate(Date selectedDate) {
        this.mSelectedDate = selectedDate;
    }

    @Override
    public void onSearchQuery(String query, boolean isEnter) {
        if(isEnter){
            BaseApplication.getInstance().trackEvent("DashboardCounts", "Search type", "tasks_search");
        }
        // Re-filters from the full task list on every query, so a shorter query can widen the
        // result again. Nothing happens until a dashboard has been loaded.
        if (dashboardData == null) return;
        categorizeTasks(applyFilters(dashboardData.getTasks()));
        applySearchQuery(vpTasks.getCurrentItem(), query);
    }

    /**
     * Tapping a header count switches to its page and recolors at once, without waiting for the
     * pager's scroll callback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAssigned: {
                BaseApplication.getInstance().trackEvent("DashboardCounts", "click assigned", "task_assignned");
                vpTasks.setCurrentItem(1);
                updateTabColors(1);
                break;
            }
            case R.id.llUnassigned: {
                BaseApplication.getInstance().trackEvent("DashboardCounts", "click unassigned", "task_unassigned");
                vpTasks.setCurrentItem(0);
                updateTabColors(0);
                break;
            }
            case R.id.llCompleted: {
                BaseApplication.getInstance().trackEvent("DashboardCounts", "click completed", "tasks_completed");
                vpTasks.setCurrentItem(2);
                updateTabColors(2);
                break;
            }
        }
    }

    /**
     * Clears the pending-refresh flag and, unless the cache was cleared, reloads the cached
     * dashboard and re-filters it. Drawing always starts from tab 0 with no query. Through
     * resolveTabPosition this lands on assigned if that list has items, then on completed,
     * otherwise on unassigned.
     */
    @Override
    public void onResume() {
        super.onResume();
        DashboardCache.setPendingRefresh(false);
        if (!DashboardCache.isCacheCleared()) {
            dashboardData = DashboardCache.getDashboardData();
            categorizeTasks(applyFilters(dashboardData.getTasks()));
        }
        applySearchQuery(0, "");
    }

    /**
     * Called when tasks must be redrawn from the shared cache. The cached dashboard replaces the
     * current one and is filtered and categorized again.
     */
    @Override
    public void onTasksRefresh() {
        dashboardData = DashboardCache.getDashboardData();
        updateTasks(dashboardData.getTasks());
    }
}
