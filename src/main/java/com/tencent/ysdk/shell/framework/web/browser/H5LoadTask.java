package com.tencent.ysdk.shell.framework.web.browser;

import android.webkit.WebView;

/**
 * One page load into the menu's web view.
 */
public class H5LoadTask {

    private final WebView webView;
    private final String url;

    public H5LoadTask(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    public H5LoadTask start() {
        webView.loadUrl(url);
        return this;
    }
}
