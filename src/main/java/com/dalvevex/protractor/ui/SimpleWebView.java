package com.dalvevex.protractor.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.R;

/**
 * Shows the page of the "url" extra; the top bar takes the page's title once it is known.
 */
public class SimpleWebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_web_layout);
        initView();
    }

    private void initView() {
        final TextView title = findViewById(R.id.top_title);
        title.setText(R.string.app_name);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        WebView webView = findViewById(R.id.web_view);
        // Links open in this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }
}
