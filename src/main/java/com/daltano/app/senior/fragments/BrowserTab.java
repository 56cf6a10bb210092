package com.daltano.app.senior.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltano.app.junior.browser.custom.CustomFragment;
import com.vehicle.app.vd.R;

/**
 * An in-app web page: loads the "URL" argument in a WebView, and follows its links inside it.
 * "TAB_TAG" names the page the caller opened (the callers send "1"); "title" is the toolbar's,
 * set by the host. Back goes back in the page's history before it closes the screen.
 */
public class BrowserTab extends CustomFragment {

    View returnView;
    WebView webView;
    String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.browser_tab, container, false);
            if (getArguments() != null) {
                url = getArguments().getString("URL");
            }
            final ProgressBar progressBar = returnView.findViewById(R.id.pb_browser);
            TextView tvNoPage = returnView.findViewById(R.id.tv_no_page);
            webView = returnView.findViewById(R.id.wv_browser);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String link, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String link) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            if (TextUtils.isEmpty(url)) {
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tvNoPage.setVisibility(View.VISIBLE);
            } else {
                webView.loadUrl(url);
            }
        }
        return returnView;
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
