/*
 * Click handler for the browser's forward button: it moves the controller's web view forward one
 * page and does nothing when no later page is in the history.
 */
package com.youdao.sdk.other;

import android.view.View;

import com.youdao.sdk.common.BrowserController;

public class ForwardClickListener implements View.OnClickListener {

    final BrowserController browser;

    public ForwardClickListener(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        if( BrowserController.getWebView(browser).canGoForward()){
            BrowserController.getWebView(browser).goForward();
        }
    }
}
