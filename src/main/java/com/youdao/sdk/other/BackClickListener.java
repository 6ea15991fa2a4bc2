/*
 * Click handler for the browser's back button: it steps the controller's web view back one page
 * and does nothing when the history holds no earlier page.
 */
package com.youdao.sdk.other;

import android.view.View;

import com.youdao.sdk.common.BrowserController;

public class BackClickListener implements View.OnClickListener {

    final BrowserController browser;

    public BackClickListener(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        if (BrowserController.getWebView(browser).canGoBack()) {
            BrowserController.getWebView(browser).goBack();
        }
    }
}
