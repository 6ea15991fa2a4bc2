/*
 * Close button handler for the ad browser: it submits the tracker at most once per controller,
 * guarded by the hover-time flag, and then finishes the browser activity.
 */
package com.youdao.sdk.other;

import android.view.View;

import com.youdao.sdk.common.BrowseTracker;
import com.youdao.sdk.common.BrowserController;
import com.youdao.sdk.common.YouDaoBrowser;

public class CloseClickListener implements View.OnClickListener {

    final BrowserController browser;
    private final BrowseTracker listener;

    public CloseClickListener(BrowserController browser,BrowseTracker listener) {
        this.browser = browser;
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // The flag is set right after submitting, so a repeated close cannot submit twice; the
        // listener must be non-null when this runs.
        if (!BrowserController.isHoverTimeSubmitted(browser)) {
            listener.submit();
            browser.setHasSubmitHoverTime(true);
        }
        ((YouDaoBrowser) BrowserController.getContext(browser)).finish();
    }
}
