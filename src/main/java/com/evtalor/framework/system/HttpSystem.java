/*
 * Fetches a URL with the shared OkHttp client, parses the JSON envelope and reports the outcome to
 * a ResponseListener on the main thread. request first checks an in-memory cache keyed by the
 * caller's cacheKey; on a fresh hit the cached text goes through handleBody, otherwise the network
 * body does. handleBody turns a body into an ApiResponse, treats any code other than 2000 as an
 * error and stores network bodies under the save key. Every outcome reaches the listener through a
 * posted task, never inside the calling method.
 */
package com.evtalor.framework.system;

import android.os.Handler;
import android.os.Looper;

import com.evtalor.framework.Framework;
import com.evtalor.framework.frame.BaseSystem;
import com.evtalor.framework.other.HttpClientManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 旧的网络请求系统: GET 一个已经拼好参数的地址, 解析 {code, message, data, time}
 */
public class HttpSystem extends BaseSystem {

    private static final int CODE_SUCCESS = 2000;

    /**
     * Bound to the main looper, so listener callbacks run on the main thread even when handleBody
     * runs on an OkHttp thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 响应缓存, key 为请求的 cacheKey */
    private final Map<String, String> cache = new HashMap<>();
    /** 缓存保存的时间 */
    private final Map<String, Long> cacheTimes = new HashMap<>();

    /**
     * 发送请求
     * @param tag       请求的标签
     * @param url       请求地址（包含参数）
     * @param cacheKey  缓存的 key
     * @param readCache 有未过期的缓存时直接使用缓存
     * @param saveCache 成功后保存缓存
     * @param listener  回调, 在主线程回调
     */
    public void request(Object tag, String url, String cacheKey, boolean readCache, boolean saveCache, final ResponseListener listener) {
        if (readCache && cacheKey != null) {
            String cached;
            // cache and cacheTimes are read and written only under this lock, so a body and its
            // time stay in step between the caller's thread and OkHttp threads.
            synchronized (cache) {
                Long time = cacheTimes.get(cacheKey);
                long timeout = Framework.config == null ? 60000 : Framework.config.getCacheTimeout();
                // An entry is fresh while its age is at most the timeout; with the 60000 ms
                // default, a body saved 30 s ago is used and one saved 61 s ago is not, so the
                // network is asked again.
                cached = time != null && System.currentTimeMillis() - time <= timeout ? cache.get(cacheKey) : null;
            }
            if (cached != null) {
                // saveKey is null and fromNetwork false, so a cache hit never rewrites the entry
                // or renews its time.
                handleBody(cached, null, false, listener);
                return;
            }
        }
        // Captured now because the callback runs later; null means the response will not be
        // stored.
        final String key = saveCache ? cacheKey : null;
        Request request = new Request.Builder().url(url).get().build();
        HttpClientManager.getInstance().httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    deliverError(e, listener);
                    return;
                }
                // A non-2xx status becomes an IOException carrying the status code, such as HTTP
                // 404; the body is read first either way.
                if (response.isSuccessful()) {
                    handleBody(body, key, true, listener);
                } else {
                    deliverError(new IOException("HTTP " + response.code()), listener);
                }
            }
        });
    }

    public void sendRequest(Object tag, String url, String cacheKey, boolean readCache, boolean saveCache, ResponseListener listener) {
        request(tag, url, cacheKey, readCache, saveCache, listener);
    }

    private void handleBody(String body, String saveKey, boolean fromNetwork, final ResponseListener listener) {
        final ApiResponse response;
        try {
            // A body that is not a JSON object, or that has no code field, throws here and is
            // reported through deliverError.
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            JsonElement message = json.get("message");
            JsonElement time = json.get("time");
            response = new ApiResponse(json.get("code").getAsInt(),
                    message == null || message.isJsonNull() ? null : message.getAsString(),
                    json.get("data"),
                    time == null || time.isJsonNull() ? 0 : time.getAsLong());
        } catch (Exception e) {
            deliverError(e, listener);
            return;
        }
        // A parsed reply with any code besides 2000 fails with the server's message and is never
        // cached.
        if (response.code != CODE_SUCCESS) {
            deliverError(new Exception(response.message), listener);
            return;
        }
        // Only bodies from the network that parsed with code 2000 reach the cache.
        if (fromNetwork && saveKey != null) {
            synchronized (cache) {
                cache.put(saveKey, body);
                cacheTimes.put(saveKey, System.currentTimeMillis());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        });
    }

    private void deliverError(final Exception e, final ResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }
}
