/*
 * Edits a list of status filters and hands it back. onCreate takes the list from the launching
 * intent, and the adapter is built on that same list object, which is what Apply returns. Clear
 * unticks every entry in place. Back finishes without setting a result, so the caller gets
 * RESULT_CANCELED and keeps its earlier filters.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.adapters.FilterListAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.models.FilterModel;
import com.wewe.manager.R;

import java.util.ArrayList;

/**
 * Lets the user tick the task statuses to filter by. The list comes in as the parcelable list extra
 * "FILTER" (request code 309) and Apply returns it, ticks included, under the same key.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the adapter and the Apply result; it is never null after onCreate.
     */
    private ArrayList<FilterModel> filters;
    private FilterListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        filters = getIntent().getParcelableArrayListExtra("FILTER");
        // A missing extra gives an empty list rather than null, so the adapter and the Clear loop
        // need no null checks.
        if (filters == null) {
            filters = new ArrayList<>();
        }
        initViews();
    }

    private void initViews() {
        RecyclerView rvFilters = findViewById(R.id.filter_rv_list);
        rvFilters.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FilterListAdapter(this, filters);
        rvFilters.setAdapter(adapter);
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back),
                findViewById(R.id.filter_btn_clear), findViewById(R.id.filter_btn_apply));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_ll_back:
                finish();
                break;
            case R.id.filter_btn_clear:
                // Clear only changes the models and returns nothing; notifyDataSetChanged then
                // rebinds the rows, and the caller sees the change only after Apply.
                for (FilterModel filter : filters) {
                    filter.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.filter_btn_apply:
                Intent data = new Intent();
                data.putParcelableArrayListExtra("FILTER", filters);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
