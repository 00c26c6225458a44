/*
 * Loads the "url" extra into the WebView, and back steps through the WebView's history before
 * leaving the screen. Only when "isLoadJS" is true is JavaScript enabled and this activity exposed
 * to the page as "app", so finishWithOrder is reachable only then.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseActivity;

/**
 * Shows the page at the extra "url" in a WebView; "isLoadJS" turns JavaScript on. A page with
 * JavaScript gives its order back through {@code app.finishWithOrder(orderId)}: the screen then
 * ends with RESULT_OK and "order_id", which the order lists reload.
 */
public class WebViewActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra("isLoadJS", false)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(this, "app");
        }
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Runs on the WebView's JavaScript bridge thread rather than the UI thread; it puts the id as
     * a long "order_id" extra, sets RESULT_OK and finishes.
     */
    @JavascriptInterface
    public void finishWithOrder(long orderId) {
        Intent data = new Intent();
        data.putExtra("order_id", orderId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
