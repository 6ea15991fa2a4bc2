/*
 * Sends form or GET requests through the shared OkHttp client and turns each reply into calls on a
 * RequestCallback. The public request finds the data type, dispatches onStart and calls the lower
 * request. The lower request hands unsigned requests to the sign system, tracks the rest in
 * runningRequests, answers from the cache when allowed, and otherwise enqueues the call. Replies
 * go through handleBody, which parses the envelope and the data and ends in deliverSuccess or
 * deliverFailure. Both run on the main thread and pass through finish, which drops the request,
 * closes its dialog and silences canceled requests.
 */
package com.evtalor.framework.system.http;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.model.HttpRequest;
import com.evtalor.framework.model.Response;
import com.evtalor.framework.model.ResponseInfo;
import com.evtalor.framework.other.HttpClientManager;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.framework.system.callback.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求服务
 *      1. POST 请求的参数（表单）, 解析 {code, message, data, time}, 把 data 解析成回调的类型参数
 *      2. 还没有签名的请求（getUrl 返回 null）交给签名系统暂存, 拿到签名后再发送
 *      3. 按请求的设置读取 / 保存缓存, 显示加载框
 *      4. 按标签取消请求
 * Callbacks run on the main thread.
 */
public class HttpService extends FrameworkComponent {

    /** 服务端返回的成功状态码 */
    public static final int CODE_SUCCESS = 2000;
    /** 网络错误（没有收到响应）的状态码 */
    public static final int CODE_NETWORK_ERROR = -1;
    /** 响应无法解析的状态码 */
    public static final int CODE_PARSE_ERROR = -2;

    /**
     * Limit on cached responses; the access-ordered map below drops the least recently used entry
     * once a put makes it hold 101.
     */
    private static final int MAX_CACHE_COUNT = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Envelope type with data kept as a JsonElement, so data can later be parsed into each
     * callback's own type.
     */
    private final Type envelopeType = new TypeToken<Response<JsonElement>>() {
    }.getType();

    /**
     * Null until setSignSystem; without it, a request with an empty URL fails at once with
     * CODE_NETWORK_ERROR.
     */
    private HttpRequestQueue signSystem;
    /** 正在进行的请求 */
    private final List<RunningRequest> runningRequests = new ArrayList<>();
    /** 响应缓存: key 为 url 和参数, 按访问顺序淘汰 */
    private final Map<String, CacheEntry> cache = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
            // Runs after each put; because access order is on, a get also moves an entry to the
            // end, so once 100 keys exist the next new key evicts the one read or written longest
            // ago.
            return size() > MAX_CACHE_COUNT;
        }
    };

    /**
     * 设置签名系统: 没有签名的请求交给它暂存
     */
    public void setSignSystem(HttpRequestQueue signSystem) {
        this.signSystem = signSystem;
    }

    /**
     * 共享的 OkHttpClient
     */
    public OkHttpClient getClient() {
        return HttpClientManager.getInstance().httpClient;
    }

    /**
     * 发送请求
     * @param tag      取消请求时使用的标签, 可以为 null
     * @param request  请求
     * @param callback 回调, 可以为 null; data 解析成它的类型参数
     */
    public <T> void request(Object tag, HttpRequest request, RequestCallback<T> callback) {
        // The data type is found from the callback's class before anything is sent; a null
        // callback gives Object.class.
        final ResponseCallback<T> resultCallback = new ResponseCallback<>(request, getDataType(callback));
        if (callback != null) {
            // Run inline on the main thread or posted from another thread, so onStart is always
            // queued ahead of any result the lower request posts.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.dispatchStart();
                }
            });
        }
        request(tag, callback, resultCallback);
    }

    public <T> void sendRequest(Object tag, HttpRequest request, RequestCallback<T> callback) {
        request(tag, request, callback);
    }

    public <T> void send(Object tag, HttpRequest request, RequestCallback<T> callback) {
        request(tag, request, callback);
    }

    public <T> void execute(Object tag, HttpRequest request, RequestCallback<T> callback) {
        request(tag, request, callback);
    }

    public <T> void a(Object tag, HttpRequest request, RequestCallback<T> callback) {
        request(tag, request, callback);
    }

    /**
     * 发送请求（onStart 已经回调过）; 签名系统也用它发送暂存的请求
     */
    public <T> void request(Object tag, RequestCallback callback, ResponseCallback<T> resultCallback) {
        HttpRequest request = resultCallback.getRequest();
        // A null or empty URL means the request is not signed yet.
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            // The sign system later sends the request back through this same method with the same
            // callback, so onStart is not repeated.
            if (signSystem != null) {
                // 还没有签名: 暂存, 签名系统拿到签名后再发送
                signSystem.addRequest(tag, callback, resultCallback);
            } else {
                RunningRequest running = new RunningRequest(tag, request, callback, resultCallback.getDataType());
                // It was never added to runningRequests, so finish here closes no dialog and still
                // lets the failure reach the callback.
                deliverFailure(running, new ResponseInfo(CODE_NETWORK_ERROR, "请求地址错误", null));
            }
            return;
        }

        final RunningRequest running = new RunningRequest(tag, request, callback, resultCallback.getDataType());
        // The key leaves out the sign parameter, so the same request signed with different values
        // shares one cache entry.
        running.cacheKey = buildCacheKey(url, request);
        synchronized (runningRequests) {
            // Added before the cache check, so cancelAll can reach the request from this point on,
            // even on a cache hit.
            runningRequests.add(running);
        }

        // 未过期的缓存直接使用
        if (request.isReadCache() && !request.isForceRefresh() && isCacheEnabled()) {
            // Fresh means no older than the cache timeout, 60000 ms when there is no config;
            // forceRefresh skips this check, but the stale fallback below can still read the
            // cache.
            String cached = getCache(running.cacheKey, getCacheTimeout());
            if (cached != null) {
                // A hit never reaches the network and shows no dialog; handleBody with fromCache
                // true does not save the body again.
                handleBody(running, cached, true);
                return;
            }
        }

        // Needs a callback, showLoading true and silent false; showLoading still returns null
        // unless the tag leads to an activity that is not finishing.
        if (callback != null && request.isShowLoading() && !request.isSilent()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Stored on the request so that finish or cancelAll can close it.
                    running.loadingDialog = showLoading(running.tag);
                }
            });
        }

        Request.Builder builder = new Request.Builder().url(url);
        // Any method other than METHOD_GET is sent as a form POST; for GET the params map is not
        // added to the URL, so parameters reach the server only if the URL already has them.
        if (request.getMethod() == HttpRequest.METHOD_GET) {
            builder.get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                // Entries with a null value are left out of the form instead of being sent empty.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            builder.post(form.build());
        }
        // Stored so cancelAll can cancel the OkHttp call.
        running.call = getClient().newCall(builder.build());
        running.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call first tries a cached body up to the maximum cache age; for
                // example, a body saved 5 minutes ago is too old for the 60 s fresh check but
                // within the 600 s default, so it is delivered as a success.
                if (!useStaleCache(running)) {
                    deliverFailure(running, new ResponseInfo(CODE_NETWORK_ERROR, "网络连接失败", null));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body;
                try {
                    // A body that fails mid-read is handled like a network failure, including the
                    // stale cache fallback.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // A non-2xx status is reported with the HTTP status itself as the code, for
                // example 500, unless a stale cache entry answers instead.
                if (!response.isSuccessful()) {
                    if (!useStaleCache(running)) {
                        deliverFailure(running, new ResponseInfo(response.code(), "网络错误(" + response.code() + ")", null));
                    }
                    return;
                }
                // A 2xx reply can still fail in handleBody when the envelope or data cannot be
                // parsed or the code is not CODE_SUCCESS.
                handleBody(running, body, false);
            }
        });
    }

    /**
     * 取消此标签下所有请求（请求的 tag 或 HttpRequest.setTag 的标签相同）, 之后不再回调
     */
    public void cancelAll(Object tag) {
        // A null tag cancels nothing, not even the requests held by the sign system.
        if (tag == null) {
            return;
        }
        List<RunningRequest> canceled = new ArrayList<>();
        synchronized (runningRequests) {
            Iterator<RunningRequest> iterator = runningRequests.iterator();
            while (iterator.hasNext()) {
                RunningRequest running = iterator.next();
                // Matches the tag given to request or the HttpRequest's own tag, using the
                // argument's equals, so a String tag matches any equal String.
                if (tag.equals(running.tag) || tag.equals(running.request.getTag())) {
                    // Set under the lock before removal, so a result that is already posted sees
                    // it in finish and drops the callback; the callback then gets no onFinish
                    // either.
                    running.canceled = true;
                    iterator.remove();
                    canceled.add(running);
                }
            }
        }
        for (final RunningRequest running : canceled) {
            if (running.call != null) {
                // Cancelling makes OkHttp report onFailure; that path may still read the stale
                // cache, but finish returns false, so nothing reaches the callback.
                running.call.cancel();
            }
            // The dialog belongs to an activity window, so it is closed on the main thread.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading(running);
                }
            });
        }
        if (signSystem != null) {
            // Also drops requests under this tag that are waiting for a sign and would otherwise
            // be sent later.
            signSystem.removeRequest(tag);
        }
    }

    public void cancelRequest(String tag) {
        cancelAll(tag);
    }

    public void cancel(String tag) {
        cancelAll(tag);
    }

    /**
     * Same as cancelRequest: drops what is still running under the tag before it is requested
     * again.
     */
    public void request(String tag) {
        cancelAll(tag);
    }

    /**
     * GET 一个地址, 结果在 OkHttp 的线程回调
     */
    public void fetchUrl(String url, Callback callback) {
        // Skips envelope parsing, caching, tracking and cancelAll; the caller's callback gets the
        // raw OkHttp result.
        Request request = new Request.Builder().url(url).get().build();
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * 解析响应并回调; 可以在任何线程调用
     */
    private void handleBody(RunningRequest running, String body, boolean fromCache) {
        HttpRequest request = running.request;
        // With parseResponse false the whole body string is delivered as the data, with code
        // CODE_SUCCESS, and no envelope is read.
        if (!request.isParseResponse()) {
            // 不解析: 响应原文就是数据
            if (!fromCache && request.isSaveCache() && isCacheEnabled()) {
                putCache(running.cacheKey, body);
            }
            deliverSuccess(running, body, new ResponseInfo(CODE_SUCCESS, null, body));
            return;
        }

        Response<JsonElement> response;
        try {
            // Gson throws on malformed JSON and returns null for an empty body; both end as
            // CODE_PARSE_ERROR.
            response = gson.fromJson(body, envelopeType);
        } catch (Exception e) {
            response = null;
        }
        if (response == null) {
            deliverFailure(running, new ResponseInfo(CODE_PARSE_ERROR, "数据解析失败", null));
            return;
        }
        response.fromCache = fromCache;
        response.reqUrl = request.getUrl();

        if (response.code == CODE_SUCCESS) {
            Object data;
            try {
                data = parseData(response.data, running.dataType);
            } catch (Exception e) {
                deliverFailure(running, new ResponseInfo(CODE_PARSE_ERROR, "数据解析失败", null));
                return;
            }
            // Saved only after the data parsed, so a body that cannot be parsed never becomes a
            // cache hit; bodies that came from the cache are not saved again, so their age is not
            // reset.
            if (!fromCache && request.isSaveCache() && isCacheEnabled()) {
                putCache(running.cacheKey, body);
            }
            // The info carries the server's code and msg together with the parsed data, so the
            // callback sees the same data object twice.
            deliverSuccess(running, data, new ResponseInfo(response.code, response.msg, data));
        } else {
            // 失败时 data 也按回调的类型解析（解析不了则为 null）
            Object data;
            try {
                // Failure data is best effort: a parse error gives null rather than turning the
                // failure into CODE_PARSE_ERROR.
                data = parseData(response.data, running.dataType);
            } catch (Exception e) {
                data = null;
            }
            deliverFailure(running, new ResponseInfo(response.code, response.msg, data));
        }
    }

    /**
     * data 解析成回调的类型; String 和 Object 类型得到 data 的 JSON 原文
     */
    private Object parseData(JsonElement data, Type type) {
        // Missing data or a JSON null gives null for any type.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class || type == Object.class) {
            // Primitives give their text without quotes, so the JSON string "ok" gives ok and the
            // number 5 gives 5; objects and arrays give their JSON text.
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        // Gson throws when the JSON shape does not fit the type; both callers catch it.
        return gson.fromJson(data, type);
    }

    /**
     * 网络失败时使用最大寿命以内的缓存
     */
    private boolean useStaleCache(RunningRequest running) {
        // forceRefresh is not checked here, so a forced refresh can still fall back to the cache
        // when the network fails.
        if (running.request.isReadCache() && isCacheEnabled()) {
            String cached = getCache(running.cacheKey, getMaxCacheAge());
            if (cached != null) {
                handleBody(running, cached, true);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(final RunningRequest running, final Object data, final ResponseInfo info) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // finish runs even for canceled requests so the request leaves the list and its
                // dialog closes; only the callback is skipped.
                if (!finish(running)) {
                    return;
                }
                // dispatchFinish follows the result in the same main-thread task, so onFinish sees
                // the result already handled.
                if (running.callback != null) {
                    running.callback.dispatchSuccess(data, info);
                    running.callback.dispatchFinish();
                }
            }
        });
    }

    private void deliverFailure(final RunningRequest running, final ResponseInfo info) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!finish(running)) {
                    return;
                }
                if (running.callback != null) {
                    running.callback.dispatchFailure(info);
                    running.callback.dispatchFinish();
                }
            }
        });
    }

    /**
     * 请求结束: 移出正在进行的请求, 关闭加载框
     * @return false if the request was canceled and must not call back
     */
    private boolean finish(RunningRequest running) {
        synchronized (runningRequests) {
            // Removing a request that is already gone, as after cancelAll, does nothing.
            runningRequests.remove(running);
        }
        dismissLoading(running);
        return !running.canceled;
    }

    private Dialog showLoading(Object tag) {
        Activity activity = null;
        // The request tag is also the dialog's host: an Activity, or a support or platform
        // Fragment's activity; any other tag, or a fragment with no activity, gives no dialog.
        if (tag instanceof Activity) {
            activity = (Activity) tag;
        } else if (tag instanceof Fragment) {
            activity = ((Fragment) tag).getActivity();
        } else if (tag instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) tag).getActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.show();
        return dialog;
    }

    private void dismissLoading(RunningRequest running) {
        if (running.loadingDialog != null) {
            try {
                running.loadingDialog.dismiss();
            } catch (Exception e) {
                // the activity is already gone
            }
            // Cleared so a second finish or cancel does not dismiss the dialog again.
            running.loadingDialog = null;
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main thread, so a cache hit requested from the main
        // thread calls back before request returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * 回调的类型参数: 沿父类向上找到 RequestCallback 或其直接子类 (BaseRequestCallback) 的类型参数, 例如
     * new BaseRequestCallback<List<Video>>(){} 得到 List<Video>, OrderToggleCallback<Anchor> 得到 String;
     * 没有类型参数时为 Object
     */
    private static Type getDataType(Object callback) {
        // For an anonymous new RequestCallback<String>(){}, the first step finds
        // RequestCallback<String>, whose raw type is RequestCallback, and returns String.class.
        if (callback == null) {
            return Object.class;
        }
        Class<?> clazz = callback.getClass();
        while (clazz != null && clazz != RequestCallback.class) {
            Type superType = clazz.getGenericSuperclass();
            Class<?> raw = superType instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) superType).getRawType() : null;
            // Only RequestCallback itself or a class directly extending it counts; a parameterized
            // superclass further away is passed over and the walk continues upward.
            if (raw == RequestCallback.class || raw != null && raw.getSuperclass() == RequestCallback.class) {
                Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // A type variable, wildcard or generic array, such as T from class Foo<T> extends
                // RequestCallback<T>, gives Object.class, so parseData then returns the data as
                // JSON text.
                return type instanceof Class || type instanceof ParameterizedType ? type : Object.class;
            }
            clazz = clazz.getSuperclass();
        }
        return Object.class;
    }

    private static String buildCacheKey(String url, HttpRequest request) {
        // Example: url u with params page=1 and sign=x gives u&page=1; entries follow the params
        // map's own iteration order, and a null value is written as null.
        StringBuilder key = new StringBuilder(url);
        for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
            // 签名随盐变化, 不作为缓存的 key
            if (!"sign".equals(entry.getKey())) {
                key.append('&').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return key.toString();
    }

    private String getCache(String key, long maxAge) {
        synchronized (cache) {
            CacheEntry entry = cache.get(key);
            // An entry older than maxAge is left in place, so it can still serve the larger stale
            // limit.
            if (entry != null && System.currentTimeMillis() - entry.time <= maxAge) {
                return entry.body;
            }
            return null;
        }
    }

    private void putCache(String key, String body) {
        synchronized (cache) {
            // Replaces any older entry for the key and restarts its age.
            cache.put(key, new CacheEntry(body, System.currentTimeMillis()));
        }
    }

    private static boolean isCacheEnabled() {
        // With no config, caching is on, the fresh timeout is 60000 ms and the stale limit is
        // 600000 ms.
        return Framework.config == null || Framework.config.isCacheEnabled();
    }

    private static long getCacheTimeout() {
        return Framework.config == null ? 60000 : Framework.config.getCacheTimeout();
    }

    private static long getMaxCacheAge() {
        return Framework.config == null ? 600000 : Framework.config.getMaxCacheAge();
    }

    /**
     * One in-flight request: fixed inputs plus state set later. cacheKey and call are set before
     * the call is enqueued, loadingDialog is touched on the main thread, and canceled is volatile
     * because cancelAll may write it from any thread.
     */
    private static class RunningRequest {
        final Object tag;
        final HttpRequest request;
        final RequestCallback callback;
        final Type dataType;
        String cacheKey;
        Call call;
        Dialog loadingDialog;
        volatile boolean canceled;

        RunningRequest(Object tag, HttpRequest request, RequestCallback callback, Type dataType) {
            this.tag = tag;
            this.request = request;
            this.callback = callback;
            this.dataType = dataType;
        }
    }

    /**
     * One cached body with the time it was saved, from System.currentTimeMillis.
     */
    private static class CacheEntry {
        final String body;
        final long time;

        CacheEntry(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }
}
