/*
 * Chrome client for the ad browser that mirrors page load progress into the hosting browser
 * activity's title and progress bar and stamps the tracker with the time of each progress event.
 */
package com.youdao.sdk.other;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.youdao.sdk.common.BrowseTracker;
import com.youdao.sdk.common.BrowserController;
import com.youdao.sdk.common.YouDaoBrowser;

public class BrowserChromeClient extends WebChromeClient {

    final BrowserController browser;
    private final BrowseTracker listener;

    public BrowserChromeClient(BrowserController browser,BrowseTracker listener) {
        this.browser = browser;
        this.listener=listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Progress arrives as 0 to 100, but the window progress scale runs from 0 to 10000, hence
        // the factor of 100; for example, 45 becomes 4500. At 100 the title changes from the
        // loading text to the page URL.
        long time =  System.currentTimeMillis();
        if(listener!=null)
            listener.setLastUpdateTime(time);
        ((YouDaoBrowser) BrowserController.getContext(browser)).setTitle("Loading...");
        ((YouDaoBrowser) BrowserController.getContext(browser)).setProgress(newProgress * 100);
        if (newProgress == 100) {
            ((YouDaoBrowser) BrowserController.getContext(browser)).setTitle(view.getUrl());
        }
    }
}
