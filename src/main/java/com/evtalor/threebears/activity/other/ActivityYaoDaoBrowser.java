/*
 * Shows a web page in a web view, taking the address from the "url" intent extra and turning on
 * JavaScript and zoom. The toolbar title comes from initToolBar. Page start and finish show and
 * hide the app's shared loading indicator, and downloads go to another app through an ACTION_VIEW
 * intent. Both the toolbar back button and the system back key open MainActivity and finish this
 * screen.
 */
package com.evtalor.threebears.activity.other;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.R;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.youdao.sdk.common.YouDaoWebView;
import com.youdao.sdk.common.h;

/**
 * @Description 网页浏览器界面(广告)
 */
public class ActivityYaoDaoBrowser extends BaseToolBarActivity {
    private YouDaoWebView webView;
    private String url;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "广告";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvitiy_youdao_browser);

        url = getIntent().getStringExtra("url");
        // url must be read first, because initWebView loads the page straight away.
        initWebView();
    }

    /**
     * Does the same as onBackPressed: opens MainActivity, then finishes this screen.
     */
    @Override
    public void backClick(View view) {
        ToastUtils.startActivity(this, MainActivity.class);
        finish();
    }

    private void initWebView() {
        webView = (YouDaoWebView) findViewById(R.id.web_view);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);

        // The client is set before loadUrl, so the first page's start and finish already drive the
        // loading indicator.
        webView.setWebViewClient(new BrowserWebViewClient());

        webView.loadUrl(url);

        // 点击链接下载
        webView.setDownloadListener(new DownloadListener() {
            // The download URL goes to whichever app handles ACTION_VIEW for it. If no app can
            // handle it, startActivity throws ActivityNotFoundException.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the web view after super.onDestroy releases its resources once the screen is
        // gone.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        ToastUtils.startActivity(this, MainActivity.class);
        finish();
    }

    /**
     * Overrides only page start and finish, and calls super first so the base client's handling
     * still runs.
     */
    class BrowserWebViewClient extends h {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppUtils.showLoading(ActivityYaoDaoBrowser.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppUtils.hideLoading();
        }
    }
}
