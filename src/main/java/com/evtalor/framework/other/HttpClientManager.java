/*
 * Lazily creates one HttpClientManager under a class lock; its OkHttpClient uses 20-second
 * connect, read and write timeouts and an interceptor that can redirect hosts ending in .example.
 */
package com.evtalor.framework.other;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class HttpClientManager {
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
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)
            // With -Dthreebears.server=http://host:port, requests to *.example hosts go to that server (path and query kept).
            .addInterceptor(chain -> {
                HttpUrl url = chain.request().url(), server = HttpUrl.parse(System.getProperty("threebears.server", ""));
                if (server == null || !url.host().endsWith(".example")) return chain.proceed(chain.request());
                return chain.proceed(chain.request().newBuilder().url(url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
            })
            .build();
}
