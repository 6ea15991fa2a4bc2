// Stand-in for the youdao ad SDK's HTTP client helpers (an SDK class in com.youdao.sdk.other that the
// project's AppDownloader uses; no package registry serves it).
package com.youdao.sdk.other;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {

    /** Sets the connect and read timeouts of client, in milliseconds. */
    public static void setTimeout(HttpClient client, int timeoutMillis) {
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
    }

    /** Routes client through the system's HTTP proxy, if one is set. */
    public static void setProxy(HttpClient client, Context context) {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
        }
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
    }
}
