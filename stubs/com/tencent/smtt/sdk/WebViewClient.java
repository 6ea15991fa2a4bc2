// Stand-in for the Tencent X5 (TBS) WebViewClient, which no package registry serves. Its callbacks
// come from the android.webkit.WebViewClient that com.tencent.smtt.sdk.WebView sets on its child.
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** Returning false lets the web view load the url itself, as android.webkit does. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
