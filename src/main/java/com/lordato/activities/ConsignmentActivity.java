/*
 * Shows one day's consignments in a three-tab pager and reloads them when the date changes, on
 * pull-to-refresh, or when a started screen returns RESULT_OK. loadConsignments requests
 * selectedDate. Both its success and its failure end in showConsignments, which stops the spinner
 * and writes DashboardCache. On its first run it builds the pager; on later runs it asks the
 * MenuItemListener to refresh. Search and menu clicks do nothing until the matching listener has
 * been set through the public setters. showDate runs before each reload, so the header already
 * shows the day being requested.
 */
package com.lordato.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordato.adapters.ConsignmentPagerAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.dialogs.DatePickerFragment;
import com.lordato.listeners.AgentDataChangeListener;
import com.lordato.listeners.MapNotificationListener;
import com.lordato.listeners.MenuItemListener;
import com.lordato.listeners.SearchListener;
import com.lordato.models.consignment.ConsignmentData;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The day's consignments, with the map and the agents, in the three pages of
 * ConsignmentPagerAdapter. The consignments are fetched for selectedDate and put in DashboardCache,
 * where the consignment page reads them; the pager is set once the first answer is in, and later
 * answers refresh the consignment page. The search and the options menu go to the page shown.
 */
public class ConsignmentActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = ConsignmentActivity.class.getName();

    /**
     * Comes from the "date" extra and falls back to the current moment. onDateSet replaces it, and
     * the adapter, date label and request all read it.
     */
    public Date selectedDate;

    private SearchListener searchListener;
    private MenuItemListener menuItemListener;
    private AgentDataChangeListener agentDataChangeListener;
    private MapNotificationListener mapNotificationListener;
    private ConsignmentPagerAdapter pagerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewPager vpConsignment;
    private TabLayout tabLayout;
    private TextView tvDate;
    private View llOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignment_pages);
        // getSerializableExtra gives null when the extra is absent, which the check below catches.
        selectedDate = (Date) getIntent().getSerializableExtra("date");
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance().getTime();
        }
        tvDate = findViewById(R.id.consignment_pages_tv_date);
        llOptions = findViewById(R.id.consignment_pages_ll_options);
        tabLayout = findViewById(R.id.consignment_pages_tl);
        vpConsignment = findViewById(R.id.consignment_pages_vp);
        final EditText etSearch = findViewById(R.id.consignment_pages_et_search);
        swipeRefreshLayout = findViewById(R.id.frag_dashboard_srl_main);
        // A swipe reload runs while isRefreshing() is true, so loadConsignments then passes false
        // as the callback's second argument.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadConsignments();
            }
        });
        vpConsignment.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pull-to-refresh and the options belong to the consignment page only, and the
                // map has no search.
                swipeRefreshLayout.setEnabled(position == 0);
                // INVISIBLE keeps the options' space in the header while hidden, whereas the
                // search field below is collapsed with GONE.
                llOptions.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                etSearch.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke searches the page shown, and clearing
                // the field searches with "".
                search(s.toString());
            }
        });
        // The back, date and options views all land in onClick below.
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.consignment_pages_ll_back),
                findViewById(R.id.consignment_pages_ll_date), llOptions);
        showDate();
        loadConsignments();
    }

    private void loadConsignments() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("date", AppUtils.formatIsoDate(selectedDate));
        // The date goes out in ISO form. Whichever way the call ends, showConsignments runs.
        ApiClient.getApiService(this).getAllConsignment(builder.build().getMap()).enqueue(new ApiCallback<ConsignmentData>(this, !swipeRefreshLayout.isRefreshing(), true) {
            @Override
            public void onSuccess(ConsignmentData consignmentData) {
                showConsignments(consignmentData);
            }

            @Override
            public void onFailure(ApiError error) {
                // The pages still open, empty.
                showConsignments(new ConsignmentData());
            }
        });
    }

    /**
     * The cache is written before the pager exists, so pages created by setAdapter read the fresh
     * data. When the pager already exists but no MenuItemListener is set, the new data is only
     * cached.
     */
    private void showConsignments(ConsignmentData consignmentData) {
        swipeRefreshLayout.setRefreshing(false);
        DashboardCache.setConsignmentData(consignmentData);
        if (pagerAdapter == null) {
            pagerAdapter = new ConsignmentPagerAdapter(new String[]{"Consignments", "Map", "Agents"},
                    getSupportFragmentManager(), selectedDate);
            // With three pages a limit of 2 keeps every page alive from any position, so no page
            // is destroyed when swiping and their listeners stay in place.
            vpConsignment.setOffscreenPageLimit(2);
            vpConsignment.setAdapter(pagerAdapter);
            // The tab titles are the adapter's three strings, in page order 0, 1, 2.
            tabLayout.setupWithViewPager(vpConsignment);
        } else if (menuItemListener != null) {
            menuItemListener.refreshTasks();
        }
    }

    private void showDate() {
        // "dd MMM" gives a two-digit day and a short month name in the app's locale.
        tvDate.setText(DateUtils.getInstance().formatDate(selectedDate, "dd MMM", AppSettings.getLocale(this)));
    }

    private void showDatePicker() {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setOnDateSetListener(this);
        datePicker.setPositiveButtonText(getString(R.string.date_time_picker_positive_button));
        datePicker.setNegativeButtonText(getString(R.string.date_time_picker_negative_button));
        // The picker opens on the day currently shown.
        datePicker.setSelectedDate(selectedDate);
        datePicker.show(getSupportFragmentManager(), TAG);
    }

    private void showOptions(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_view_task, popupMenu.getMenu());
        // Teams are not filtered here.
        popupMenu.getMenu().findItem(R.id.menuItemFilterByTeam).setVisible(false);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * The consignment page searches its consignments and the agents page its agents, once they are
     * loaded. The map has no search.
     */
    private void search(String text) {
        // Positions follow the adapter's titles: 0 consignments, 1 map, 2 agents.
        int page = vpConsignment.getCurrentItem();
        if (page == 0 && menuItemListener != null) {
            menuItemListener.searchTasks(text, false);
        } else if (page == 2 && agentDataChangeListener != null && DashboardCache.getDashboardData() != null) {
            agentDataChangeListener.searchAgents(text, false);
        }
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setMenuItemListener(MenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    public void setAgentDataChangeListener(AgentDataChangeListener agentDataChangeListener) {
        this.agentDataChangeListener = agentDataChangeListener;
    }

    public void addListener(MapNotificationListener mapNotificationListener) {
        this.mapNotificationListener = mapNotificationListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItemListener != null) {
            menuItemListener.onMenuItemSelected(menuItem.getItemId());
        }
        // Returns false whether or not a listener took the item.
        return false;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The picker's month is zero-based, so the third month arrives as 2. The time of day stays
        // that of the current moment.
        calendar.set(year, month, day);
        selectedDate = calendar.getTime();
        showDate();
        loadConsignments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed screens leave the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Consignment tasks (556), agent assignment (312) and task details (311) may have
            // changed the consignments.
            case 556:
            case 312:
            case 311:
                loadConsignments();
                break;
            // The export screen is started on this activity by the consignment page.
            case 547:
                if (data != null && data.getStringExtra("export_task_message") != null) {
                    AppUtils.showSnackbar(this, data.getStringExtra("export_task_message"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consignment_pages_ll_back:
                finish();
                break;
            case R.id.consignment_pages_ll_date:
                showDatePicker();
                break;
            case R.id.consignment_pages_ll_options:
                showOptions(v);
                break;
        }
    }
}
