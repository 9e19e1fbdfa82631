/*
 * Shows the privacy policy page at AdConfig.privacyPolicyUrl in a WebView with JavaScript,
 * built-in zoom and wide-viewport layout. A circular spinner is visible while each page loads.
 */
package com.ralrimex.hisab.kitab.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralrimex.hisab.kitab.book.utils.AdConfig;

public class PrivacyPolicyActivity extends BaseAdActivity {


    ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);
        final WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        // Replaces the default indeterminate animation with the app's circular drawable before the
        // bar is shown.
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
        progressBar.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Force links and redirects to open in the WebView instead of in a browser

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner when a page finishes loading, including pages reached by
                // following links.
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Shows the spinner again and loads the link in this same WebView; returning true
                // marks the navigation as handled here.
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(AdConfig.privacyPolicyUrl);


    }

}
