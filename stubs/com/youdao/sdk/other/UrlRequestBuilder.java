// Stand-in for the youdao ad SDK's request builder (an SDK class in com.youdao.sdk.other that the
// project's ImpressionTracker uses; no package registry serves it).
package com.youdao.sdk.other;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.client.methods.HttpGet;

public class UrlRequestBuilder {

    /** A GET request for url; IllegalArgumentException when url is empty or not a valid URI. */
    public static HttpGet buildGet(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("empty url");
        }
        return new HttpGet(url);
    }
}
