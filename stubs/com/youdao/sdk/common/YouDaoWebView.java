// Stand-in for the youdao ad SDK's web view (com.youdao.sdk.common), which no package registry
// serves: a plain android.webkit.WebView, usable from a layout.
package com.youdao.sdk.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class YouDaoWebView extends WebView {

    public YouDaoWebView(Context context) {
        super(context);
    }

    public YouDaoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
