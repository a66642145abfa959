/*
 * Shows a consignment dashboard for one date and merchant. Tasks are split into unassigned,
 * assigned and completed groups, counted in a collapsing header and paged in three tabs. Task data
 * comes from DashboardCache or from a server request. Each display pass runs applyStatusFilters,
 * then splitByStatus into the shared dashboardData lists, then filterBySearch, which ends in
 * updateCounts; that writes the counts, picks a tab and stores the result back in the cache.
 * Status filters in filterArrayList appear as removable chips, are edited through FilterActivity,
 * and search terms arrive through SearchListener.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lordato.BaseApplication;
import com.lordato.activities.ConsignmentActivity;
import com.lordato.activities.ExportTaskActivity;
import com.lordato.activities.FilterActivity;
import com.lordato.adapters.TaskPagerAdapter;
import com.lordato.enums.JobStatusLabel;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.customfield.ui.FilterChipView;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.listeners.MenuItemListener;
import com.lordato.listeners.SearchListener;
import com.lordato.models.FilterModel;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.consignment.ConsignmentData;
import com.lordato.models.consignment.ConsignmentItem;
import com.lordato.models.dashboard.DashboardResponse;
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

public class ConsignmentFragment extends AgentsBaseFragment implements View.OnClickListener, SearchListener, MenuItemListener {

    /**
     * Count text size in sp while the header is fully expanded; setupAppBarListener shrinks it
     * from here as the app bar collapses.
     */
    private static final float FONT_A = 24;
    /**
     * Text size change per pixel of app bar offset; because it is negative and offsets are
     * negative, each collapsed pixel removes 0.1sp.
     */
    private static final float FONT_C = -0.1f;
    /**
     * Smallest count text size; the shrinking size is clamped here, which happens once the offset
     * reaches -120px.
     */
    private static final float FONT_B = 12;
    /**
     * The translation factors multiply the adjusted app bar offset, so the count and label views
     * slide as the header collapses and return to zero when it is fully expanded.
     */
    private static final float ASSIGNED_COUNT_X_TRANSLATION = .6f;
    private static final float UNASSIGNED_COUNT_X_TRANSLATION = .8f;
    private static final float COUNT_Y_TRANSLATION = -0.32f;
    private static final float COMPLETED_COUNT_X_TRANSLATION = .8f;
    private static final float HEADER_X_TRANSLATION = -.2f;
    /**
     * Last recorded ViewPager scroll state; it only changes on a settling-to-idle transition.
     */
    private int previousState = 1;
    private FlowLayout flFilters;
    /**
     * Host activity captured in onAttach; used as the Context for views, dialogs, API calls and
     * UI-thread posts.
     */
    private FragmentActivity context;
    private TextView tvTopAssigned;
    private TextView tvBottomAssigned;
    private TextView tvTopSuccessful;
    private TextView tvBottomSuccessful;
    private TextView tvTopUnassigned;
    private TextView tvBottomUnassigned;
    private TextView tvFilterNumber;
    private TaskPagerAdapter mPagerAdapter;
    private UserData mUserData;
    private ViewPager vpTasks;
    private Date mSelectedDate;
    /**
     * App bar offset plus the filter row height once the bar has moved; drives the header
     * translations.
     */
    private int mVerticalOffset = 0;
    /**
     * Working data shared by every display pass; splitByStatus overwrites its three lists, while
     * getData() is the source list that is filtered again on each pass.
     */
    private ConsignmentData dashboardData;
    /**
     * One entry per JobStatusLabel with a selected flag; FilterActivity may replace the whole list
     * with the one it returns.
     */
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    /**
     * Merchant whose tasks are requested; a merchant with id -2 is created when none is passed,
     * and that id sends no merchant parameters.
     */
    private Merchant merchant;

    private AppBarLayout abLMain;
    /**
     * Expanded state of the "more" chip, kept here so it survives each rebuild of the chip row.
     */
    private boolean isMoreFilter = true;

    /**
     * Rebuilds the filter list with every entry unselected, so it must run before readArguments
     * preselects one.
     */
    private void loadFilters() {
        filterArrayList.clear();
        for (JobStatusLabel jobStatus : JobStatusLabel.values()) {
            filterArrayList.add(new FilterModel(jobStatus.code, getString(jobStatus.labelResId)));
        }
    }

    /**
     * Picks the tab to show after the data changes, using indices 0 unassigned, 1 assigned and 2
     * completed, as onClick maps them. It prefers the current tab when it has tasks, and from the
     * unassigned tab it moves to assigned, then completed, when those have tasks. For example,
     * currentVisible 0 with 0 assigned and 3 completed returns 2. A null array counts as empty
     * lists, and an index outside 0 to 2 returns 0.
     */
    private int getTabIndex(int currentVisible, ConsignmentData array) {
        int assignedLength = 0, completedLength = 0;
        if (array != null) {
            assignedLength = array.getAssignedList().size();
            completedLength = array.getCompletedList().size();
        }

        if (currentVisible == 0) {
            if (assignedLength > 0) {
                return 1;
            } else if (completedLength > 0) {
                return 2;
            } else {
                return 0;
            }
        } else if (currentVisible == 1) {
            if (assignedLength > 0) {
                return 1;
            } else if (completedLength > 0) {
                return 2;
            } else {
                return 1;
            }
        } else if (currentVisible == 2) {
            if (completedLength > 0) {
                return 2;
            } else if (assignedLength > 0) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

    /* Load Filter Dyanmically from the data */
    private void refreshFilterChips() {
        // Rebuilds the chip row from scratch on each call, so chips always mirror the selected
        // flags in filterArrayList.
        flFilters.removeAllViews();
        int selectedFilterCount = 0;
        for (final FilterModel filterModel : filterArrayList) {
            if (!filterModel.isSelected()) {
                continue;
            }
            selectedFilterCount++;
            FilterChipView filterChip = new FilterChipView(context);

            // Removing a chip clears every filter with the same id, then redraws the chips and
            // reruns the full display pass so the tabs and counts lose that filter.
            filterChip.setOnChipRemovedListener(new FilterChipView.OnChipRemovedListener() {
                @Override
                public void onChipRemoved() {
                    //Remove Filter if removed from chips
                    for (int i = 0; i < filterArrayList.size(); i++) {
                        if (filterArrayList.get(i).getFilterId() == filterModel.getFilterId()) {
                            filterArrayList.get(i).setSelected(false);
                        }
                    }
                    refreshFilterChips();
                    showList(dashboardData != null ? dashboardData.getData() : new ArrayList<ConsignmentItem>());
                }
            });
            View chipView = filterChip.createChipView(filterModel);
            flFilters.addView(chipView);
        }


        // With more than three selected filters, an extra toggle chip is added after the others;
        // its listener only records the expanded state in isMoreFilter.
        if (selectedFilterCount > 3) {
            FilterChipView filterChipMore = new FilterChipView(context);

            filterChipMore.setupMoreChip(context, flFilters, new FilterChipView.OnMoreChipToggleListener() {
                @Override
                public void onToggle(Boolean bshowMore) {
                    isMoreFilter = bshowMore;

                }
            });


            View chipViewMore = filterChipMore.createMoreChipView(flFilters, context, isMoreFilter);
            flFilters.addView(chipViewMore);

        }
        /* Update Filter Count Textview */
        if (selectedFilterCount > 0) {
            tvFilterNumber.setVisibility(View.VISIBLE);
            tvFilterNumber.setText(String.valueOf(selectedFilterCount));
        } else {
            tvFilterNumber.setVisibility(View.GONE);
        }

        // Runs on every chip refresh, including the one at the start of fetchDashboard, so the
        // user is told about a missing connection before the request is sent.
        if (!AppUtils.isNetworkConnected(context)) {
            AlertDialogHelper.AlertDialogBuilder alertBuilder = new AlertDialogHelper.AlertDialogBuilder(context);
            alertBuilder.setMessage(getString(R.string.internet_connectivity_issue_text));
            alertBuilder.build().show();
        }
    }

    /*
     * Fetch Dashboard with task and fleet details from server
     * */
    private void fetchDashboard(Date selectedDate, final boolean showLoader) {
        // Redraws the filter chips before the request, which also shows the offline dialog when
        // there is no connection.
        refreshFilterChips();

        RequestParams.RequestParamsBuilder params = new RequestParams.RequestParamsBuilder();
        params.add("access_token", AppSettings.getAccessToken(context));
        params.add("user_id", mUserData.getData().getUserId());
        params.add("date", AppUtils.formatIsoDate(selectedDate));
        // today is 1 only when the requested date falls on the current calendar day.
        params.add("today", DateUtils.getInstance().isSameDay(selectedDate, Calendar.getInstance().getTime()) ? 1 : 0);
        params.add("ignore_fleets", 0);
        params.add("fleet_id", "");
        params.add("get_completed_tasks", 1);
        params.add("is_offline", 1);
        params.add("gzip", 1);
        params.add("team_id", 0);

        // Id -2, the default set in readArguments, sends no merchant parameters. Id -1 sends only
        // no_show_merchant_task, and any other id sends merchant_id as well.
        if (merchant.getUserId() != -2) {
            if (merchant.getUserId() != -1) {
                params.add("merchant_id", merchant.getUserId());
            }
            params.add("no_show_merchant_task", 1);
        }


        // showLoader is passed to ApiCallback together with the context.
        ApiClient.getApiService(context).getTaskViewWithFleetDetails(params.build().getMap()).enqueue(new ApiCallback<DashboardResponse>(context, showLoader) {
            @Override
            public void onSuccess(final DashboardResponse response) {
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Keeps tasks that match any selected filter, so selected filters are combined with OR. The
     * same list instance is returned unchanged when no filter is selected or the data is null or
     * empty.
     */
    private ArrayList<ConsignmentItem> applyStatusFilters(ArrayList<ConsignmentItem> data) {

        if (filterArrayList == null || filterArrayList.isEmpty()) {
            return data;
        }
        boolean isApplyFilter = false;
        for (FilterModel model : filterArrayList) {

            if (model.isSelected()) {
                isApplyFilter = true;
                break;
            }
        }
        if (!isApplyFilter) {
            return data;
        }

        if (data == null || data.isEmpty()) {
            return data;
        } else {
            ArrayList<ConsignmentItem> list = new ArrayList<>();

            for (ConsignmentItem task : data) {
                // The break after each match adds a task at most once, even when several selected
                // filters match it.
                for (FilterModel model : filterArrayList) {
                    if (!model.isSelected()) {
                        continue;
                    }


                    // ONGOING matches both STARTED and ARRIVED, and PENDING matches ASSIGNED; any
                    // other filter matches when its id equals the task's job status code.
                    if (model.getFilterId() == JobStatusLabel.ONGOING.code && (task.getJobStatus() == TaskStatusDisplay.STARTED.code || task.getJobStatus() == TaskStatusDisplay.ARRIVED.code)) {
                        list.add(task);
                        break;
                    } else if (model.getFilterId() == JobStatusLabel.PENDING.code && task.getJobStatus() == TaskStatusDisplay.ASSIGNED.code) {
                        list.add(task);
                        break;
                    } else if (model.getFilterId() == task.getJobStatus()) {
                        list.add(task);
                        break;
                    }
                }
            }

            return list;
        }
    }

    /**
     * Reads the launch arguments and starts the first display. The date comes from a Serializable
     * Date, else from an ISO-8601 UTC string, else from the current time. The filter whose id
     * matches selected_filter_first is preselected; -1 is used when that key is absent. Cached
     * data is shown at once, otherwise a fetch with the loader runs. Nothing happens at all when
     * there are no arguments.
     */
    private void readArguments() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            String sSelectedDate = bundle.getString("selected_date");
            int filterTobeSelectedId = bundle.getInt("selected_filter_first", -1);

            if (bundle.getSerializable("selected_date") instanceof Date) {
                mSelectedDate = (Date) bundle.getSerializable("selected_date");
            } else if (sSelectedDate != null && !sSelectedDate.isEmpty()) {
                mSelectedDate = AppUtils.parseDate(Locale.ENGLISH, sSelectedDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } else {
                mSelectedDate = Calendar.getInstance().getTime();
            }

            merchant = bundle.getParcelable("merchant_id");

            if (merchant == null) {
                merchant = new Merchant(-2, "");
            }

            // Selects only the first filter with the matching id.
            for (int i = 0; i < filterArrayList.size(); i++) {
                if (filterArrayList.get(i).getFilterId() == filterTobeSelectedId) {
                    filterArrayList.get(i).setSelected(true);
                    break;
                }
            }

            if (DashboardCache.getConsignmentData() != null) {
                dashboardData = DashboardCache.getConsignmentData();
                showList(dashboardData.getData());
            } else {
                fetchDashboard(mSelectedDate, true);
            }
        }
    }

    private void bindViews(View view) {
        flFilters = view.findViewById(R.id.flFilters);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        vpTasks = view.findViewById(R.id.vpTasks);
        tvTopAssigned = view.findViewById(R.id.tvTopAssigned);
        tvTopUnassigned = view.findViewById(R.id.tvTopUnassigned);
        tvTopSuccessful = view.findViewById(R.id.tvTopCompleted);
        tvFilterNumber = view.findViewById(R.id.tvFilterNumber);
        tvBottomAssigned = view.findViewById(R.id.tvBottomAssigned);
        tvBottomUnassigned = view.findViewById(R.id.tvBottomUnassigned);
        tvBottomSuccessful = view.findViewById(R.id.tvBottomCompleted);
        LinearLayout llAssigned = view.findViewById(R.id.llAssigned);
        LinearLayout llUnassigned = view.findViewById(R.id.llUnassigned);
        LinearLayout llCompleted = view.findViewById(R.id.llCompleted);
        abLMain = view.findViewById(R.id.appbarLayout);

        // Keeps all three tab pages alive, so switching tabs does not recreate their fragments.
        vpTasks.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(vpTasks);
        // The three count blocks share onClick, which switches to the matching tab.
        AppUtils.setAllOnClickListeners(this, llAssigned, llUnassigned, llCompleted);

        ViewUtils.applyColor(context, 0, tvFilterNumber);

        vpTasks.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (previousState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                    previousState = state;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            // Recolours the counts on every scroll callback, using the ViewPager's current item,
            // so the highlight follows swipes as well as clicks.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateTabColors(vpTasks.getCurrentItem());
            }
        });
    }

    /**
     * @param data date selection in which data would be shown
     *             use newInstance() of fragment in which we need date to show
     */
    public static ConsignmentFragment newInstance(Date data) {
        ConsignmentFragment fragment = new ConsignmentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_date", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * @param page   Index of page in which tasks are to be filtered
     * @param search Search Term to be filtered
     * Fliter alldata based on the seach key provided
     * */
    private synchronized void filterBySearch(int page, String search) {
        ConsignmentData unfilteredData = dashboardData;

        if (unfilteredData == null) {
            return;
        }

        if (!search.isEmpty()) {
            ConsignmentData filteredTasks = new ConsignmentData();

            ArrayList<ConsignmentItem> assigned = new ArrayList<>();
            ArrayList<ConsignmentItem> unassigned = new ArrayList<>();
            ArrayList<ConsignmentItem> successful = new ArrayList<>();

            for (ConsignmentItem task : unfilteredData.getAssignedList()) {
                if (task.getJobPickupAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getFleetName().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getJobPickupAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getJobDeliveryAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        AppUtils.formatDisplayId(task.getConsignmentId() + "").trim().toLowerCase().contains(search.toLowerCase())) {
                    assigned.add(task);
                }
            }

            for (ConsignmentItem task : unfilteredData.getCompletedList()) {
                if (task.getJobPickupAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getFleetName().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getJobPickupAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getJobDeliveryAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        AppUtils.formatDisplayId(task.getConsignmentId() + "").trim().toLowerCase().contains(search.toLowerCase())) {

                    successful.add(task);
                }
            }

            for (ConsignmentItem task : unfilteredData.getUnassignedList()) {
                if (task.getJobPickupAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getFleetName().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getJobPickupAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        task.getJobDeliveryAddress().trim().toLowerCase().contains(search.toLowerCase()) ||
                        AppUtils.formatDisplayId(task.getConsignmentId() + "").trim().toLowerCase().contains(search.toLowerCase())) {

                    unassigned.add(task);
                }
            }

            filteredTasks.setAssignedList(assigned);
            filteredTasks.setUnassignedList(unassigned);
            filteredTasks.setCompletedList(successful);
            updateCounts(getTabIndex(page, filteredTasks), filteredTasks);
        } else {
            updateCounts(getTabIndex(page, unfilteredData), unfilteredData);
        }
    }

    /*
     * Function to show tasks lists
     * */
    private void showList(final ArrayList<ConsignmentItem> taskResponse) {
        // Posts the whole pass to the UI thread because it updates views. It runs status filters,
        // then the split, then an empty search, which refreshes counts and the tab. Nothing
        // happens before onAttach sets context.
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ConsignmentItem> filteredResponse = applyStatusFilters(taskResponse);
                    splitByStatus(filteredResponse);
                    filterBySearch(vpTasks.getCurrentItem(), "");
                }
            });
        }
    }

    // ...]@] Scrollable Header [@][...
    private void setupAppBarListener() {
        abLMain.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Offsets are 0 when the bar is expanded and negative as it collapses. Adding the
                // filter row height delays the slide; for example, -100px with a 40px row gives
                // -60, moving the assigned count 36px left and 19.2px down and its label 12px
                // right.
                mVerticalOffset = verticalOffset;

                if (mVerticalOffset != 0) {
                    mVerticalOffset += flFilters.getHeight();
                }

                // When the filter row is taller than the collapsed distance the sum is positive,
                // and the views keep their last translation.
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
                if (verticalOffset <= 0) {
                    // Example: offset -60 gives 24 - 6 = 18sp, while offset -150 gives 9, which is
                    // clamped to 12sp.
                    float textsize = FONT_A - (verticalOffset * FONT_C);
                    textsize = Math.max(textsize, FONT_B);
                    tvTopAssigned.setTextSize(textsize);
                    tvTopUnassigned.setTextSize(textsize);
                    tvTopSuccessful.setTextSize(textsize);
                }
            }
        });
    }

    // ...]@] Set color of selected/unselected count [@][...
    private void updateTabColors(int currentPage) {
        // The selected tab's count and label are drawn in full white and the other two in
        // white_50. Any index other than 0, 1 or 2 leaves the colours unchanged.
        switch (currentPage) {
            case 0:
                tvTopAssigned.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBottomAssigned.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvTopUnassigned.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvBottomUnassigned.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvTopSuccessful.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBottomSuccessful.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                break;
            case 1:
                tvTopAssigned.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvBottomAssigned.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvTopUnassigned.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBottomUnassigned.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvTopSuccessful.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBottomSuccessful.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                break;
            case 2:
                tvTopAssigned.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBottomAssigned.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvTopUnassigned.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvBottomUnassigned.setTextColor(ContextCompat.getColor(context, R.color.white_50));
                tvTopSuccessful.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvBottomSuccessful.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }
    }

    /*
     * Shows the counts of the given data and selects the given page
     * */
    private void updateCounts(int position, ConsignmentData dashboardData) {
        try {
            // Returns early when the fragment is detached, since getChildFragmentManager and the
            // views need an attached fragment.
            if (!isAdded()) {
                return;
            }

            // Whatever set is passed is written to the cache, including a search-filtered copy.
            DashboardCache.setConsignmentData(dashboardData);

            tvTopAssigned.setText(String.valueOf(dashboardData.getAssignedList().size()));
            tvTopUnassigned.setText(String.valueOf(dashboardData.getUnassignedList().size()));
            tvTopSuccessful.setText(String.valueOf(dashboardData.getCompletedList().size()));

            // The adapter is created once on the first pass and only notified on later passes.
            if (mPagerAdapter == null) {
                mPagerAdapter = new TaskPagerAdapter(getChildFragmentManager());
                vpTasks.setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.notifyDataSetChanged();
            }

            vpTasks.setCurrentItem(position);
            updateTabColors(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @param jobArray Unfiltered arraylist of task
     * to separate task by their status into sperate arrays
     * */
    private void splitByStatus(ArrayList<ConsignmentItem> jobArray) {

        ArrayList<ConsignmentItem> successful = new ArrayList<>();
        ArrayList<ConsignmentItem> assigned = new ArrayList<>();
        ArrayList<ConsignmentItem> unassigned = new ArrayList<>();

        if (AppUtils.hasItems(jobArray)) {
            for (ConsignmentItem task : jobArray) {

                if (task.getJobStatus() == TaskStatusDisplay.UNASSIGNED.code
                        || task.getJobStatus() == TaskStatusDisplay.DECLINED.code
                        || task.getJobStatus() == TaskStatusDisplay.IGNORED.code
                        || task.getJobStatus() == TaskStatusDisplay.ASSIGNING.code
                        || task.getJobStatus() == TaskStatusDisplay.SCHEDULED.code) {
                    unassigned.add(task);
                } else if (task.getJobStatus() == TaskStatusDisplay.SUCCESSFUL.code
                        || task.getJobStatus() == TaskStatusDisplay.START_END.code
                        || task.getJobStatus() == TaskStatusDisplay.FAILED.code
                        || task.getJobStatus() == TaskStatusDisplay.CANCELED.code
                        || task.getJobStatus() == TaskStatusDisplay.FAILED_2.code
                        || task.getJobStatus() == TaskStatusDisplay.CANCELED_2.code
                        || task.getJobStatus() == TaskStatusDisplay.SUCCESSFUL_2.code
                        || task.getJobStatus() == TaskStatusDisplay.UNFULFILLED.code) {
                    successful.add(task);
                } else {
                    assigned.add(task);
                }
            }
        }

        if (dashboardData != null) {
            dashboardData.setUnassignedList(unassigned);
            dashboardData.setAssignedList(assigned);
            dashboardData.setCompletedList(successful);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // Both request codes refetch the same date without the loader.
                case 311:
                case 312:
                    fetchDashboard(mSelectedDate, false);
                    break;
                case 309:
                    // The returned list replaces the whole filter list, then the chips and the
                    // task pass are redone with the new selection.
                    filterArrayList = data.getParcelableArrayListExtra("FILTER");
                    refreshFilterChips();
                    showList(dashboardData != null ? dashboardData.getData() : new ArrayList<ConsignmentItem>());
                    break;
                // Request code used by the export launch in onMenuItemClick; the message returned
                // by the export screen is shown to the user.
                case 547:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String message = bundle.getString("export_task_message");
                        AppUtils.showMessage(context, message, 1);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity.
        this.context = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Order matters: views are bound and filters loaded before readArguments, which may
        // preselect a filter and display data right away.
        View rootView = inflater.inflate(R.layout.fragment_home_consignment, container, false);
        mUserData = AppSettings.getUserData(context);

        bindViews(rootView);
        loadFilters();

        readArguments();
        // The listeners are registered only when the host is a ConsignmentActivity, so other hosts
        // deliver no search or menu events.
        if (getActivity() != null && getActivity() instanceof ConsignmentActivity) {
            ((ConsignmentActivity) getActivity()).setSearchListener(this);
            ((ConsignmentActivity) getActivity()).setMenuItemListener(this);
        }
        setupAppBarListener();
        return rootView;
    }

    @Override
    public void onMenuItemClick(int itemId) {
        switch (itemId) {
            case R.id.llFilters:
                BaseApplication.getInstance().trackEvent("DashboardCounts", "fliter Click", "tasks_filter");

                Intent filterIntent = new Intent(context, FilterActivity.class);
                // Sends the current filter list, and the edited list returns through
                // onActivityResult with request code 309.
                filterIntent.putParcelableArrayListExtra("FILTER", filterArrayList);
                startActivityForResult(filterIntent, 309);
                break;

            case R.id.ll_export_task:
                // Export needs a connection; otherwise the offline dialog is shown and nothing is
                // launched.
                if (!AppUtils.isNetworkConnected(context)) {
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.internet_connectivity_issue_text));
                    builder.build().show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("merchant_id", merchant);
                    ActivityNavigator.startForResult(context, ExportTaskActivity.class, 547, bundle);
                }
                break;
        }
    }

    @Override
    public void onSearch(String search, boolean fromTyping) {
        if (fromTyping) {
            BaseApplication.getInstance().trackEvent("DashboardCounts", "Search type", "tasks_search");
        }
        // Each search starts again from the full task list, applying status filters and splitting
        // before the text match, so earlier searches don't narrow later ones.
        ArrayList<ConsignmentItem> filteredResponse = applyStatusFilters(dashboardData != null ? dashboardData.getData() : new ArrayList<ConsignmentItem>());
        splitByStatus(filteredResponse);
        filterBySearch(vpTasks.getCurrentItem(), search);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // When the page becomes visible, the refresh flag is cleared and data is reloaded from a
        // non-empty cache.
        if (visible) {
            DashboardCache.setNeedsRefresh(false);

            if (!DashboardCache.isCacheEmpty()) {
                dashboardData = DashboardCache.getConsignmentData();
                ArrayList<ConsignmentItem> filteredResponse = applyStatusFilters(dashboardData.getData());
                splitByStatus(filteredResponse);
            }
        }
        // Runs whether or not the page is visible, with page 0. getTabIndex then selects assigned
        // if it has tasks, else completed, else unassigned.
        filterBySearch(0, "");
    }

    @Override
    public void onClick(View view) {
        // The click handlers map assigned to tab 1, unassigned to tab 0 and completed to tab 2.
        int tabIndexToSetClick;
        switch (view.getId()) {
            case R.id.llAssigned:
                tabIndexToSetClick = 1;
                BaseApplication.getInstance().trackEvent("DashboardCounts", "click assigned", "task_assignned");

                vpTasks.setCurrentItem(tabIndexToSetClick);
                updateTabColors(tabIndexToSetClick);
                break;
            case R.id.llUnassigned:
                tabIndexToSetClick = 0;
                BaseApplication.getInstance().trackEvent("DashboardCounts", "click unassigned", "task_unassigned");

                vpTasks.setCurrentItem(tabIndexToSetClick);
                updateTabColors(tabIndexToSetClick);
                break;
            case R.id.llCompleted:
                tabIndexToSetClick = 2;
                BaseApplication.getInstance().trackEvent("DashboardCounts", "click completed", "tasks_completed");

                vpTasks.setCurrentItem(tabIndexToSetClick);
                updateTabColors(tabIndexToSetClick);
                break;
        }
    }

    /**
     * Reloads whatever is in the cache and redraws it through showList; a null cache shows an
     * empty list.
     */
    @Override
    public void onRefresh() {
        dashboardData = DashboardCache.getConsignmentData();
        ArrayList<ConsignmentItem> filteredResponse = dashboardData != null ? dashboardData.getData() : new ArrayList<ConsignmentItem>();
        showList(filteredResponse);
    }
}
