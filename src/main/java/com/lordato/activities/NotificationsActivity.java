/*
 * Loads the signed-in manager's notifications once, in onCreate, into a list field that the
 * adapter shares. A successful response replaces the list contents and switches the empty-state
 * text on or off. The header's back control calls onBackPressed, so both back paths follow the
 * same rule for where to go next.
 */
package com.lordato.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.adapters.NotificationAdapter;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.models.notification.Notification;
import com.lordato.models.notification.NotificationsData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager's updates, newest as the server orders them; a row opens its task. The boolean extra
 * "calling_activity" is true when SplashActivity opened this screen from a push: Back then goes on
 * to HomeActivity instead of returning to the splash screen.
 */
public class NotificationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Final and handed to the adapter, so updates change its contents in place rather than assign
     * a new list.
     */
    private final List<Notification> notifications = new ArrayList<>();
    private NotificationAdapter adapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        initViews();
        fetchNotifications();
    }

    private void initViews() {
        tvEmpty = findViewById(R.id.notifications_tv_empty);
        RecyclerView rvNotifications = findViewById(R.id.notifications_rv_list);
        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this, notifications);
        rvNotifications.setAdapter(adapter);
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back));
    }

    private void fetchNotifications() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        // Reads the stored user data with no null check, so this screen expects a signed-in user.
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        ApiClient.getApiService(this).getNotifications(builder.build().getMap()).enqueue(new ApiCallback<NotificationsData>(
                this, true, true) {
            @Override
            public void onSuccess(NotificationsData response) {
                // Cleared before adding so a repeated load does not duplicate rows; a null data
                // field leaves the list empty and shows the empty text.
                notifications.clear();
                if (response.getData() != null) {
                    notifications.addAll(response.getData());
                }
                // The whole list is rebound after replacement, since both the row count and the
                // contents may have changed.
                adapter.notifyDataSetChanged();
                tvEmpty.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("calling_activity", false)) {
            Bundle data = new Bundle();
            // HomeActivity is opened with last_tab 0 instead of taking the normal back step.
            data.putInt("last_tab", 0);
            ActivityNavigator.openAndFinish(this, HomeActivity.class, data);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * There is no onFailure override here, so a failed load leaves the list and the empty text as
     * they were.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_common_ll_back) {
            onBackPressed();
        }
    }
}
