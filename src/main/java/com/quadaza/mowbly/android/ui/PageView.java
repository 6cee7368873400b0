package com.quadaza.mowbly.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.android.page.Page;

import java.io.File;

/**
 * The WebView that shows one page. URLs that start with "/" name files of the installed bundles
 * (the app's files directory: "/system/...", "/packs/..."); other URLs load as they are. Once
 * loaded, a page opened with data gets it through mowbly.js.
 */
public class PageView extends WebView {

    private final Page page;

    @SuppressLint("SetJavaScriptEnabled")
    public PageView(Context context, Page page) {
        super(context);
        this.page = page;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        if (context instanceof PageActivity && ((PageActivity) context).userAgent != null) {
            settings.setUserAgentString(((PageActivity) context).userAgent);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (PageView.this.page.getData() != null) {
                    loadJavascript("if(__mowbly__)__mowbly__._onPageLoad(" + PageView.this.page.getData() + ")");
                }
            }
        });
        if (context instanceof PageActivity) {
            addJavascriptInterface(new FeatureBinder((PageActivity) context, page.getName()), FeatureBinder.JS_INTERFACE_NAME);
        }
    }

    public Page getPage() {
        return page;
    }

    public void load(String url) {
        if (url != null && url.startsWith("/")) {
            url = Uri.fromFile(new File(getContext().getFilesDir(), url.substring(1))).toString();
        }
        loadUrl(url);
    }

    public void loadJavascript(String javascript) {
        evaluateJavascript(javascript, null);
    }
}
