package com.lordato.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.settings.TaskDetailsFragment;
import com.wewe.manager.R;

/**
 * Shows the tracking link of a task, as text and as the page it opens. TaskDetailsFragment passes
 * the link under its own class name; a missing link shows a notice instead.
 */
public class TrackingLinkActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_link);
        LinearLayout llBack = findViewById(R.id.header_common_ll_back);
        TextView tvLink = findViewById(R.id.tracking_link_tv_link);
        WebView wvLink = findViewById(R.id.tracking_link_wv_page);
        AppUtils.setAllOnClickListeners(this, llBack);

        String link = getIntent().getStringExtra(TaskDetailsFragment.class.getName());
        if (AppUtils.isNullOrEmpty(link)) {
            tvLink.setText("No tracking link for this task");
            wvLink.setVisibility(View.GONE);
            return;
        }
        tvLink.setText(link);
        wvLink.getSettings().setJavaScriptEnabled(true);
        wvLink.setWebViewClient(new WebViewClient());
        wvLink.loadUrl(link);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.header_common_ll_back) {
            onBackPressed();
        }
    }
}
