package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.adapters.CustomerListAdapter;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomerDetails;
import com.lordato.models.CustomerList.CustomerList;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's customers, PAGE_SIZE at a time: the next page loads when the list is scrolled to
 * its end. The search text goes with each request, and a search starts again from the first page.
 * A row opens the customer's details (322); a changed customer reloads the list.
 */
public class CustomerListActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAGE_SIZE = 20;

    private final ArrayList<CustomerDetails> customers = new ArrayList<>();
    private CustomerListAdapter customerListAdapter;
    private TextView tvNoData;
    private EditText etSearch;
    private boolean isLoading;
    private boolean hasMore = true;
    private int requestSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_browse);
        tvNoData = findViewById(R.id.customer_browse_tv_no_data);
        etSearch = findViewById(R.id.customer_browse_et_search);
        final RecyclerView rvCustomers = findViewById(R.id.customer_browse_rv);
        rvCustomers.setLayoutManager(new LinearLayoutManager(this));
        customerListAdapter = new CustomerListAdapter(this, customers);
        rvCustomers.setAdapter(customerListAdapter);
        rvCustomers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && hasMore && !rvCustomers.canScrollVertically(1)) {
                    loadCustomers(false);
                }
            }
        });
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppUtils.hideKeyboardForView(this, etSearch);
                loadCustomers(true);
                return true;
            }
            return false;
        });
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.customer_browse_ll_back));
        loadCustomers(true);
    }

    /**
     * Loads the first page again, or the page after the rows shown. A next-page request made while
     * one is running is dropped; a first-page request replaces the running one.
     */
    private void loadCustomers(final boolean fromStart) {
        if (isLoading && !fromStart) {
            return;
        }
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("offset", fromStart ? 0 : customers.size());
        builder.add("limit", PAGE_SIZE);
        builder.addOptional("search", etSearch.getText().toString().trim(), false);
        final int serial = ++requestSerial;
        isLoading = true;
        ApiClient.getApiService(this).getCustomerList(builder.build().getMap()).enqueue(new ApiCallback<CustomerList>(this, fromStart, true) {
            @Override
            public void onSuccess(CustomerList customerList) {
                if (serial != requestSerial) {
                    return;
                }
                isLoading = false;
                List<CustomerDetails> page = customerList.getData() != null ? customerList.getData() : new ArrayList<CustomerDetails>();
                if (fromStart) {
                    customers.clear();
                }
                customers.addAll(page);
                // A short page is the last one.
                hasMore = page.size() == PAGE_SIZE;
                customerListAdapter.setCustomers(customers);
                tvNoData.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(ApiError error) {
                if (serial != requestSerial) {
                    return;
                }
                isLoading = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 322 && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("is_customer_updated", false)) {
            loadCustomers(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.customer_browse_ll_back) {
            finish();
        }
    }
}
