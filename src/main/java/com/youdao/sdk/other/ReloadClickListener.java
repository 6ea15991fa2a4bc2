/*
 * Click handler for the browser's reload button: it reloads the current page in the controller's
 * web view every time, without checking load state.
 */
package com.youdao.sdk.other;

import android.view.View;

import com.youdao.sdk.common.BrowserController;

public class ReloadClickListener implements View.OnClickListener {

    final BrowserController browser;

    public ReloadClickListener(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        BrowserController.getWebView(browser).reload();
    }
}
