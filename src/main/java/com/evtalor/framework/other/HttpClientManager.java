package com.evtalor.framework.other;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds one shared OkHttpClient, built with three 20-second settings; the field is public and
 * non-final.
 */
public class HttpClientManager {
    /**
     * Private, so instances come only from getInstance().
     */
    private HttpClientManager() {
    }

    private static HttpClientManager instance;

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * client单例
     */
    public OkHttpClient httpClient = new OkHttpClient.Builder()
            .a(20L, TimeUnit.SECONDS)
            .b(20L, TimeUnit.SECONDS)
            .c(20L, TimeUnit.SECONDS)
            .a();
}
