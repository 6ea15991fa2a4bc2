// Stand-in for the Tencent X5 (TBS) WebChromeClient, which no package registry serves. Its
// callbacks come from the android.webkit.WebChromeClient that com.tencent.smtt.sdk.WebView sets on
// its child.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
