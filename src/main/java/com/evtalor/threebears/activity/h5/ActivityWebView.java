package com.evtalor.threebears.activity.h5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityExplorerTask;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.JsParams;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ShareDialog;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 应用内网页
 * <p>
 * Extras: url (the page), title (shown until the page reports its own title), share_enable (the
 * share menu, on unless the caller passes false), share_title and share_img (what is shared),
 * earn_biscuit (a menu entry to the task centre, off unless the caller passes true). A page of the
 * app's own site (a *.example host, or the threebears.server setting's host) is loaded with the
 * signed-in user's uc appended; the shared link is the url as passed.
 * <p>
 * The page can hand over its own share content through the JS interface "android":
 * android.setShare(json), where json holds the JsParams fields; on_off "1" turns the share menu
 * on, anything else turns it off.
 */
public class ActivityWebView extends BaseToolBarActivity {

    private static final String TAG = "ActivityWebView";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    private String url;
    private String title;
    private String shareTitle;
    private String shareImage;
    private boolean shareEnable;
    private boolean earnBiscuit;
    /**
     * Share content from the page; null until the page calls setShare.
     */
    private JsParams jsParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before setContentView, because initToolBar runs inside it and
        // shows the title.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareTitle = getIntent().getStringExtra("share_title");
        shareImage = getIntent().getStringExtra("share_img");
        shareEnable = getIntent().getBooleanExtra("share_enable", true);
        earnBiscuit = getIntent().getBooleanExtra("earn_biscuit", false);
        setContentView(R.layout.activity_web_view);
        initWebView();
        if (TextUtils.isEmpty(url)) {
            showToast("网页地址为空!");
            finish();
            return;
        }
        webView.loadUrl(buildPageUrl(url));
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        titleView = (TextView) toolbar.findViewById(R.id.tool_title);
        return title;
    }

    /**
     * 加上用户的uc, 未登录时或别的网站不加
     */
    private String buildPageUrl(String pageUrl) {
        String uc = getSystem(SearchHistoryManager.class).getUc(2);
        String host = Uri.parse(pageUrl).getHost();
        if (TextUtils.isEmpty(uc) || host == null || !(host.endsWith(".example")
                || host.equals(Uri.parse(System.getProperty("threebears.server", "")).getHost()))) {
            return pageUrl;
        }
        return pageUrl + (pageUrl.contains("?") ? "&" : "?") + "uc=" + Uri.encode(uc);
    }

    private void initWebView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(false);
        settings.setAllowFileAccess(false);

        webView.addJavascriptInterface(new JsInterface(), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Web links stay in this page; any other scheme goes to the app that handles it.
                if (TextUtils.isEmpty(link) || link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                            .addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger2.d(TAG, "shouldOverrideUrlLoading: Exception=" + link);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(progress != 100 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page's own title replaces the one passed in.
                if (!TextUtils.isEmpty(pageTitle) && titleView != null) {
                    title = pageTitle;
                    titleView.setText(pageTitle);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shareEnable) {
            menu.add(R.string.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    share();
                    return true;
                }
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (earnBiscuit) {
            // The task centre opens without its shop entry, which would lead back here.
            menu.add(R.string.task_center).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showShop", false);
                    ToastUtils.startActivity(ActivityWebView.this, ActivityExplorerTask.class, bundle);
                    return true;
                }
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * 分享: the page's share content when it has given one, otherwise the extras.
     */
    private void share() {
        ShareInfo shareInfo = new ShareInfo();
        if (jsParams != null) {
            shareInfo.title = jsParams.getTitle();
            shareInfo.content = jsParams.getContent();
            shareInfo.url = jsParams.getUrl();
            shareInfo.imageUrl = jsParams.getImage();
        } else {
            shareInfo.title = TextUtils.isEmpty(shareTitle) ? title : shareTitle;
            shareInfo.content = getString(R.string.share_content);
            shareInfo.url = url;
            shareInfo.imageUrl = shareImage;
        }
        getSystem(LoginNavigator.class).showShareDialog(this, shareInfo, new ShareDialog.OnShareListener());
    }

    /**
     * 网页调用的方法; it is called on a background thread, so the menu is rebuilt on the UI thread.
     */
    class JsInterface {

        @JavascriptInterface
        public void setShare(String json) {
            Logger2.d(TAG, "setShare: " + json);
            final JsParams params;
            try {
                params = new Gson().fromJson(json, JsParams.class);
            } catch (Exception e) {
                Logger2.d(TAG, "setShare: Exception=" + e);
                return;
            }
            if (params == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jsParams = params;
                    shareEnable = AppUtils.isTrue(params.on_off);
                    supportInvalidateOptionsMenu();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only on the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }
}
