package com.lordato.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.wewe.manager.R;

/**
 * Shows a web page inside the app: the address comes in the extra "url_webview" and the heading in
 * "header_webview" (SignUpActivity's terms and privacy links, HomeActivity's real-time analytics).
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
    }

    private void initViews() {
        TextView tvHeading = findViewById(R.id.header_common_tv_heading);
        tvHeading.setText(AppUtils.emptyIfNull(getIntent().getStringExtra("header_webview")));
        final ProgressBar progressBar = findViewById(R.id.web_view_pb_loading);
        webView = findViewById(R.id.web_view_wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open in this view instead of an outside browser; the bar hides once a page is shown.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back));
        String url = getIntent().getStringExtra("url_webview");
        if (AppUtils.isNullOrEmpty(url)) {
            progressBar.setVisibility(View.GONE);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_common_ll_back) {
            finish();
        }
    }
}
