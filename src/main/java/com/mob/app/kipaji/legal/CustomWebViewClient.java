/*
 * WebViewClient that shows the given progress bar as soon as it is constructed and hides it when a
 * page finishes loading. URL-loading decisions go to the superclass using the URL stored at
 * construction, and resource loads and SSL errors keep the default handling.
 */
package com.mob.app.kipaji.legal;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class CustomWebViewClient extends WebViewClient {
    private String url;
    // Shown while the page is loading
    private ProgressBar progressBar;
    private Context context;

    public CustomWebViewClient(ProgressBar progressBar, String url, Context context) {
        // Made visible here, so the bar appears when the client is created, before any page load
        // begins.
        progressBar.setVisibility(View.VISIBLE);
        this.progressBar = progressBar;
        this.url = url;
        this.context = context;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request argument is not used; the url stored by the constructor is what the
        // superclass receives.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Hidden on every page finish; nothing in this class makes it visible again.
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onLoadResource (WebView view, String url) {
        super.onLoadResource(view, url);
    }
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Certificate errors are handled by the platform default, which cancels the load
        super.onReceivedSslError(view, handler, error);
    }
}
