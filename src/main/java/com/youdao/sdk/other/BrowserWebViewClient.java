/*
 * Web view client for the ad browser. It routes SDK action URLs to the action dispatcher and
 * openable deep links to other apps, keeps the back and forward arrows in step with history, and
 * feeds page timing to the tracker. onPageStarted records a start time only for the first start
 * after a finish, using the controller's page-loading flag. onPageFinished clears that flag,
 * submits the tracker and injects the cached sniffer script once per navigation.
 */
package com.youdao.sdk.other;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.youdao.sdk.common.BrowseTracker;
import com.youdao.sdk.common.BrowserController;
import com.youdao.sdk.common.YouDaoBrowser;

public class BrowserWebViewClient extends WebViewClient {

    final BrowserController browser;
    private final BrowseTracker listener;

    public BrowserWebViewClient(BrowserController browser,BrowseTracker listener) {
        this.browser = browser;
        this.listener=listener;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(BrowserController.getContext(browser), "Browser error: " + description,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true to stop the web view from loading the URL itself. Each navigation clears the
     * sniffer-loaded flag, so the script is injected again after the next finished page. Action
     * URLs go to the dispatcher with the controller's response, ids, channel and download
     * listener. A deep link that some activity can handle is started, and the browser activity is
     * finished. Any other URL, or null, loads normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        boolean res = false;
        if (url != null) {
            BrowserController.setSnifferLoaded(browser,false);
            if (UrlUtils.isActionUrl(url,"0")) {
                ActionDispatcher.getInstance().handleUrl(BrowserController.getContext(browser), url, BrowserController.getResponse(browser),
                        BrowserController.getTrackId(browser), BrowserController.getPlacementId(browser),BrowserController.getChannel(browser),BrowserController.getDownloadListener(browser));
                res = true;
            } else {

                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                if (UrlUtils.isDeepLink(url) && UrlUtils.canHandleIntent(BrowserController.getContext(browser), intent)) {

                    BrowserController.getContext(browser).startActivity(intent);
                    ((YouDaoBrowser) BrowserController.getContext(browser)).finish();
                    res = true;
                }
            }
        }
        return res;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // While a page loads, the forward arrow shows as disabled; onPageFinished restores it from
        // the history.
        BrowserController.getForwardButton(browser).setImageDrawable(ArrowIconType.UNRIGHT_ARROW.getDrawable(BrowserController.getContext(browser)));
        long time =  System.currentTimeMillis();
        // Only the first start in a load sets the tracker's URL and start time, so redirects do
        // not reset the timing. With no tracker, the loading flag is never set here.
        if(!BrowserController.isPageLoading(browser) ){
            if(listener!=null){
                listener.setUrl(url);
                BrowserController.setPageLoading(browser,true);
                listener.setPageStartTime(time);
            }
        }


    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Drawable leftIcon =
                view.canGoBack() ? ArrowIconType.LEFT_ARROW.getDrawable(BrowserController.getContext(browser))
                        : ArrowIconType.UNLEFT_ARROW.getDrawable(BrowserController.getContext(browser));
        BrowserController.getBackButton(browser).setImageDrawable(leftIcon);

        Drawable rightIcon =
                view.canGoForward() ? ArrowIconType.RIGHT_ARROW.getDrawable(BrowserController.getContext(browser))
                        : ArrowIconType.UNRIGHT_ARROW.getDrawable(BrowserController.getContext(browser));
        BrowserController.getForwardButton(browser).setImageDrawable(rightIcon);

        long time =  System.currentTimeMillis();
        // Clearing the flag lets the next onPageStarted record a new start time.
        BrowserController.setPageLoading(browser,false);
        if(listener!=null){
            listener.setUrl(url);
            listener.setLastUpdateTime(time);
            // The first-finish time is recorded only once per controller.
            if(!BrowserController.isFirstPageFinished(browser)){
                listener.setFirstFinishTime(time);
                BrowserController.setFirstPageFinished(browser,true);
            }
            listener.submit();

            String sniffer = YouDaoBrowser.getSnifferJs(BrowserController.getContext(browser));
            // Injection needs a non-empty cached script and happens at most once, until the next
            // overridden URL clears the flag.
            if(!BrowserController.isSnifferLoaded(browser)&&!TextUtils.isEmpty(sniffer)){
                BrowserController.setSnifferLoaded(browser,true);
                BrowserController.getWebView(browser).loadUrl("javascript:" + sniffer);
            }
        }
    }
}
