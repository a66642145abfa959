/*
 * Runs the manager's home screen. It loads one day's dashboard of tasks and agents from the
 * server, shows the counts, and hosts a three-page pager whose pages are tasks, map and agents.
 * onCreate reads the stored user, picks the first team, binds the views, and then either shows the
 * terms dialog or loads the dashboard. Every later reload goes through reloadDashboard into
 * loadDashboardData, whose isApiHitInProgress guard it shares with the two consignment requests.
 * The fields mSelectedDate, merchant, selectedTeam, currentItem and selectedConsignmentOrders
 * shape each request and the toolbar. Push notifications either patch the cached dashboard in
 * place or force a full reload, and results from launched screens and barcode scans return through
 * onActivityResult, keyed by request code.
 */
package com.lordato.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeImageTransform;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lordato.BaseApplication;
import com.lordato.adapters.DateTabsAdapter;
import com.lordato.enums.JobStatusLabel;
import com.lordato.enums.TaskStatusDisplay;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.ViewUtils2;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.helpers.dialogs.DatePickerFragment;
import com.lordato.helpers.dialogs.LoadingDialog;
import com.lordato.helpers.dialogs.SingleChoiceDialog;
import com.lordato.helpers.dialogs.TermsDialog;
import com.lordato.helpers.dialogs.TextInputDialog;
import com.lordato.helpers.dialogs.fleet.FleetCredentialsBuilder;
import com.lordato.helpers.dialogs.fleet.FleetCredentialsListener;
import com.lordato.listeners.AgentDataChangeListener;
import com.lordato.listeners.MapNotificationListener;
import com.lordato.listeners.MenuItemListener;
import com.lordato.listeners.NotificationListener;
import com.lordato.listeners.OnAgentSelectListener;
import com.lordato.listeners.SearchListener;
import com.lordato.models.AppNotification;
import com.lordato.models.Available;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.models.MerchantList.MerchantDataList;
import com.lordato.models.agentdetails.Job;
import com.lordato.models.dashboard.DashboardData;
import com.lordato.models.dashboard.DashboardResponse;
import com.lordato.models.dashboard.TasksItem;
import com.lordato.models.parcel.addtasktocosingnment.ParcelTaskData;
import com.lordato.models.taskProfile.TaskProfile;
import com.lordato.models.userdata.Fleet;
import com.lordato.models.userdata.Team;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.PermissionChecker;
import com.lordato.prefs.TextFormatter;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.RequestParams;
import com.lordato.settings.AgentAppSettingsFragment;
import com.lordato.settings.PreferencesFragment;
import com.lordato.utility.plugin.Logger;
import com.wewe.manager.R;

import app.resources2.ChatConfig;
import app.resources2.ChatSdk;
import app.resources2.ChatTheme;
import app.resources2.ChatUserSession;
import app.resources2.UnreadChatListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements the click, date-set, unread-count, notification, search-query and popup-menu
 * callbacks itself, so views, dialogs and the chat SDK register this activity directly. onClick
 * then tells the sources apart by view id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, UnreadChatListener, NotificationListener, SearchView.OnQueryTextListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Tag given to every fragment that showFragment places in the main container. All such
     * fragments share it because each replace swaps out the previous one.
     */
    private final static String TAG_FRAGMENT = "HomeActivity";
    private final static String TAG = HomeActivity.class.getSimpleName();
    private static final int ANIMATION_DELAY = 700;
    /**
     * Window in milliseconds for the second back press that exits. Presses at t=0 and t=1500 exit
     * the app; presses at t=0 and t=2500 only show the toast again.
     */
    private static final int BACK_PRESS_DELAY = 2000;
    /**
     * Latest dashboard. It is replaced on each successful load, replaced by an empty DashboardData
     * on error, and reloaded from DashboardCache at the start of each notification.
     */
    private DashboardData dashboardData;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast, because now minus 0 is far above BACK_PRESS_DELAY.
     */
    private long lastBackPressed;
    /**
     * Day the dashboard shows. onCreate sets it to now, and onDateSet sets it to the picked day at
     * the current time of day. It is sent with every dashboard request and passed to launched
     * screens.
     */
    private Date mSelectedDate = null;
    private LinearLayout rlMenu, llCreateTask, llAddAgent;
    private LinearLayout llDate, llSubSettings;
    private TextView tvDate;
    private TextView tvMonth;
    private TextView tvOnline, tvTasks;
    private TextView tvBusy;
    private TextView tvOffline;
    private TextView tvAgents, tvAgentAppSetting;
    private TextView tvPending;
    private TextView tvOngoing;
    private TextView tvComplete;
    private TextView tvOnTime;
    private TextView tvDelayed;
    private TextView tvCanceled, tvNotificationsCount, tvSliderSettings, tvSliderMerchant, tvCreateTask;
    private RelativeLayout rlUnassigned, rlBulkimport;
    private TextView tvUnassigned;
    private DrawerLayout drawerLayout;
    private ViewPager vpHome, vpDashboardAgents;
    private boolean isDrawerOpened;
    private MaterialMenuDrawable materialMenu;
    private SwipeRefreshLayout srlMain;
    private View vOverlayContent, vOverlay;
    private TabLayout tabHome;
    private DateTabsAdapter homePagerAdapter;
    /**
     * Set to true by the merchant picker when the admin row or the all-merchants row is chosen.
     */
    private boolean isAllMerchants = false, isAdminOnly = false;
    /**
     * Set while a dashboard or consignment request is in flight. loadDashboardData returns early
     * while it is set, so reloads asked for during that time are dropped, not queued.
     */
    private boolean isApiHitInProgress;
    private SearchView searchView;
    private ScrollView scrollParentContainer;
    private View vOverlayBulkimport, vPartition;
    private ImageView ivMenuButton, ivBulkImportDropdown;
    private LinearLayout llCreateAgent, llOptions, llmerchant;
    /**
     * Merchant filter for dashboard requests. Null means no merchant parameters. A user id of -1
     * means the all-merchants option, which sends only no_show_merchant_task. Any other id also
     * sends merchant_id.
     */
    private Merchant merchant = null;
    /**
     * Index of the current choice in the option list that fetchMerchants builds. Index 0 is always
     * the admin row.
     */
    private Integer selectedPosition = 0;
    /**
     * Receives search queries and task-menu clicks while the tasks page is shown, and refreshTasks
     * after a notification patches the cached dashboard.
     */
    private MenuItemListener taskNotificationListener;
    /**
     * Told to refresh after each notification that arrives while page 1, the map, is shown.
     */
    private MapNotificationListener mapNotificationListener;
    /**
     * Position of vpHome, using the title order from setupHomePager: 0 is tasks, 1 is map and 2 is
     * agents. It decides where search and menu events go and whether pull-to-refresh is enabled.
     */
    private int currentItem = 0;
    /**
     * Last page selected in the agents pager (vpDashboardAgents), recorded by its page listener.
     */
    private int viewPagerPosition;
    /**
     * Tab icons indexed by vpHome position. Each entry pairs with the same index in
     * unselectedicons.
     */
    private int[] selectedicons = {R.drawable.ic_task_selected, R.drawable.ic_map_selected, R.drawable.ic_agent_selected};

    private int[] unselectedicons = {R.drawable.ic_task_unselected, R.drawable.ic_map_unselected, R.drawable.ic_agent_unselected};
    private UserData mUserData;

    private SearchListener onSearchResults;
    /**
     * Receives search queries, agent-menu clicks and the add-agent button event while the page is
     * not the tasks page.
     */
    private AgentDataChangeListener agentDataChangeListener;
    private LinearLayout linearLayout;

    /**
     * Order ids ticked through updateConsignmentSelection. While it holds any ids, the create-task
     * button reads as add-to-consignment and asks for a consignment id instead of opening
     * CreateTaskActivity.
     */
    private ArrayList<String> selectedConsignmentOrders = new ArrayList<>();
    /**
     * Label for the create-task button, built in bindViews with consignment wording when the
     * logistics add-on is on. It is restored whenever the consignment selection empties.
     */
    private String createTaskText;

    /**
     * Fetches the user's merchants and shows a single-choice picker. Picking a different row
     * changes the merchant filter, saves it to DashboardCache and reloads the dashboard with a
     * loader.
     */
    private void fetchMerchants() {

        final RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();

        builder.add("access_token", AppSettings.getAccessToken(HomeActivity.this));
        builder.add("user_id", mUserData.getData().getUserId());

        final RequestParams params = builder.build();

        ApiClient client = ApiClient.getInstance(HomeActivity.this);
        client.getMerchantDetails(params.getMap()).enqueue(new ApiCallback<MerchantDataList>(HomeActivity.this, true, true) {

            @Override
            public void onSuccess(final MerchantDataList response) {
                final ArrayList<Merchant> data = response.getData();
                // optionsList and userIds are parallel lists: the title at index i shows the
                // merchant whose id is userIds[i].
                final ArrayList<String> optionsList = new ArrayList<>();

                // Add Admin as the always first option for all user_types

                final ArrayList<Integer> userIds = new ArrayList<>();
                // The admin row gets id 0 at index 0, so position 0 always means no merchant
                // filter.
                userIds.add(0, 0);

                optionsList.add(0, HomeActivity.this.getString(R.string.admin));

                // The all-merchants row, id -1, is added only when there are two or more
                // merchants. With three merchants the options are [Admin, All, m1, m2, m3] and the
                // ids are [0, -1, id1, id2, id3]. With one merchant they are just [Admin, m1] and
                // [0, id1].
                if (data.size() > 1) {
                    optionsList.add(1, HomeActivity.this.getString(R.string.all_merchant));
                    userIds.add(1, -1);
                }

                for (int i = 0; i < data.size(); i++) {
                    optionsList.add(data.get(i).getUsername());
                    userIds.add(data.get(i).getUserId());
                }

                // Re-finds the earlier choice in the fresh list, because merchants may have been
                // added or removed since the last fetch. If the saved merchant's id is still
                // present, its new index is used; otherwise the choice falls back to Admin and the
                // filter is cleared.
                if (selectedPosition != 0) {
                    if (selectedPosition == -1 && data.size() < 1) {
                        selectedPosition = 0;
                        merchant = null;
                    } else if (userIds.contains(merchant.getUserId())) {
                        selectedPosition = userIds.indexOf(merchant.getUserId());
                    } else {
                        selectedPosition = 0;
                        merchant = null;
                    }
                }

                // The last argument preselects the current row's title. The size check gives an
                // empty string when the saved index lies past the end of the list.
                SingleChoiceDialog.getInstance(HomeActivity.this).show(HomeActivity.this.getString(R.string.select_merchant), optionsList, false, new OnAgentSelectListener() {

                    @Override
                    public void onAgentSelected(final int position, String title) {
                        // Picking the row that is already selected does nothing, so no reload
                        // runs.
                        if (selectedPosition != position) {
                            if (position == 0) {
                                isAdminOnly = true;
                                merchant = null;
                                selectedPosition = position;
                                LoadingDialog.show(HomeActivity.this);
                                reloadDashboard(mSelectedDate, currentItem);

                            } else if (position == 1 && data.size() > 1) {
                                isAllMerchants = true;
                                selectedPosition = position;
                                merchant = new Merchant(-1, getString(R.string.all_merchant));
                                LoadingDialog.show(HomeActivity.this);
                                reloadDashboard(mSelectedDate, currentItem);

                            } else {
                                selectedPosition = position;
                                // Finds the merchant whose id matches the chosen row. The loader
                                // and the reload start only when a match is found.
                                for (final Merchant m : data) {
                                    if (m.getUserId().equals(userIds.get(position))) {
                                        merchant = m;
                                        LoadingDialog.show(HomeActivity.this);
                                        reloadDashboard(mSelectedDate, currentItem);
                                        break;
                                    }
                                }

                            }
                            // Saves the choice, including null for admin, whenever the position
                            // changed.
                            DashboardCache.saveMerchant(merchant);

                        }
                    }
                }, optionsList.size() > selectedPosition ? optionsList.get(selectedPosition) : "");
            }

            @Override
            public void onError(final ApiError error) {

            }
        });
    }

    /**
     * Empties the query without submitting it, drops focus and collapses the view to its icon.
     * Page switches and the tutorial call it so that an old filter is not carried onto another
     * page.
     */
    private void clearSearch() {
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setIconified(true);
    }

    /**
     * Closes the start drawer only when it is open. smoothScroll chooses between the animated and
     * the instant close.
     */
    private void closeDrawer(boolean smoothScroll) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START, smoothScroll);
        }
    }

    /**
     * Marks the setup wizard finished by storing step 6 on the server. The early return skips the
     * request when step 6 is already stored, which is also the state that stops
     * showFleetSetupPrompt.
     */
    private void markSetupWizardComplete() {
        if (mUserData.getData().getSetupWizardStep() == 6) {
            return;
        }

        final RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();

        builder.add("access_token", AppSettings.getAccessToken(HomeActivity.this));
        builder.add("action_type", "setup_wizard_step");
        builder.add("value", 6);

        final RequestParams params = builder.build();

        ApiClient client = ApiClient.getInstance(HomeActivity.this);
        // The second constructor flag is the slot that loadDashboardData fills from
        // isLoaderRequired; here it is false.
        client.updateActionManager(params.getMap()).enqueue(new ApiCallback<BaseResponse>(HomeActivity.this, false, true) {

            @Override
            public void onSuccess(BaseResponse response) {
                // Updates and saves the local user copy only after the server accepts, so a failed
                // call leaves the step unchanged and a later call sends it again.
                mUserData.getData().setSetupWizardStep(6);
                AppSettings.setUserDetails(HomeActivity.this, mUserData);

                BaseApplication.getInstance().trackEvent("Onboarding", "Onboarding Tutorial Completed", "onboarding_tutorial");
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }

    /**
     * Writes the section headers and the create-task label. Labels pass through TextFormatter, so
     * the task and agent wording follows the account's settings.
     */
    private void setTabLabels() {
        tvTasks.setText(TextFormatter.formatLabel(this, getString(R.string.task), false, true));
        tvCreateTask.setText(createTaskText);
        tvAgents.setText(TextFormatter.formatPluralLabel(this, getString(R.string.agent), false, true));
    }

    /**
     * Looks up every view, then sets visibility and layout from the user's flags and wires the
     * listeners. mUserData must already be loaded, because many of these lines read its flags.
     */
    private void bindViews() {
        llmerchant = findViewById(R.id.llmerchant);
        tvSliderMerchant = findViewById(R.id.tvSliderMerchant);
        drawerLayout = findViewById(R.id.activity_home_dl_main);
        srlMain = findViewById(R.id.frag_dashboard_srl_main);
        vpHome = findViewById(R.id.content_home_vp);
        tabHome = findViewById(R.id.tabHome);
        rlMenu = findViewById(R.id.frag_dashboard_rl_menu);
        llCreateTask = findViewById(R.id.frag_dashboard_rl_create_task);
        tvCreateTask = findViewById(R.id.frag_dashboard_tv_create_task);
        llCreateAgent = findViewById(R.id.frag_dashboard_add_agent);
        TextView tvAddAgent = findViewById(R.id.frag_dashboard_tv_add_agent);
        tvAddAgent.setText(TextFormatter.formatLabel(getApplicationContext(), getString(R.string.add_agent), true, true));
        llDate = findViewById(R.id.frag_dashboard_ll_date);
        tvDate = findViewById(R.id.frag_dashboard_tv_date);
        tvMonth = findViewById(R.id.frag_dashboard_tv_month);
        tvTasks = findViewById(R.id.frag_dashboard_tv_tasks);
        RelativeLayout rlAllTasks = findViewById(R.id.frag_dashboard_rl_all_tasks);
        TextView tvAllTasks = findViewById(R.id.frag_dashboard_tv_all_tasks);
        LinearLayout llPendingTasks = findViewById(R.id.frag_dashboard_ll_pending_tasks);
        tvPending = findViewById(R.id.frag_dashboard_tv_pending_count);
        TextView tvPendingHeader = findViewById(R.id.frag_dashboard_tv_pending_header);
        LinearLayout llOngoingTasks = findViewById(R.id.frag_dashboard_ll_ongoing_tasks);
        tvOngoing = findViewById(R.id.frag_dashboard_tv_ongoing_count);
        TextView tvOngoingHeader = findViewById(R.id.frag_dashboard_tv_ongoing_header);
        LinearLayout llSuccessfulTasks = findViewById(R.id.frag_dashboard_ll_successful_tasks);
        tvComplete = findViewById(R.id.frag_dashboard_tv_successful_count);
        TextView tvSuccessfulHeader = findViewById(R.id.frag_dashboard_tv_successful_header);
        LinearLayout llCanceledTasks = findViewById(R.id.frag_dashboard_ll_canceled_tasks);
        tvCanceled = findViewById(R.id.frag_dashboard_tv_canceled_count);
        TextView tvCanceledheader = findViewById(R.id.frag_dashboard_tv_canceled_header);
        LinearLayout llOnTimeTasks = findViewById(R.id.frag_dashboard_ll_ontime_tasks);
        tvOnTime = findViewById(R.id.frag_dashboard_tv_ontime_count);
        TextView tvOnTimeHeader = findViewById(R.id.frag_dashboard_tv_ontime_header);
        LinearLayout llDelayedTasks = findViewById(R.id.frag_dashboard_ll_delayed_tasks);
        tvDelayed = findViewById(R.id.frag_dashboard_tv_delayed_count);
        TextView tvDelayedHeader = findViewById(R.id.frag_dashboard_tv_delayed_header);
        rlUnassigned = findViewById(R.id.frag_dashboard_rl_unassigned);
        tvUnassigned = findViewById(R.id.frag_dashboard_tv_unassigned_count);
        tvAgents = findViewById(R.id.frag_dashboard_tv_agents);
        RelativeLayout rlAllAgents = findViewById(R.id.frag_dashboard_rl_all_agents);
        TextView tvAllAgents = findViewById(R.id.frag_dashboard_tv_all_agents);
        LinearLayout llOnline = findViewById(R.id.frag_dashboard_ll_online);
        tvOnline = findViewById(R.id.frag_dashboard_tv_online_count);
        LinearLayout llBusy = findViewById(R.id.frag_dashboard_ll_busy);
        tvBusy = findViewById(R.id.frag_dashboard_tv_busy_count);
        LinearLayout llOffline = findViewById(R.id.frag_dashboard_ll_offline);
        tvOffline = findViewById(R.id.frag_dashboard_tv_offline_count);
        TabLayout tbTabs = findViewById(R.id.frag_dashboard_tb_tabs);
        vpDashboardAgents = findViewById(R.id.frag_dashboard_vp_agents);
        tvNotificationsCount = findViewById(R.id.tvNotificationsCount);
        TextView tvSliderRealTime = findViewById(R.id.tvSliderRealTime);
        TextView tvSliderTutorial = findViewById(R.id.tvSliderTutorial);
        LinearLayout llExtensions = findViewById(R.id.llExtensions);
        TextView tvSliderUpdates = findViewById(R.id.tvSliderUpdates);
        TextView tvSliderProfile = findViewById(R.id.tvSliderProfile);
        TextView tvSliderCustomer = findViewById(R.id.tvSliderCustomer);
        TextView tvConsignment = findViewById(R.id.tvConsignment);
        LinearLayout llParcel = findViewById(R.id.parcelLL);
        // The parcel entry in the side menu is hidden for dispatchers.
        llParcel.setVisibility(mUserData.getData().getIsDispatcher() == 1 ? View.GONE : View.VISIBLE);
        TextView tvParcel = findViewById(R.id.tvParcel);
        TextView addAndScanTV = findViewById(R.id.scanAndAddTV);
        TextView tvScanToView = findViewById(R.id.tvSliderScanToView);
        tvSliderSettings = findViewById(R.id.tvSliderSettings);
        TextView tvSliderLogout = findViewById(R.id.tvSliderLogout);
        rlBulkimport = findViewById(R.id.rlBulkimport);
        vOverlayBulkimport = findViewById(R.id.vOverlayBulkimport);
        ivBulkImportDropdown = findViewById(R.id.ivBulkImportDropdown);
        scrollParentContainer = findViewById(R.id.scrollParentContainer);
        RelativeLayout rlSliderChat = findViewById(R.id.rlSliderChat);
        llOptions = findViewById(R.id.all_tasks_ll_options);
        llAddAgent = findViewById(R.id.activity_all_agents_ll_add_agent);
        vPartition = findViewById(R.id.vPartition);
        llSubSettings = findViewById(R.id.home_settings_sub_item);
        ivMenuButton = findViewById(R.id.ivslider);
        TextView tvSliderPreference = findViewById(R.id.tvSliderPreference);
        View vMerchantPartition = findViewById(R.id.vMerchantPartition);
        LinearLayout llLogistics = findViewById(R.id.logisticsLL);
        // The chat row appears only when the isHippoChatEnabled flag is on, the same flag that
        // controls initChat.
        rlSliderChat.setVisibility(mUserData.getData().isHippoChatEnabled() ? View.VISIBLE : View.GONE);
        // A limit of 3 keeps every agent tab's page in memory while tabs switch.
        vpDashboardAgents.setOffscreenPageLimit(3);
        tbTabs.setupWithViewPager(vpDashboardAgents);
        // Drawable that the drawer listener animates between burger and arrow. It is set as the
        // background of the menu button.
        materialMenu = new MaterialMenuDrawable(HomeActivity.this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        ivMenuButton.setBackground(materialMenu);
        tvAgentAppSetting = findViewById(R.id.tvAgentAppSetting);
        searchView = findViewById(R.id.search_bar);
        View vScanToViewMargin = findViewById(R.id.vScanToViewMargin);
        searchView.setQueryHint(getString(R.string.text_in_search) + " " + TextFormatter.formatLabel(getApplicationContext(), getString(R.string.task), true, true));
        searchView.setOnQueryTextListener(HomeActivity.this);
        linearLayout = findViewById(R.id.llcreate_task);

        View extensionMargin = findViewById(R.id.extensionMargin);
        // Expanding search hides the create-task row and slides the search bar in. The close
        // listener below brings the row back.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.clearAnimation();
                YoYo.with(Techniques.SlideInLeft).duration(500L).playOn(searchView);
                linearLayout.setVisibility(View.GONE);
            }
        });
        // Extensions are hidden together with their margin for dispatchers and merchants.
        if (mUserData.getData().getIsDispatcher() == 1 || mUserData.getData().getIsMerchant() == 1) {
            AppUtils.setAllVisibility(View.GONE, llExtensions, extensionMargin);
        } else {
            AppUtils.setAllVisibility(View.VISIBLE, llExtensions, extensionMargin);
        }
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.clearAnimation();
                linearLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInRight).duration(300L).playOn(searchView);
                // Returning false lets SearchView carry out its own close after the row is
                // restored.
                return false;
            }
        });

        // The merchant entries appear only for a plain manager with the merchant add-on. In every
        // other case the bulk-import popup is placed with margins that mirror for right-to-left
        // layouts: 25dp start and 190dp end in RTL, against 200dp start and 25dp end otherwise.
        if (mUserData.getData().getMerchantAddOn() == 1 && mUserData.getData().getIsDispatcher() == 0 && mUserData.getData().getIsMerchant() == 0) {
            AppUtils.setAllVisibility(View.VISIBLE, llmerchant, tvSliderMerchant, vMerchantPartition);
        } else if (AppUtils.isRtl(this)) {
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(AppUtils.dpToPx(this, 25), AppUtils.dpToPx(this, 40), AppUtils.dpToPx(this, 190), 0);
            rlBulkimport.setLayoutParams(layoutParams2);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(AppUtils.dpToPx(this, 200), AppUtils.dpToPx(this, 40), AppUtils.dpToPx(this, 25), 0);
            rlBulkimport.setLayoutParams(layoutParams);
        }

        ViewUtils.applyTextStyles(this, 3, tvTasks, tvAgents, tvPending, tvPendingHeader, tvOngoing, tvOngoingHeader, tvComplete, tvSuccessfulHeader, tvCanceled, tvCanceledheader, tvOnTime, tvOnTimeHeader, tvDelayed, tvDelayedHeader);
        ViewUtils.applyTextStyles(this, 0, tvAllTasks, tvAllAgents, tvUnassigned, tvOnline, tvBusy, tvOffline);
        // Routes all these views to onClick, which tells them apart by id. llCreateTask and rlMenu
        // appear twice; setting the same listener again has no further effect.
        AppUtils.setAllOnClickListeners(this, rlAllTasks, rlAllAgents, llOnline, llOffline, llBusy, rlUnassigned, llPendingTasks, llOngoingTasks, llSuccessfulTasks, llCanceledTasks, llOnTimeTasks, llDelayedTasks, rlMenu, llCreateTask, llDate, tvSliderUpdates, tvSliderProfile, tvSliderSettings, tvSliderLogout, findViewById(R.id.tvSliderChat), tvSliderTutorial, tvSliderRealTime, llOptions, llCreateAgent, llCreateTask, rlMenu, llExtensions, tvSliderPreference, tvSliderCustomer, tvConsignment, tvParcel, addAndScanTV, tvScanToView, tvAgentAppSetting);
        // Create-task is shown whenever the logistics add-on is on, whatever the permission.
        // Otherwise PermissionChecker decides.
        llCreateTask.setVisibility(mUserData.getData().istLogisticsAddonEnabled() || PermissionChecker.canCreateTask(HomeActivity.this) ? View.VISIBLE : View.GONE);
        ivBulkImportDropdown.setVisibility(mUserData.getData().istLogisticsAddonEnabled() ? View.GONE : View.VISIBLE);
        // With logistics, the partition becomes 2dp wide with a 10dp start margin and is set
        // INVISIBLE rather than GONE, so it still takes up its space in the row.
        if (mUserData.getData().istLogisticsAddonEnabled()) {
            LinearLayout.LayoutParams parl = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 2),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            parl.setMargins(AppUtils.dpToPx(this, 10), 0, 0, 0);
            vPartition.setLayoutParams(parl);
            vPartition.setVisibility(View.INVISIBLE);
        }
        // The agent-app settings label puts the account's own name for fleets into the string.
        tvAgentAppSetting.setText(getResources().getString(R.string.agent_app, mUserData.getData().getCallFleetAs()));
        tvSliderCustomer.setVisibility(PermissionChecker.canReadRule3(HomeActivity.this) ? View.VISIBLE : View.GONE);
        // Pull-to-refresh reloads the same day. It shows no LoadingDialog because the swipe
        // spinner is already visible, and both callbacks stop that spinner.
        srlMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadDashboard(mSelectedDate, currentItem);
            }
        });

        vpDashboardAgents.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Recolors the online, busy and offline labels on each scroll frame so they track
                // the page being dragged.
                selectAgentTab(vpDashboardAgents.getCurrentItem());
            }

            @Override
            public void onPageSelected(int i) {
                viewPagerPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Scan-to-view appears only for non-merchants whose barcode flag is the string "1" or who
        // have automatic barcodes.
        if (mUserData.getData().getIsMerchant() == 0 && (mUserData.getData().getBarcode().equalsIgnoreCase("1")
                || mUserData.getData().getAutomatic_barcode())) {
            tvScanToView.setVisibility(View.VISIBLE);
            vScanToViewMargin.setVisibility(View.VISIBLE);
        }

        // Stored in a field so that updateConsignmentSelection and the consignment callbacks can
        // restore it once the selection empties.
        createTaskText = TextFormatter.formatLabel(this, getString(
                mUserData.getData().istLogisticsAddonEnabled() ? R.string.create_consignment : R.string.create_task), true, true);

        llLogistics.setVisibility(mUserData.getData().istLogisticsAddonEnabled() ? View.VISIBLE : View.GONE);

        // Without the rule-13 permission, the agent-app settings entry is hidden. With it, the
        // settings row's arrow shows whether the sub-menu is expanded.
        if (PermissionChecker.canReadRule13(HomeActivity.this)) {
            ViewUtils2.setDrawablesWithBounds(R.drawable.ic_icon_settings, 0, llSubSettings.getVisibility() == View.VISIBLE ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down, 0, tvSliderSettings);
        } else {
            tvAgentAppSetting.setVisibility(View.GONE);
        }

    }

    /**
     * Starts the chat SDK for this user, applying a fixed theme, then sets up the session,
     * registers for unread counts and connects.
     */
    private void initChat() {
        int userId = mUserData.getData().getUserId();

        // Dispatchers sign in to chat with their dispatcher user id rather than the account's user
        // id.
        if (mUserData.getData().getIsDispatcher() == 1) {
            userId = mUserData.getData().getDispatcherUserId();
        }

        Logger.log(TAG, "USER ID" + " :: " + userId);
        // Logs only whether a device token exists, never the token itself.
        Logger.log(TAG, "DEVICE TOKEN" + " :: " + (AppSettings.getDeviceToken(HomeActivity.this) != null ? "available" : "missing"));

        final HashMap<String, Object> customParams = new HashMap<>();
        customParams.put("role", 2);
        customParams.put("app_name", getString(R.string.app_name));
        customParams.put("device_type", 6);

        // The app id is the user id with a fixed suffix appended as text: user id 42 gives
        // "42603".
        final String APP_ID_PRODUCTION = userId + "603";


        Logger.log(TAG, "App Type" + " :: " + APP_ID_PRODUCTION);

        // Every theme color is fixed here and does not depend on the app's resources.
        final ChatTheme.Builder themeBuilder = new ChatTheme.Builder();
        themeBuilder.setBackgroundColor("#ffffff");
        themeBuilder.setTextColor("#000000");
        themeBuilder.setHeaderColor("#ffffff");
        themeBuilder.setDividerColor("#f5f5f5");
        themeBuilder.setTitleColor("#000000");
        themeBuilder.setAccentColor("#4695f6");
        themeBuilder.setAccentTextColor("#000000");
        themeBuilder.setHintColor("#8e8e8e");
        themeBuilder.setSubHintColor("#8e8e8e");
        themeBuilder.setIconTintColor("#000000");
        themeBuilder.setBorderColor("#c7c7c7");
        themeBuilder.setSurfaceColor("#ffffff");
        themeBuilder.setStrokeColor("#c7c7c7");
        themeBuilder.setSecondaryTextColor("#7c7c7c");
        themeBuilder.setLinkColor("#4695f6");
        themeBuilder.setLinkPressedColor("#4695f6");
        themeBuilder.setBubbleTextColor("#ffffff");
        themeBuilder.setBubbleStrokeColor("#c7c7c7");
        themeBuilder.setBubbleBackgroundColor("#2c2333");
        themeBuilder.setCardColor("#ffffff");
        themeBuilder.setButtonColor("#4695f6");
        themeBuilder.setButtonTextColor("#2c2333");
        themeBuilder.setButtonPressedColor("#8e8e8e");
        final ChatTheme chatTheme = themeBuilder.build();

        // The user's access token, auto-login, the app id built above, the custom role parameters,
        // the "live" environment, the provider authority and the device token all go into one
        // config.
        ChatConfig.Builder configBuilder = new ChatConfig.Builder();
        configBuilder.setAccessToken(mUserData.getData().getAccessToken());
        configBuilder.setAutoLogin(true);
        configBuilder.setAppId(APP_ID_PRODUCTION);
        configBuilder.setCustomParams(customParams);
        configBuilder.setEnvironment("live");
        configBuilder.setProviderAuthority(AppSettings.getProviderAuthority());
        configBuilder.setDeviceToken(AppSettings.getDeviceToken(HomeActivity.this));
        configBuilder.setTheme(chatTheme);

        // Initialize SDK
        ChatSdk.init(HomeActivity.this, configBuilder.build());

        // Setup current user/agent
        ChatUserSession.setup(HomeActivity.this, AppSettings.getHippoBundle());
        // Runs after init, since this and the connect call below reach the SDK through
        // ChatSdk.getInstance().
        ChatSdk.getInstance().setUnreadListener(this);

        // Connect socket
        ChatSdk.getInstance().connect();

    }

    /**
     * Builds the analytics login address by appending the access token, external_parameters=1 and
     * the user id as query parameters, joining the values exactly as given.
     */
    private String buildAnalyticsUrl(String access_token, String user_id) {
        return "https://analytics.app.example/login?access_token=" + access_token
                + "&external_parameters=1&user_id=" + user_id;

    }

    /**
     * Sends an analytics event with the username and id separated by two spaces when a stored user
     * exists. The support chat opens either way.
     */
    private void openHippoChat() {
        final UserData userData = AppSettings.getUserData(this);
        if (userData != null && userData.getData() != null) {
            String username_id = userData.getData().getUsername() + "  " + userData.getData().getUserId();
            BaseApplication.getInstance().trackEvent("Hippo Chat", "hippo chat clicked", username_id);
        }
        ChatSdk.getInstance().openSupport(this, getString(R.string.support));
    }

    private void openExtensions(String access_token) {
        AppUtils.openUrl(this, "https://extensions.app.example/page/login?access_token=" + access_token);
    }

    /**
     * Hides the keyboard, then shows the date picker preset to the current day. Its result arrives
     * in onDateSet.
     */
    private void showDatePicker() {
        try {
            AppUtils.hideKeyboardForView(HomeActivity.this, llDate);
            DatePickerFragment dialog = new DatePickerFragment();
            dialog.setOnDateSetListener(this);
            dialog.setPositiveButtonText(getString(R.string.date_time_picker_positive_button));
            dialog.setNegativeButtonText(getString(R.string.date_time_picker_negative_button));
            if (mSelectedDate != null) {
                dialog.setSelectedDate(mSelectedDate);
            }
            dialog.show(getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the analytics page in WebViewActivity, passing the address and header in a bundle,
     * under request code 548.
     */
    private void openRealTimeAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString("url_webview", buildAnalyticsUrl(mUserData.getData().getAccessToken(), String.valueOf(mUserData.getData().getUserId())));
        bundle.putString("header_webview", getString(R.string.real_time_analytics));
        ActivityNavigator.startActivityForResultWithBundle(HomeActivity.this, WebViewActivity.class, 548, bundle);
    }

    /**
     * Asks the server to send the agent's login details again. On success it shows a dialog saying
     * they went out by SMS and email; on error it shows nothing extra.
     */
    private void resendAgentCredentials(String fleetId) {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(HomeActivity.this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("fleet_id", fleetId);

        RequestParams params = builder.build();

        ApiClient client = ApiClient.getInstance(HomeActivity.this);
        client.resendAgentCredentials(params.getMap()).enqueue(new ApiCallback<BaseResponse>(HomeActivity.this, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(HomeActivity.this);
                builder.setMessage(getString(R.string.credentials_were_sent_via_sms_and_email));
                builder.build().show();
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Adds the task behind a scanned barcode to the consignment whose id the user typed. It sets
     * the shared request guard so that dashboard reloads wait until this call returns.
     */
    private void addScannedParcelToConsignment(String consignmentId, String barCodeId) {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(HomeActivity.this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("consignment_id", consignmentId);
        builder.add("barcode", barCodeId);
        isApiHitInProgress = true;

        ApiClient client = ApiClient.getInstance(HomeActivity.this);
        client.getScanParcel(builder.build().getMap()).enqueue(new ApiCallback<ParcelTaskData>(HomeActivity.this, true, true) {

            @Override
            public void onError(ApiError error) {
                isApiHitInProgress = false;
            }

            @Override
            public void onSuccess(ParcelTaskData response) {
                isApiHitInProgress = false;

                // A non-empty invalid-task list means some ids were rejected. They are joined with
                // commas, for example [12, 15] becomes "12, 15", after the error text and two
                // line-break tags.
                if (response.getData() != null && !AppUtils.isListEmpty(response.getData().getInvalidtasks())) {
                    StringBuilder invalidMessage = new StringBuilder();

                    for (Integer item : response.getData().getInvalidtasks()) {
                        if (!invalidMessage.toString().isEmpty()) {
                            invalidMessage.append(", ");
                        }
                        invalidMessage.append(item);
                    }

                    invalidMessage.insert(0, getString(R.string.add_task_to_consignment_error) + "<br/><br/>");

                    AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(HomeActivity.this);
                    dialogBuilder.setMessage(invalidMessage.toString());
                    dialogBuilder.setGravity(Gravity.START);
                    dialogBuilder.build().show();
                } else {

                    // Full success refreshes the pager for the same day and clears the consignment
                    // selection so the button shows the create label again.
                    if (homePagerAdapter != null) {
                        homePagerAdapter.updateDate(mSelectedDate);
                    }
                    selectedConsignmentOrders.clear();
                    tvCreateTask.setText(createTaskText);
                    AppUtils.showMessage(HomeActivity.this, getString(R.string.task_added_in_consignment), 1);
                }
            }
        });
    }

    /**
     * Delegates to loadDashboardData with every flag false, so no loader is requested. Callers
     * that want a loader show LoadingDialog first, and setupHomePager or the error callback hides
     * it.
     */
    private void reloadDashboard(Date selectedDate, int currentItem) {
        loadDashboardData(false, selectedDate, false, false, false);
    }

    /**
     * Puts the fragment in the main container and adds the change to the back stack. onBackPressed
     * pops it and reloads the dashboard.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frag_container, fragment, TAG_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Adds the selected orders to a consignment. The ids travel as the text form of
     * Arrays.toString: {"a", "b"} becomes "[a, b]".
     */
    private void addTasksToConsignment(String consignmentId, String[] mtaskID) {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(HomeActivity.this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("consignment_id", consignmentId);
        builder.add("task_ids", Arrays.toString(mtaskID));
        isApiHitInProgress = true;

        ApiClient client = ApiClient.getInstance(HomeActivity.this);
        client.addConsignmentTask(builder.build().getMap()).enqueue(new ApiCallback<ParcelTaskData>(HomeActivity.this, true, true) {

            @Override
            public void onError(ApiError error) {
                isApiHitInProgress = false;
            }

            @Override
            public void onSuccess(ParcelTaskData response) {
                isApiHitInProgress = false;

                // Same handling as the scan path: rejected ids appear in a dialog, and full
                // success refreshes the pager and clears the selection.
                if (response.getData() != null && !AppUtils.isListEmpty(response.getData().getInvalidtasks())) {
                    StringBuilder invalidMessage = new StringBuilder();

                    for (Integer item : response.getData().getInvalidtasks()) {
                        if (!invalidMessage.toString().isEmpty()) {
                            invalidMessage.append(", ");
                        }
                        invalidMessage.append(item);
                    }

                    invalidMessage.insert(0, getString(R.string.add_task_to_consignment_error) + "<br/><br/>");

                    AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(HomeActivity.this);
                    dialogBuilder.setMessage(invalidMessage.toString());
                    dialogBuilder.setGravity(Gravity.START);
                    dialogBuilder.build().show();
                } else {
                    if (homePagerAdapter != null) {
                        homePagerAdapter.updateDate(mSelectedDate);
                    }
                    selectedConsignmentOrders.clear();
                    tvCreateTask.setText(createTaskText);
                    AppUtils.showMessage(HomeActivity.this, getString(R.string.task_added_in_consignment), 1);
                }
            }
        });
    }

    /**
     * Tab order is online 0, busy 1, offline 2. The label of the chosen tab turns black and the
     * other two fade to 50 percent black, and then the agents pager moves to that tab.
     */
    private void selectAgentTab(int position) {
        switch (position) {
            case 0:
                tvOnline.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvOffline.setTextColor(ContextCompat.getColor(this, R.color.black_50));
                tvBusy.setTextColor(ContextCompat.getColor(this, R.color.black_50));
                break;
            case 1:
                tvOnline.setTextColor(ContextCompat.getColor(this, R.color.black_50));
                tvOffline.setTextColor(ContextCompat.getColor(this, R.color.black_50));
                tvBusy.setTextColor(ContextCompat.getColor(this, R.color.black));
                break;
            case 2:
                tvOnline.setTextColor(ContextCompat.getColor(this, R.color.black_50));
                tvOffline.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvBusy.setTextColor(ContextCompat.getColor(this, R.color.black_50));
                break;
        }

        vpDashboardAgents.setCurrentItem(position);
    }

    /**
     * Tells the chat SDK about every agent in the current dashboard, tagging each as "driver" plus
     * its fleet id, so fleet 17 becomes "driver17". It uses the lists that categorizeAgents filled
     * and does nothing before the first load.
     */
    private void sendAgentIdsToChat() {
        if (dashboardData != null) {
            ArrayList<Available> allAgents = new ArrayList<>();
            allAgents.addAll(dashboardData.getAvailableAgentList());
            allAgents.addAll(dashboardData.getBusyAgentList());
            allAgents.addAll(dashboardData.getOfflineAgentList());

            ArrayList<String> agentIds = new ArrayList<>();

            for (Available item : allAgents) {
                agentIds.add("driver" + item.getFleetId());
                Logger.log(TAG, "Agent ID" + " :: " + item.getFleetId());
            }

            if (mUserData.getData().isHippoChatEnabled()) {
                ChatSdk.getInstance().setAgentTags(agentIds);
            }
        }
    }

    /**
     * Shows the day as two digits and the month as an uppercased short name in the app's locale,
     * for example "05" and "MAR".
     */
    private void updateDateViews(Date date) {
        String mDay = DateUtils.getInstance().formatDate(date, "dd", AppSettings.getLocale(this));
        String mMonth = DateUtils.getInstance().formatDate(date, "MMM", AppSettings.getLocale(this));

        tvDate.setText(mDay);
        tvMonth.setText(mMonth.toUpperCase());
    }

    /**
     * Puts the unselected icon on all three tabs. Missing tabs are tolerated because the exception
     * is caught, as getTabAt returns null before the tabs exist.
     */
    private void resetTabIcons() {
        try {
            tabHome.getTabAt(0).setIcon(unselectedicons[0]);
            tabHome.getTabAt(1).setIcon(unselectedicons[1]);
            tabHome.getTabAt(2).setIcon(unselectedicons[2]);
        } catch (Exception e) {
        }
    }

    /**
     * Wires the bulk-import and merchant clicks, and keeps the menu icon in step with the drawer
     * through isDrawerOpened.
     */
    private void setupDrawerListener() {
        AppUtils.setAllOnClickListeners(this, rlBulkimport, vOverlayBulkimport, ivBulkImportDropdown, tvSliderMerchant, llmerchant);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // State 0 is DrawerLayout's idle state. Once motion stops, the icon snaps to the
                // arrow when open and the burger when closed.
                if (newState == 0) {
                    if (isDrawerOpened) {
                        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While opening, the slide offset 0..1 drives the morph directly, so 0.3 gives
                // 0.3. While closing a drawer that was open, it maps to 2 minus the offset, so 0.3
                // gives 1.7 and the icon continues forward instead of reversing.
                materialMenu.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, isDrawerOpened ? 2 - slideOffset : slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawerOpened = false;
            }
        });
    }

    /**
     * Requests content transitions. This has to happen before super.onCreate and setContentView,
     * because window features must be requested before any content is added.
     */
    private void setupWindowTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setEnterTransition(new ChangeImageTransform());
            getWindow().setExitTransition(new ChangeImageTransform());
        }
    }

    /**
     * The first call builds the adapter, the page listener and the tabs. Later calls only pass the
     * current date to the existing adapter. Both paths clear the refresh-pending flag and hide the
     * loader, which ends the loader shown before a reload.
     */
    private void setupHomePager() {
        if (homePagerAdapter == null) {
            Logger.log(TAG, "SetupAdapter");
            String[] titles = new String[3];
            titles[0] = TextFormatter.formatLabel(HomeActivity.this, getString(R.string.task), true, true);
            titles[1] = getString(R.string.map);
            titles[2] = TextFormatter.formatPluralLabel(this, getString(R.string.agent), true, true);
            homePagerAdapter = new DateTabsAdapter(titles, getSupportFragmentManager(), mSelectedDate);

            // A limit of 2 keeps all three pages alive, so switching pages does not rebuild them.
            vpHome.setOffscreenPageLimit(2);

            vpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    clearSearch();
                    currentItem = position;
                    searchView.onActionViewCollapsed();
                    linearLayout.setVisibility(View.VISIBLE);

                    if (position == 0) {
                        searchView.setQueryHint(getString(R.string.text_in_search) + " " +
                                TextFormatter.formatLabel(getApplicationContext(), getString(R.string.task), false, true));
                        ivBulkImportDropdown.setVisibility(mUserData.getData().istLogisticsAddonEnabled() ? View.GONE : View.VISIBLE);
                        vPartition.setVisibility(mUserData.getData().istLogisticsAddonEnabled() ? View.INVISIBLE : View.VISIBLE);
                        // The button keeps showing add-to-consignment while orders are still
                        // selected from the tasks page.
                        tvCreateTask.setText((selectedConsignmentOrders.size() > 0) ? getString(R.string.add_consignment) : createTaskText);
                        llOptions.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.VISIBLE);
                        llCreateTask.setVisibility(mUserData.getData().istLogisticsAddonEnabled() || PermissionChecker.canCreateTask(getApplicationContext()) ? View.VISIBLE : View.GONE);
                        llCreateAgent.setVisibility(View.GONE);

                    } else if (position == 1) {
                        ivBulkImportDropdown.setVisibility(mUserData.getData().istLogisticsAddonEnabled() ? View.GONE : View.VISIBLE);
                        llCreateTask.setVisibility(mUserData.getData().istLogisticsAddonEnabled() || PermissionChecker.canCreateTask(getApplicationContext()) ? View.VISIBLE : View.GONE);
                        vPartition.setVisibility(mUserData.getData().istLogisticsAddonEnabled() ? View.INVISIBLE : View.VISIBLE);
                        tvCreateTask.setText((selectedConsignmentOrders.size() > 0) ? getString(R.string.add_consignment) : createTaskText);
                        llCreateAgent.setVisibility(View.GONE);
                        llOptions.setVisibility(View.GONE);
                        searchView.setVisibility(View.GONE);

                    } else {
                        searchView.setQueryHint(getString(R.string.text_in_search) + " " +
                                TextFormatter.formatPluralLabel(getApplicationContext(), getString(R.string.agents), false, false));
                        llOptions.setVisibility(View.GONE);
                        ivBulkImportDropdown.setVisibility(View.GONE);
                        llCreateTask.setVisibility(View.GONE);
                        llCreateAgent.setVisibility(View.GONE);
                        vPartition.setVisibility(View.GONE);
                        searchView.setVisibility(View.VISIBLE);

                        // On the agents page, add-agent is hidden when a merchant filter is set
                        // with any id other than -2. Otherwise it depends on the create-driver
                        // permission, using INVISIBLE to keep its space.
                        if (merchant != null && merchant.getUserId() != -2) {
                            llCreateAgent.setVisibility(View.GONE);
                        } else {
                            llCreateAgent.setVisibility(PermissionChecker.canCreateDriverRule2(getApplicationContext()) ?
                                    View.VISIBLE : View.INVISIBLE);
                        }
                    }

                    HomeActivity.this.vpHome.setCurrentItem(position);

                    // Pull-to-refresh is enabled only on the tasks and agents pages.
                    if (currentItem == 0 || currentItem == 2) {
                        srlMain.setEnabled(true);
                    } else if (currentItem == 1) {
                        srlMain.setEnabled(false);
                    }

                    resetTabIcons();
                    try {
                        tabHome.getTabAt(position).setIcon(selectedicons[position]);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }
            });
            vpHome.setAdapter(homePagerAdapter);
            tabHome.setupWithViewPager(vpHome);
            resetTabIcons();
            // On first setup, tab 0 gets the selected icon for whatever page currentItem records.
            tabHome.getTabAt(0).setIcon(selectedicons[currentItem]);
        } else {
            homePagerAdapter.updateDate(mSelectedDate);
        }
        DashboardCache.setRefreshPending(false);
        LoadingDialog.hide();
    }

    /**
     * Shows the task options popup anchored to the tapped view. Its filter and export titles are
     * reformatted through TextFormatter, and its clicks come back to onMenuItemClick.
     */
    private void showTaskMenu(View anchor) {

        PopupMenu popup = new PopupMenu(HomeActivity.this, anchor, 0, 0, R.style.appPopupMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_view_task, popup.getMenu());
        popup.setOnMenuItemClickListener(HomeActivity.this);

        popup.getMenu().findItem(R.id.llFilters).setTitle(TextFormatter.formatLabel(this, popup.getMenu().findItem(R.id.llFilters).getTitle().toString(), true, true));

        popup.getMenu().findItem(R.id.ll_export_task).setTitle(TextFormatter.formatLabel(this, popup.getMenu().findItem(R.id.ll_export_task).getTitle().toString(), true, true));
        popup.show();
    }

    /**
     * When the terms must be shown, the first dashboard load waits until the user accepts in the
     * dialog. Otherwise the dashboard loads at once behind a loader.
     */
    private void checkTermsAndConditions() {
        if (mUserData.getData().showTermsAndConditions()) {
            final TermsDialog.Builder builder = new TermsDialog.Builder(this);
            builder.setTitle(R.string.agree_text);
            builder.setAccessToken(mUserData.getData().getAccessToken());
            builder.setPolicy(mUserData.getData().getPolicyData());
            builder.setListener(new TermsDialog.TermsDialogListener() {

                @Override
                public void onAccept() {
                    acceptTermsAndConditions();
                }
            });
            builder.build().show();
        } else {
            LoadingDialog.show(HomeActivity.this);
            reloadDashboard(mSelectedDate, -1);
        }
    }

    /**
     * Runs the walkthrough overlays on the tasks page. The chain starts with dummy agents (or with
     * create-task when showReceivedTasks is false), then goes to menu, side menu and
     * congratulation. Skip and back hide every overlay and mark the wizard complete.
     */
    private void showTutorial(boolean showReceivedTasks) {
        clearSearch();
        vpHome.setCurrentItem(0);
        scrollParentContainer.fullScroll(View.FOCUS_UP);
        final RelativeLayout rlmenuPopup = findViewById(R.id.rlmenuPopup);
        final RelativeLayout rlCreateTaskPopup = findViewById(R.id.rlCreateTaskPopup);
        final RelativeLayout rlReceivedPopup = findViewById(R.id.rlReceivedPopup);
        final RelativeLayout rldummyAgentsPopup = findViewById(R.id.rldummyAgentsPopup);
        final RelativeLayout rlCongratulationPopup = findViewById(R.id.rlCongratulationPopup);
        final RelativeLayout rlSideMenu = findViewById(R.id.rlSideMenu);
        final RelativeLayout rlWalkthrough = findViewById(R.id.rlWalkthrough);
        final RelativeLayout rlWalkthroughSide = findViewById(R.id.rlWalkthroughSide);
        final Button btnDummyAgentsNext = findViewById(R.id.btnDummyAgentsNext);
        final Button btnCreateTaskNext = findViewById(R.id.btnCreateTaskNext);
        final Button btnReceivedTaskNext = findViewById(R.id.btnReceivedTaskNext);
        final Button btnMenuNext = findViewById(R.id.btnMenuNext);
        final Button btnCongratulationNext = findViewById(R.id.btnCongratulationNext);
        final Button btnSideMenuNext = findViewById(R.id.btnSideMenuNext);
        final LinearLayout llWalkthroughBack = findViewById(R.id.llWalkthroughHome);
        final LinearLayout llSkipSideMenu = findViewById(R.id.llSkipSideMenu);
        vOverlayContent = findViewById(R.id.vOverlayContent);
        vOverlay = findViewById(R.id.vOverlay);
        AppUtils.setAllVisibility(View.VISIBLE, vOverlayContent, rlWalkthrough, rldummyAgentsPopup);

        llSkipSideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick goes through onClick, which toggles the drawer, and closeDrawer
                // then makes sure it ends closed.
                rlMenu.performClick();
                AppUtils.setAllVisibility(View.GONE, vOverlayContent, vOverlay, rldummyAgentsPopup, rlmenuPopup, rlCreateTaskPopup,
                        rlReceivedPopup, rlSideMenu, rlWalkthrough, rlCongratulationPopup, rlWalkthroughSide);
                closeDrawer(true);
                markSetupWizardComplete();
            }
        });

        llWalkthroughBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markSetupWizardComplete();
                AppUtils.setAllVisibility(View.GONE, vOverlayContent, vOverlay,
                        rldummyAgentsPopup, rlmenuPopup, rlCreateTaskPopup, rlReceivedPopup, rlSideMenu, rlWalkthrough, rlCongratulationPopup, rlWalkthroughSide);
            }
        });
        if (!showReceivedTasks) {
            rldummyAgentsPopup.setVisibility(View.GONE);
            rlCreateTaskPopup.setVisibility(View.VISIBLE);
        } else {
            // From the fleet prompt, the walkthrough starts on the agents page with the
            // dummy-agents popup, whose next button returns to the tasks page.
            vpHome.setCurrentItem(2);
        }

        btnDummyAgentsNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlCreateTaskPopup.setVisibility(View.VISIBLE);
                rldummyAgentsPopup.setVisibility(View.GONE);
                vpHome.setCurrentItem(0);
            }
        });

        btnCreateTaskNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlmenuPopup.setVisibility(View.VISIBLE);
                rlCreateTaskPopup.setVisibility(View.GONE);
            }
        });
        btnReceivedTaskNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlmenuPopup.setVisibility(View.VISIBLE);
                rlReceivedPopup.setVisibility(View.GONE);
            }
        });

        btnMenuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.setAllVisibility(View.VISIBLE, rlSideMenu, vOverlay, rlWalkthroughSide);
                rlmenuPopup.setVisibility(View.GONE);
                // Opens the drawer through the same toggle the menu button uses, so the side-menu
                // overlay sits over the real drawer.
                rlMenu.performClick();
            }
        });
        btnSideMenuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.setAllVisibility(View.GONE, rlWalkthroughSide, rlSideMenu, rlWalkthroughSide, vOverlay);
                closeDrawer(true);
                rlCongratulationPopup.setVisibility(View.VISIBLE);
            }
        });
        btnCongratulationNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.setAllVisibility(View.GONE, rlCongratulationPopup, vOverlayContent, rlWalkthrough);
                markSetupWizardComplete();
            }
        });
    }

    /**
     * Shows the first fleet's login details while the setup wizard is unfinished. Every successful
     * dashboard load calls it, so the prompt returns on each load until step 6 is stored. An empty
     * or missing fleet list shows nothing.
     */
    private void showFleetSetupPrompt() {
        if (mUserData.getData().getSetupWizardStep() != 6) {
            final ArrayList<Fleet> list = mUserData.getData().getFleet();
            if (list == null || list.isEmpty()) {
                return;
            }

            final FleetCredentialsBuilder builder = new FleetCredentialsBuilder(HomeActivity.this);
            builder.setEmail(list.get(0).getEmail());
            builder.setPassword(list.get(0).getPassword());
            builder.setButtonText(R.string.next);
            builder.setListener(new FleetCredentialsListener() {

                @Override
                public void onContinue() {
                    showTutorial(true);
                }

                @Override
                public void onSkip() {
                    markSetupWizardComplete();
                }

                @Override
                public void onResend() {
                    resendAgentCredentials(list.get(0).getFleetId());
                }
            });
            builder.build().show();
        }
    }

    /**
     * Sorts the fleet into the three agent lists by status: 0 is online, 1 is busy, and 2 or 3 is
     * offline. Any other status lands in no list. Statuses [0, 1, 3, 0, 5] give two online, one
     * busy and one offline.
     */
    private void categorizeAgents() {
        ArrayList<Available> mfleetStatus = new ArrayList<>();
        ArrayList<Available> mbusyAgentStatus = new ArrayList<>();
        ArrayList<Available> moffAgentStatus = new ArrayList<>();
        for (int i = 0; i < dashboardData.getFleet().size(); i++) {

            if (dashboardData.getFleet().get(i).getStatus() == 0) {
                mfleetStatus.add(dashboardData.getFleet().get(i));
            } else if (dashboardData.getFleet().get(i).getStatus() == 1) {
                mbusyAgentStatus.add(dashboardData.getFleet().get(i));
            } else if (dashboardData.getFleet().get(i).getStatus() == 2 || dashboardData.getFleet().get(i).getStatus() == 3) {
                moffAgentStatus.add(dashboardData.getFleet().get(i));
            }
        }
        dashboardData.setBusyAgentList(mbusyAgentStatus);
        dashboardData.setOfflineAgentList(moffAgentStatus);
        dashboardData.setOnlineAgentlist(mfleetStatus);
    }

    /**
     * Sends the terms consent, with terms set to 1 and cookies set to 0. Only after the server
     * accepts does it update the local flag and load the dashboard with a loader.
     */
    private void acceptTermsAndConditions() {
        final RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();

        builder.add("access_token", AppSettings.getAccessToken(HomeActivity.this));
        builder.add("terms_and_conditions", 1);
        builder.add("cookies", 0);

        final RequestParams params = builder.build();

        ApiClient client = ApiClient.getInstance(HomeActivity.this);
        client.updateManagerConsent(params.getMap()).enqueue(new ApiCallback<BaseResponse>(HomeActivity.this, false, true) {

            @Override
            public void onSuccess(BaseResponse response) {
                mUserData.getData().setTermsAndCondition(1);
                LoadingDialog.show(HomeActivity.this);
                reloadDashboard(mSelectedDate, -1);
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Looks up a task by a scanned barcode. A server error shows its message in a dialog. A
     * response with task data opens TaskDetailsActivity with the whole response as a parcel. An
     * empty response shows an invalid-barcode toast.
     */
    private void viewTaskByBarcode(String barCode) {
        final RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();

        builder.add("access_token", AppSettings.getAccessToken(HomeActivity.this));
        builder.add("barcode", barCode);

        final RequestParams params = builder.build();
        ApiClient client = ApiClient.getInstance(HomeActivity.this);
        client.viewTaskViaBarcode(params.getMap()).enqueue(new ApiCallback<TaskProfile>(HomeActivity.this, true, true) {
            @Override
            public void onError(ApiError error) {
                AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(HomeActivity.this);
                dialogBuilder.setMessage(error.getMessage());
                dialogBuilder.setDialogListener(new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
                dialogBuilder.build().show();
            }

            @Override
            public void onSuccess(TaskProfile response) {
                if (!AppUtils.isListEmpty(response.getData())) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("barcode_task_details", response);
                    ActivityNavigator.startActivityWithBundle(HomeActivity.this, TaskDetailsActivity.class, bundle, false);
                } else {
                    AppUtils.showMessage(HomeActivity.this, getString(R.string.invalid_barcode), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public void addListener(MapNotificationListener mapNotificationListener) {
        this.mapNotificationListener = mapNotificationListener;
    }

    /**
     * Team sent as team_id with every dashboard request. onCreate sets it to the user's first
     * team, and it must be set before loadDashboardData runs.
     */
    private Team selectedTeam = null;

    public void setSearchListener(SearchListener searchListener) {
        this.onSearchResults = searchListener;
    }

    public void setMenuItemListener(MenuItemListener listener) {
        this.taskNotificationListener = listener;
    }

    /**
     * Keeps the ticked order ids. ArrayList.add keeps duplicates and remove drops only the first
     * match, so ticking A twice and unticking once leaves one A. The button label follows whether
     * any ids remain.
     */
    public void updateConsignmentSelection(boolean isSelected, String orderId) {
        if (isSelected) {
            selectedConsignmentOrders.add(orderId);
        } else if (selectedConsignmentOrders.size() > 0) {
            selectedConsignmentOrders.remove(orderId);
        }
        tvCreateTask.setText((selectedConsignmentOrders.size() > 0) ? getString(R.string.add_consignment) : createTaskText);
    }

    /**
     * Requests the dashboard data for the given date.
     *
     * @param isLoaderRequired To show loader or not
     * @param date             The currently selected date
     */
    void loadDashboardData(final boolean isLoaderRequired, final Date date, final boolean fromLogin,
                           final boolean refreshPage, final boolean cacheDashboard) {
        // Drops this call when another dashboard or consignment request is in flight; nothing
        // retries it afterward.
        if (isApiHitInProgress) {
            return;
        }

        String mselectedDate = AppUtils.formatIsoDateTime(date);

        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("date", mselectedDate);
        // today is 1 when the date falls on the current calendar day. A past or future date picked
        // in onDateSet sends 0.
        builder.add("today", DateUtils.getInstance().isSameDay(date, Calendar.getInstance().getTime()) ? 1 : 0);
        builder.add("ignore_fleets", 0);
        builder.add("fleet_id", "");
        builder.add("get_completed_tasks", 1);
        builder.add("show_delay_task", 1);
        builder.add("is_offline", 1);
        builder.add("gzip", 1);
        builder.add("team_id", selectedTeam.getTeamId());

        // Takes the merchant at request time so that a picker change during the call does not
        // alter the parameters built here.
        final Merchant selectedMerchant = merchant;
        if (selectedMerchant != null) {
            if (selectedMerchant.getUserId() != -1) {
                builder.add("merchant_id", selectedMerchant.getUserId());
            }

            builder.add("no_show_merchant_task", 1);
        }

        // With the logistics add-on, the request also sends an empty mission_id and isParcel=1.
        if (mUserData.getData().istLogisticsAddonEnabled()) {
            builder.add("mission_id", "");
            builder.add("isParcel", 1);
        }

        final LinkedHashMap<String, String> mMap = builder.build().getMap();
        // Set only after the parameters are built; both callbacks clear it.
        isApiHitInProgress = true;

        ApiClient client = ApiClient.getInstance(this);
        client.getTaskViewWithFleetDetails(mMap).enqueue(new ApiCallback<DashboardResponse>(this, isLoaderRequired, true) {
            @Override
            public void onSuccess(DashboardResponse response) {
                Logger.log(TAG, "On Taskview Details Success");
                isApiHitInProgress = false;
                srlMain.setRefreshing(false);
                // Order matters. The counts and categories need the new data. categorizeAgents
                // runs before saveDashboard so the cached copy holds the agent lists.
                // setupHomePager comes last and hides any loader.
                dashboardData = response.getDashboardData();
                showTaskCounts();

                categorizeAgents();
                showFleetSetupPrompt();

                DashboardCache.saveDashboard(dashboardData);
                setupHomePager();

                // Reapplies the add-agent rule from setupHomePager when the agents page is already
                // showing, because a page switch did not happen to apply it.
                if (llCreateAgent != null && currentItem == 2) {
                    if (merchant != null && merchant.getUserId() != -2) {
                        llCreateAgent.setVisibility(View.GONE);
                    } else {
                        llCreateAgent.setVisibility(PermissionChecker.canCreateDriverRule2(HomeActivity.this) ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                srlMain.setRefreshing(false);
                isApiHitInProgress = false;
                LoadingDialog.hide();
                // On error the screen shows an empty dashboard, so every counter reads 0 instead
                // of keeping the previous day's numbers.
                dashboardData = new DashboardData();
                categorizeAgents();
                showTaskCounts();
            }
        });
    }

    /**
     * Fills the day's counters from the tasks just loaded. Each counts the tasks that its list in
     * AllTasksActivity shows: pending are the assigned, ongoing the started and arrived; on time and
     * delayed are the open tasks by their is_delayed flag.
     */
    private void showTaskCounts() {
        // Indexes 0 to 6 match the views array below: unassigned, pending, ongoing, complete,
        // canceled, on time, delayed. Tasks [unassigned and delayed, started and not delayed,
        // completed] give 1, 0, 1, 1, 0, 1, 1. Open statuses also include failed, partial and
        // acknowledged, so those feed only the on-time or delayed counters.
        int[] counts = new int[7];
        List<Integer> open = Arrays.asList(TaskStatusDisplay.ASSIGNED.code, TaskStatusDisplay.STARTED.code,
                TaskStatusDisplay.FAILED.code, TaskStatusDisplay.ARRIVED.code, TaskStatusDisplay.PARTIAL.code,
                TaskStatusDisplay.UNASSIGNED.code, TaskStatusDisplay.ACKNOWLEDGED.code);
        for (TasksItem task : dashboardData.getTasks()) {
            int status = task.getTaskStatus();
            counts[0] += status == TaskStatusDisplay.UNASSIGNED.code ? 1 : 0;
            counts[1] += status == TaskStatusDisplay.ASSIGNED.code ? 1 : 0;
            counts[2] += status == TaskStatusDisplay.STARTED.code || status == TaskStatusDisplay.ARRIVED.code ? 1 : 0;
            counts[3] += status == JobStatusLabel.COMPLETED.code ? 1 : 0;
            counts[4] += status == JobStatusLabel.CANCELED.code ? 1 : 0;
            if (open.contains(status)) {
                counts[task.getIsDelayed() == 1 ? 6 : 5]++;
            }
        }
        TextView[] views = {tvUnassigned, tvPending, tvOngoing, tvComplete, tvCanceled, tvOnTime, tvDelayed};
        for (int i = 0; i < views.length; i++) {
            views[i].setText(String.valueOf(counts[i]));
        }
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    public Team getSelectedTeam() {
        return selectedTeam;
    }

    /**
     * The SDK may call this from another thread, so the badge is updated on the UI thread and
     * hidden when the count is 0.
     */
    @Override
    public void onUnreadCount(final int unreadCount) {
        try {
            Logger.log(TAG, "Total Count :: " + unreadCount);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log(TAG, "Total Count :: " + unreadCount);
                    tvNotificationsCount.setText(String.valueOf(unreadCount));
                    tvNotificationsCount.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a task push. Complete data is either merged into the cached dashboard or used to
     * decide on a reload, and anything else forces a full reload. While the map page is showing,
     * the map listener always refreshes as well.
     */
    @Override
    public void onNotification(final Context context, final AppNotification notification) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final UserData user = AppSettings.getUserData(context);
                // The in-memory dashboard is replaced with the cached copy, so the patch below
                // starts from the last saved data.
                dashboardData = DashboardCache.loadDashboard();

                if (notification.isCompleteData() && dashboardData != null && user != null) {
                    final ArrayList<Job> updatedJobs = notification.getJobs();
                    ArrayList<TasksItem> dashboardTaskGroups = dashboardData.getTasks();

                    if (dashboardTaskGroups == null) {
                        dashboardTaskGroups = new ArrayList<>();
                    }

                    //Checking for Manager
                    boolean isFilterReqd = false;
                    if ((user.getData().getIsDispatcher() == 0 && user.getData().getIsMerchant() == 0)) {
                        final Job job = AppUtils.isListEmpty(notification.getJobs()) ? null : notification.getJobs().get(0);

                        //If the hide_merchant_task and this task is of a merchant don't refresh
                        isFilterReqd = job == null || !(job.isMerchantJob() && (merchant == null || merchant.getUserId() == 0 || merchant.getUserId() == -2));
                    } else if (user.getData().getIsMerchant() == 1 || user.getData().getIsDispatcher() == 1) {
                        // For dispatchers and merchants, every notification is handled.
                        isFilterReqd = true;
                        //Checking for Dispatcher and Merchant
                    }

                    if (isFilterReqd) {
                        Job notificationJob = null;

                        if (!AppUtils.isListEmpty(notification.getJobs())) {
                            notificationJob = notification.getJobs().get(0);
                        }

                        // A new task reloads only when it is not a merchant job and its
                        // notification time falls on the selected day, both seen in the task's own
                        // timezone.
                        if (notificationJob != null && notificationJob.isNewTask()) {
                            if (!notificationJob.isMerchantJob()) {
                                final Calendar calendar = Calendar.getInstance();
                                calendar.setTime(mSelectedDate);

                                //Adding  Timezone offset as timezone provided in data
                                long taskTimezone = notificationJob.getTimezone() != null ? AppUtils.parseLong(notificationJob.getTimezone()) : -AppSettings.getTimeZoneOffsetMinutes();

                                final Date fcmDate = DateUtils.getInstance().parseFcmDateTime(context, notificationJob.getFcmDateTime(), taskTimezone);

                                final Date selectedTime = calendar.getTime();
                                DateUtils.getInstance().applyTimezoneOffset(selectedTime, taskTimezone);
                                if (DateUtils.getInstance().isSameDay(selectedTime, fcmDate)) {
                                    reloadDashboard(mSelectedDate, currentItem);
                                }
                            }
                        } else if (!dashboardTaskGroups.isEmpty()) {
                            boolean isTaskUpdated = false;
                            for (final TasksItem taskItem : dashboardTaskGroups) {
                                if (taskItem.getTaskId().equals(notification.getTasksItem().getTaskId())) {
                                    ArrayList<Job> jobs = taskItem.getJobs();

                                    for (Job updatedJob : updatedJobs) {
                                        for (int i = 0; i < jobs.size(); i++) {
                                            if (jobs.get(i).getJobId().equals(updatedJob.getJobId())) {
                                                jobs.get(i).setJobStatus(updatedJob.getJobStatus());
                                                jobs.get(i).setJobPickupDatetime(updatedJob.getJobPickupDatetime());
                                                jobs.get(i).setJobDeliveryDatetime(updatedJob.getJobDeliveryDatetime());
                                                jobs.get(i).setStartedDatetime(updatedJob.getStartedDatetime());
                                                jobs.get(i).setJobType(updatedJob.getJobType());
                                                // Writes the same job object back at its own index;
                                                // the setters above have already changed it in
                                                // place.
                                                jobs.set(jobs.indexOf(jobs.get(i)), jobs.get(i));
                                                isTaskUpdated = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (isTaskUpdated) {
                                        taskItem.setJobs(jobs);
                                        taskItem.setTaskView(notification.getTasksItem().getTaskView());
                                        taskItem.setTaskStatus(notification.getTasksItem().getTaskStatus());
                                        dashboardTaskGroups.set(dashboardTaskGroups.indexOf(taskItem), taskItem);
                                        dashboardData.setTasks(dashboardTaskGroups);
                                        DashboardCache.saveDashboard(dashboardData);

                                        if (taskNotificationListener != null) {
                                            taskNotificationListener.refreshTasks();
                                        }
                                    }

                                    // Task ids are treated as unique, so the scan stops at the
                                    // first match whether or not any job matched.
                                    break;
                                }

                            }
                        } else {
                            reloadDashboard(mSelectedDate, currentItem);
                        }
                    }
                } else {
                    reloadDashboard(mSelectedDate, currentItem);
                }

                if (currentItem == 1) {
                    if (mapNotificationListener != null) {
                        mapNotificationListener.refreshMap();
                    }
                }
            }
        });
    }

    /**
     * A null team is ignored. Any other team becomes the filter and reloads the dashboard with a
     * loader, even if it is the same team.
     */
    public void setSelectedTeam(final Team selectedTeam) {
        if (selectedTeam == null) {
            return;
        }

        this.selectedTeam = selectedTeam;

        loadDashboardData(true, mSelectedDate, false, false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first closes the drawer without animation and hides the keyboard, whatever
        // the result code. Only RESULT_OK results go on to the switch.
        closeDrawer(false);
        AppUtils.hideKeyboardFromFocus(this);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Codes 307 and 555 come from the two CreateTaskActivity launches in onClick: a
                // plain task and a consignment task.
                case 307:
                    AppUtils.showSuccessSnackbar(this, TextFormatter.formatLabel(this, getString(R.string.task_created_successfully), true, true), llCreateTask);
                    reloadDashboard(mSelectedDate, currentItem);
                    break;
                case 555:
                    AppUtils.showSuccessSnackbar(this, TextFormatter.formatLabel(this, getString(R.string.consignment_created_successfully), true, true), llCreateTask);
                    reloadDashboard(mSelectedDate, currentItem);
                    break;
                // 310 comes from the AllTasksActivity launches.
                case 310:
                case 311:
                case 312:
                    reloadDashboard(mSelectedDate, currentItem);
                    break;
                // 315 comes from AllAgentsActivity. The agent tags are always resent, but the
                // dashboard reloads only when the screen reports that agents changed.
                case 315:
                    sendAgentIdsToChat();
                    if (data.getBooleanExtra("is_agent_updated", false)) {
                        reloadDashboard(mSelectedDate, currentItem);
                    }
                    break;
                // 985 comes from the bulk-import screen, which reports through this extra whether
                // tasks were created.
                case 985:
                    if (data.getBooleanExtra("OPENED FROM CREATE", false)) {
                        reloadDashboard(mSelectedDate, currentItem);
                    }
                    break;
                case 308:
                    reloadDashboard(mSelectedDate, currentItem);
                    AppUtils.showSnackbar(this, data.getStringExtra("success_message"));
                    break;
                case 547:
                    AppUtils.showSnackbar(this, data.getStringExtra("export_task_message"));
                    break;
                // 324 is the scan-to-view barcode scan. Cancelled scans, whose contents are null,
                // are ignored. Whitespace-only contents ask for a barcode instead of calling the
                // server.
                case 324:
                    IntentResult scanViewResult = IntentIntegrator.parseActivityResult(resultCode, data);
                    if (scanViewResult.getContents() != null) {
                        if (!AppUtils.isNullOrEmpty(scanViewResult.getContents().trim())) {
                            viewTaskByBarcode(scanViewResult.getContents().trim());
                        } else {
                            AppUtils.showMessage(HomeActivity.this, getString(R.string.please_enter_barcode), Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                // 549 comes from AllMerchantActivity. The filter resets to Admin and reloads only
                // when the deleted merchant is the one currently selected.
                case 549:
                    if (data.getBooleanExtra("is_merchant_updated", false)) {
                        final int merchantId = data.getIntExtra("deleted_merchant_id", 0);
                        if (merchantId != 0) {
                            if (merchant != null) {
                                if (merchant.getUserId().equals(merchantId)) {
                                    merchant = null;
                                    selectedPosition = 0;
                                    reloadDashboard(mSelectedDate, currentItem);
                                }
                            }
                        }

                    }
                    break;
                // 554 is the scan-and-add barcode scan. It asks for a consignment id, then adds
                // the scanned parcel to it.
                case 554:
                    IntentResult scanParcelResult = IntentIntegrator.parseActivityResult(resultCode, data);
                    if (scanParcelResult.getContents() != null) {
                        TextInputDialog.getInstance(this).show(new TextInputDialog.TextInputListener() {

                            @Override
                            public void onTextEntered(String id) {
                                addScannedParcelToConsignment(id, scanParcelResult.getContents());
                            }
                        });
                    }
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressed > BACK_PRESS_DELAY) {
                Toast.makeText(this, R.string.tap_again_to_exit_text, Toast.LENGTH_SHORT).show();
                lastBackPressed = currentTime;
            } else {
                ActivityNavigator.exitApp(this);
            }
        } else {
            srlMain.setRefreshing(true);
            reloadDashboard(mSelectedDate, currentItem);
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Single handler for every view wired in bindViews and setupDrawerListener; it acts on the id
     * of the view that was tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSliderMerchant:
                ActivityNavigator.startActivityForResult(HomeActivity.this, AllMerchantActivity.class, 549);

                break;
            case R.id.llmerchant:
                fetchMerchants();
                break;
            case R.id.scanAndAddTV:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // Scans with the custom capture screen under request code 554, and the result
                // comes back to onActivityResult.
                final IntentIntegrator integratorParcel = new IntentIntegrator(HomeActivity.this);
                integratorParcel.setRequestCode(554);
                integratorParcel.setOrientationLocked(false);
                integratorParcel.setCaptureActivity(CustomScannerActivity.class);
                integratorParcel.initiateScan();
                break;
            case R.id.ivBulkImportDropdown:
                rlBulkimport.setVisibility(View.VISIBLE);
                vOverlayBulkimport.setVisibility(View.VISIBLE);
                break;
            case R.id.vOverlayBulkimport:
                vOverlayBulkimport.setVisibility(View.GONE);
                rlBulkimport.setVisibility(View.GONE);
                break;
            case R.id.rlBulkimport:
                BaseApplication.getInstance().trackEvent("Bulk Import", "Open Bulk import from manager app", "open");
                // Bulk import reports back under 985, and the popup and its overlay are closed
                // straight away.
                ActivityNavigator.startActivityForResultWithBundle(HomeActivity.this, CreateTaskCsvActivity.class, 985, null);
                AppUtils.setAllVisibility(View.GONE, rlBulkimport, vOverlayBulkimport);
                break;
            case R.id.tvConsignment:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // The consignment and parcel screens receive the selected date as a Serializable
                // extra.
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("date", mSelectedDate);
                ActivityNavigator.startActivityWithBundleAndFlags(HomeActivity.this, ConsignmentActivity.class, bundle1, false, false);
                break;

            case R.id.tvParcel:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("date", mSelectedDate);
                ActivityNavigator.startActivityWithBundleAndFlags(HomeActivity.this, ParcelActivity.class, bundle2, false, false);
                break;

            case R.id.tvSliderScanToView:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                final IntentIntegrator integrator = new IntentIntegrator(HomeActivity.this);
                integrator.setRequestCode(324);
                integrator.setOrientationLocked(false);
                integrator.setCaptureActivity(CustomScannerActivity.class);
                integrator.initiateScan();
                break;

            case R.id.frag_dashboard_rl_all_tasks:
                BaseApplication.getInstance().trackEvent("TodaysOrders", "View All", "dashboard_todaysOrder_viewAll");

                // Each counter tap opens AllTasksActivity for the selected day and merchant
                // filter, with a first filter code. -1 opens the unfiltered list. Every launch
                // uses 310 so that the return reloads the dashboard.
                Intent intent = new Intent(HomeActivity.this, AllTasksActivity.class);


                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                intent.putExtra("selected_filter_first", -1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 310);

                break;
            case R.id.frag_dashboard_rl_unassigned:
                BaseApplication.getInstance().trackEvent("TodaysOrders", "Unassigned", "dashboard_todaysOrder_unassigned");


                intent = new Intent(HomeActivity.this, AllTasksActivity.class);


                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                intent.putExtra("selected_filter_first", JobStatusLabel.UNASSIGNED.code);
                bundle = new Bundle();
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 310);

                break;
            case R.id.frag_dashboard_ll_pending_tasks:
                BaseApplication.getInstance().trackEvent("TodaysOrders", "Pending", "dashboard_todaysOrder_pending");

                intent = new Intent(HomeActivity.this, AllTasksActivity.class);


                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                intent.putExtra("selected_filter_first", JobStatusLabel.PENDING.code);
                bundle = new Bundle();
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 310);

                break;
            case R.id.frag_dashboard_ll_ongoing_tasks:
                BaseApplication.getInstance().trackEvent("TodaysOrders", "Ongoing", "dashboard_todaysOrder_ongoing");

                intent = new Intent(HomeActivity.this, AllTasksActivity.class);


                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                intent.putExtra("selected_filter_first", JobStatusLabel.ONGOING.code);
                bundle = new Bundle();
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 310);

                break;
            case R.id.frag_dashboard_ll_successful_tasks:
                BaseApplication.getInstance().trackEvent("TodaysOrders", "Succesful", "dashboard_todaysOrder_successful");

                intent = new Intent(HomeActivity.this, AllTasksActivity.class);

                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                intent.putExtra("selected_filter_first", JobStatusLabel.COMPLETED.code);
                bundle = new Bundle();
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 310);

                break;
            case R.id.frag_dashboard_ll_canceled_tasks:
                BaseApplication.getInstance().trackEvent("TodaysOrders", "Cancelled", "dashboard_todaysOrder_cancelled");

                intent = new Intent(HomeActivity.this, AllTasksActivity.class);

                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                intent.putExtra("selected_filter_first", JobStatusLabel.CANCELED.code);
                bundle = new Bundle();
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 310);

                break;
            case R.id.frag_dashboard_ll_ontime_tasks:
                BaseApplication.getInstance().trackEvent("TodaysOrders", "Ontime", "dashboard_todaysOrder_ontime");

                intent = new Intent(HomeActivity.this, AllTasksActivity.class);


                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                intent.putExtra("selected_filter_first", JobStatusLabel.ON_TIME.code);
                bundle = new Bundle();
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 310);
                break;
            case R.id.frag_dashboard_ll_delayed_tasks:
                BaseApplication.getInstance().trackEvent("TodaysOrders", "Delayed", "dashboard_todaysOrder_delayed");

                intent = new Intent(HomeActivity.this, AllTasksActivity.class);


                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                intent.putExtra("selected_filter_first", JobStatusLabel.DELAYED.code);
                bundle = new Bundle();
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 310);

                break;

            case R.id.tvSliderUpdates:
                BaseApplication.getInstance().trackEvent("Updates", "View All", "dasboard_updates_viewAll");

                intent = new Intent(HomeActivity.this, NotificationsActivity.class);
                intent.putExtra("calling_activity", false);
                startActivityForResult(intent, 318);
                break;
            case R.id.tvSliderLogout:
                BaseApplication.getInstance().trackEvent("More", "Logout Click", "more_logout");
                // Logout is handed to TextFormatter's shared instance.
                TextFormatter.getInstance().logout(HomeActivity.this);
                break;
            case R.id.frag_dashboard_rl_create_task:
                // Ignores taps that AppUtils.isMultiClickAllowed rejects.
                if (!AppUtils.isMultiClickAllowed()) {
                    return;
                }
                if (selectedConsignmentOrders != null && selectedConsignmentOrders.size() > 0) {
                    TextInputDialog.getInstance(HomeActivity.this).show(new TextInputDialog.TextInputListener() {

                        @Override
                        public void onTextEntered(String id) {
                            // Checks again inside the callback, since the selection may have
                            // emptied while the dialog was open.
                            if (selectedConsignmentOrders == null || selectedConsignmentOrders.size() == 0) {
                                return;
                            }
                            String[] items = new String[selectedConsignmentOrders.size()];
                            addTasksToConsignment(id, selectedConsignmentOrders.toArray(items));
                        }
                    });
                } else {
                    // With no selection, the logistics add-on opens the create screen in
                    // consignment mode under 555; otherwise it opens the plain create screen under
                    // 307.
                    if (mUserData.getData().istLogisticsAddonEnabled()) {
                        Intent intentTask = new Intent(getApplicationContext(), CreateTaskActivity.class);
                        bundle = new Bundle();
                        bundle.putBoolean("consignment_task", true);
                        intentTask.putExtras(bundle);
                        startActivityForResult(intentTask, 555);
                    } else {
                        startActivityForResult(new Intent(getApplicationContext(), CreateTaskActivity.class),
                                307);
                    }
                }
                break;

            case R.id.all_tasks_ll_options:
                showTaskMenu(view);
                break;
            case R.id.tvAgentAppSetting:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                showFragment(new AgentAppSettingsFragment());
                break;
            case R.id.tvSliderSettings:
                // Toggles the settings sub-menu and flips the row's arrow icon to match.
                llSubSettings.setVisibility((llSubSettings.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                ViewUtils2.setDrawablesWithBounds(R.drawable.ic_icon_settings, 0, llSubSettings.getVisibility() == View.VISIBLE ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down, 0, tvSliderSettings);
                break;
            case R.id.frag_dashboard_ll_date:
                showDatePicker();
                break;
            case R.id.tvSliderRealTime:
                openRealTimeAnalytics();
                break;
            case R.id.tvSliderProfile:
                BaseApplication.getInstance().trackEvent("More", "Profile Click", "more_profile");
                startActivityForResult(new Intent(HomeActivity.this, ProfileDetailsActivity.class), 317);
                break;
            case R.id.tvSliderTutorial:
                closeDrawer(true);
                showTutorial(false);
                break;
            case R.id.tvSliderChat:
                openHippoChat();
                break;
            case R.id.tvSliderCustomer:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                ActivityNavigator.startActivityWithBundleAndFlags(HomeActivity.this, CustomerListActivity.class, null, false, false);
                break;
            case R.id.llExtensions:
                openExtensions(mUserData.getData().getAccessToken());
                break;
            case R.id.tvSliderPreference:
                bundle = new Bundle();
                bundle.putParcelable("user_details", mUserData);
                Fragment fragment = new PreferencesFragment();
                fragment.setArguments(bundle);
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                showFragment(fragment);
                break;
            case R.id.frag_dashboard_rl_menu:
                // Toggles the drawer using the flag the drawer listener keeps, not by asking the
                // DrawerLayout.
                if (isDrawerOpened) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.frag_dashboard_add_agent:
                // The add-agent button is forwarded to the agents listener as menu item 1.
                if (agentDataChangeListener != null) {
                    agentDataChangeListener.onMenuItemSelected(1);
                }
                break;

            case R.id.frag_dashboard_rl_all_agents:
                BaseApplication.getInstance().trackEvent("Agents", "View All", "dashboard_agents_viewAll");

                intent = new Intent(HomeActivity.this, AllAgentsActivity.class);

                bundle = new Bundle();
                intent.putExtras(bundle);
                intent.putExtra("selected_date", AppUtils.formatIsoDateTime(mSelectedDate));
                bundle.putParcelable("merchant_id", merchant);
                intent.putExtras(bundle);

                startActivityForResult(intent, 315);
                break;

            // These taps switch the embedded agents pager to the online, busy or offline tab.
            case R.id.frag_dashboard_ll_online:
                BaseApplication.getInstance().trackEvent("Agents", "Online", "dashboard_agents_online");

                selectAgentTab(0);
                break;
            case R.id.frag_dashboard_ll_busy:
                BaseApplication.getInstance().trackEvent("Agents", "Busy", "dashboard_agents_busy");

                selectAgentTab(1);
                break;
            case R.id.frag_dashboard_ll_offline:
                BaseApplication.getInstance().trackEvent("Agents", "Offine", "dashboard_agents_offline");

                selectAgentTab(2);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window transitions are requested before super.onCreate, since window features must be
        // requested before any content exists.
        setupWindowTransitions();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        isApiHitInProgress = false;
        vOverlayContent = findViewById(R.id.vOverlayContent);
        vOverlay = findViewById(R.id.vOverlay);
        // The walkthrough overlays start hidden; showTutorial reveals them.
        vOverlayContent.setVisibility(View.GONE);
        vOverlay.setVisibility(View.GONE);

        // The stored user must exist here, because the next line and bindViews dereference it.
        mUserData = AppSettings.getUserData(HomeActivity.this);
        // The first team becomes the default filter, so the first dashboard request has a team id
        // to send.
        selectedTeam = mUserData.getData().getTeams().get(0);
        setNotificationListener(this);
        bindViews();
        setTabLabels();
        setupDrawerListener();

        final Calendar calendar = Calendar.getInstance();
        // Set before checkTermsAndConditions, whose load reads the selected date.
        mSelectedDate = calendar.getTime();

        updateDateViews(mSelectedDate);

        // Starts the first dashboard load, right away or once the terms are accepted.
        checkTermsAndConditions();

        if (mUserData.getData().isHippoChatEnabled()) {
            initChat();
        }
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        final Calendar timeNow = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth, timeNow.get(Calendar.HOUR_OF_DAY), timeNow.get(Calendar.MINUTE), timeNow.get(Calendar.SECOND));
        mSelectedDate = calendar.getTime();
        updateDateViews(mSelectedDate);
        LoadingDialog.show(this);
        reloadDashboard(calendar.getTime(), currentItem);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Menu clicks go to the tasks listener on page 0 and to the agents listener on page 2; on
        // the map page they are dropped. Returning false reports the click as not consumed.
        if (currentItem == 0) {
            if (taskNotificationListener != null) {
                taskNotificationListener.onMenuItemSelected(menuItem.getItemId());
            }
        } else if (currentItem == 2) {
            if (agentDataChangeListener != null) {
                agentDataChangeListener.onMenuItemSelected(menuItem.getItemId());
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (currentItem == 0) {
            if (taskNotificationListener != null) {
                taskNotificationListener.searchTasks(newText, false);
            }
        } else {
            if (agentDataChangeListener != null) {
                agentDataChangeListener.searchAgents(newText, false);
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Blank or whitespace-only submissions are ignored; anything else is sent with the submit
        // flag true.
        if (!query.trim().isEmpty()) {
            if (currentItem == 0) {
                if (taskNotificationListener != null) {
                    taskNotificationListener.searchTasks(query, true);
                }
            } else {
                if (agentDataChangeListener != null) {
                    agentDataChangeListener.searchAgents(query, true);
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are written again on each resume, so wording changed on another screen takes
        // effect when the user comes back.
        tvTasks.setText(TextFormatter.formatLabel(this, getString(R.string.task), false, true));
        tvAgents.setText(TextFormatter.formatPluralLabel(this, getString(R.string.agent), false, true));

        if (mUserData.getData().isHippoChatEnabled()) {
            // Registers for unread chat counts again each time the screen resumes.
            ChatSdk.getInstance().setUnreadListener(this);
        }

        getLifecycleHelper().onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * To close sliding menu.
     */
    public void sideMenuClick(View view) {
        closeDrawer(true);
    }

    /**
     * To listen for agent data changed.
     *
     * @param agentDataChangeListener AgentDataChangeListener
     */
    public void setAgentDataChangeListener(AgentDataChangeListener agentDataChangeListener) {
        this.agentDataChangeListener = agentDataChangeListener;
    }


}
