// Stand-in for the youdao ad SDK's in-app browser state (com.youdao.sdk.common), which no package
// registry serves: what the browser's clients and buttons (com.youdao.sdk.other) read and set through
// the static accessors, held for one browser page.
package com.youdao.sdk.common;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;

import com.youdao.sdk.nativeads.NativeResponse;

public class BrowserController {

    private final Context context;
    private final WebView webView;
    private final ImageView backButton;
    private final ImageView forwardButton;
    private final NativeResponse response;
    private final String trackId;
    private final String placementId;
    private final String channel;
    private final DownloadListener downloadListener;

    private boolean pageLoading;
    private boolean firstPageFinished;
    private boolean snifferLoaded;
    private boolean hasSubmitHoverTime;

    public BrowserController(Context context, WebView webView, ImageView backButton, ImageView forwardButton,
                             NativeResponse response, String trackId, String placementId, String channel,
                             DownloadListener downloadListener) {
        this.context = context;
        this.webView = webView;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.response = response;
        this.trackId = trackId;
        this.placementId = placementId;
        this.channel = channel;
        this.downloadListener = downloadListener;
    }

    public void setHasSubmitHoverTime(boolean hasSubmitHoverTime) {
        this.hasSubmitHoverTime = hasSubmitHoverTime;
    }

    public static Context getContext(BrowserController controller) {
        return controller.context;
    }

    public static WebView getWebView(BrowserController controller) {
        return controller.webView;
    }

    public static ImageView getBackButton(BrowserController controller) {
        return controller.backButton;
    }

    public static ImageView getForwardButton(BrowserController controller) {
        return controller.forwardButton;
    }

    public static NativeResponse getResponse(BrowserController controller) {
        return controller.response;
    }

    public static String getTrackId(BrowserController controller) {
        return controller.trackId;
    }

    public static String getPlacementId(BrowserController controller) {
        return controller.placementId;
    }

    public static String getChannel(BrowserController controller) {
        return controller.channel;
    }

    public static DownloadListener getDownloadListener(BrowserController controller) {
        return controller.downloadListener;
    }

    public static boolean isPageLoading(BrowserController controller) {
        return controller.pageLoading;
    }

    public static void setPageLoading(BrowserController controller, boolean pageLoading) {
        controller.pageLoading = pageLoading;
    }

    public static boolean isFirstPageFinished(BrowserController controller) {
        return controller.firstPageFinished;
    }

    public static void setFirstPageFinished(BrowserController controller, boolean firstPageFinished) {
        controller.firstPageFinished = firstPageFinished;
    }

    public static boolean isSnifferLoaded(BrowserController controller) {
        return controller.snifferLoaded;
    }

    public static void setSnifferLoaded(BrowserController controller, boolean snifferLoaded) {
        controller.snifferLoaded = snifferLoaded;
    }

    public static boolean isHoverTimeSubmitted(BrowserController controller) {
        return controller.hasSubmitHoverTime;
    }
}
