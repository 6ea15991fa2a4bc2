// Stand-in for the youdao ad SDK's base web view client, which no package registry serves; the app
// imports it under its shrunk name com.youdao.sdk.common.h and extends it
// (ActivityYaoDaoBrowser.BrowserWebViewClient). It keeps the plain android.webkit.WebViewClient
// page handling.
package com.youdao.sdk.common;

import android.webkit.WebViewClient;

public class h extends WebViewClient {
}
