/*
 * Chrome client for the native browser that forwards load progress, scaled from 0 to 100 up to the
 * 0 to 10000 progress range by a factor of 100.
 */
package com.youdao.sdk.other;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.youdao.sdk.common.YouDaoNativeBrowser;

public class NativeBrowserChromeClient extends WebChromeClient {

    final YouDaoNativeBrowser browser;

    public NativeBrowserChromeClient(YouDaoNativeBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        browser.setProgress(newProgress * 100);
    }
}
