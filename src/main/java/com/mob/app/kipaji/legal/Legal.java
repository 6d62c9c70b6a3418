/*
 * Shared base of the contract, policy and terms screens: onCreate builds a toolbar with an up
 * arrow and finds the web view and progress bar, and loadWebView then enables JavaScript and loads
 * a page through CustomWebViewClient, which is handed the progress bar.
 */
package com.mob.app.kipaji.legal;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mob.app.kipaji.R;

/**
 * Base screen for a web page under a toolbar. Subclasses set title before super.onCreate and then
 * call loadWebView.
 */
public class Legal extends AppCompatActivity {
    protected String title;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // title is read here, so a subclass that sets it after super.onCreate gets no title.
            getSupportActionBar().setTitle(title);
        }
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Must run after onCreate, since webView and progressBar stay null until then.
     */
    protected void loadWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(progressBar, url, this));
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back, and every item counts as handled.
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }
}
