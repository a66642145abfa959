package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lordato.helpers.AppUtils;
import com.lordato.settings.AllTasksFragment;
import com.wewe.manager.R;

/**
 * Hosts the task tabs (AllTasksFragment) on their own screen, opened from a dashboard counter. The
 * fragment gets this screen's extras as its arguments: "selected_date", "selected_filter_first"
 * and "merchant_id". A task opened or assigned from the list (311, 312) refreshes it and makes
 * this screen return RESULT_OK, so the dashboard reloads too.
 */
public class AllTasksActivity extends BaseActivity implements View.OnClickListener {

    private AllTasksFragment allTasksFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tasks_host);
        LinearLayout llBack = findViewById(R.id.header_common_ll_back);
        AppUtils.setAllOnClickListeners(this, llBack);

        if (savedInstanceState == null) {
            allTasksFragment = new AllTasksFragment();
            allTasksFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.all_tasks_host_container, allTasksFragment).commit();
        } else {
            allTasksFragment = (AllTasksFragment) getSupportFragmentManager().findFragmentById(R.id.all_tasks_host_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 311 || requestCode == 312) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            if (allTasksFragment != null) {
                allTasksFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.header_common_ll_back) {
            onBackPressed();
        }
    }
}
