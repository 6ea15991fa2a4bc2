/*
 * Resolves a downloadable stream URL for one VideoCache entry and writes the result into that
 * cache. Creating a resolver starts the work at once: it fetches the video config and then tries
 * two routes in the order set by cache.parseOrder. One route asks the app backend for a play URL.
 * The other asks a third-party parse endpoint and may chain one or two more requests for the
 * source kinds 1 and 2. If the first route fails, its StepCallback starts the second; if both
 * fail, a single failure is sent to ResultCallback.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.text.TextUtils;
import android.util.Base64;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlayUrl;
import com.evtalor.threebears.model.request.AlbumIdRequest;
import com.evtalor.threebears.model.request.PlayUrlRequest;
import com.evtalor.threebears.model.resp.ParseResult;
import com.evtalor.threebears.model.resp.ParseSource;
import com.evtalor.threebears.util.AppUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class VideoUrlResolver {

    String TAG = "VideoUriUtil";

    /**
     * Receives the final outcome: success with an empty message, or failure with a user-facing
     * message carrying a code that tells which stage failed.
     */
    interface ResultCallback {
        void onResult(boolean success, String msg);
    }

    /**
     * Chains the two routes. Each request helper calls onStepFailed once when its route gives no
     * URL; the callbacks shown ignore the parseOrder argument.
     */
    interface StepCallback {
        void onStepFailed(int parseOrder);
    }

    ResultCallback callback;
    VideoCache cache;
    /**
     * Quality name fixed at construction from cache.streamIndex; a later streamIndex update from
     * the backend does not change it.
     */
    String format;

    /**
     * The constructor sends a network request, so every create() call starts a full resolution and
     * ends in exactly one callback.onResult, unless a response handler throws outside its guarded
     * code.
     */
    private VideoUrlResolver(VideoCache cache, ResultCallback callback) {
        this.callback = callback;
        this.cache = cache;
        this.format = indexToFormat(this.cache.streamIndex);
        fetchVideoConfig();
    }

    public static VideoUrlResolver create(VideoCache cache, ResultCallback callback) {
        return new VideoUrlResolver(cache, callback);
    }

    /**
     * 获取视频配置：解析顺序、页面地址和视频源
     */
    public void fetchVideoConfig() {
        // Loading UI is turned off because the resolver runs without a screen of its own.
        AlbumIdRequest request = new AlbumIdRequest("Base", "videoConfig");
        request.id = cache.id;
        request.setShowLoading(false);
        ServiceLocator.getInstance().getService(HttpService.class).sendRequest(null, request, new BaseRequestCallback<ParseSource>() {
            @Override
            public void onSuccess(ParseSource result, ResponseError error) {
                super.onSuccess(result, error);
                // The route order, page link and source id are copied into the cache before
                // resolution, because both routes and detectFileType read them from there.
                cache.parseOrder = result.parse_order;
                cache.pageLink = result.page_link;
                cache.sourceId = result.source_id;
                // The refresh flag is always true on this path; it reaches the backend only as
                // request.refresh = "1".
                resolveStreamUrl(true);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                Logger2.d(TAG, "e=" + error.message);
                // A config failure ends the process without trying either route.
                callback.onResult(false, "获取视频信息失败，请稍后重试……(2)");
            }
        });
    }

    private void resolveStreamUrl(final boolean refresh) {
        // Clears headers left by any earlier attempt so that a URL from one route is never paired
        // with headers from another.
        cache.headers = null; // 开始检测使用哪个方式获取url
        // Only parseOrder 1 puts the backend first; every other value, zero included, starts with
        // the third-party route.
        if (cache.parseOrder == 1) {
            requestPlayUrl(refresh, new StepCallback() {
                @Override
                public void onStepFailed(int order) {
                    DebugLog.debug(TAG, "后台 获取url失败，准备从flvcd获取 format=%s", format);
                    StepCallback callback2 = new StepCallback() {
                        @Override
                        public void onStepFailed(int order) {
                            DebugLog.debug(TAG, "flvcd 获取url 【也】 失败，告知用户 format=%s", format);
                            callback.onResult(false, "视频地址获取失败……请稍候重试~（102）");
                        }
                    };
                    // Backend-first order, second step: a third-party failure here reports code
                    // 102.
                    requestFlvcdUrl(format, callback2);
                }
            });
        } else {
            // Third-party-first order; if the backend also fails afterwards, code 201 is reported.
            requestFlvcdUrl(format, new StepCallback() {
                @Override
                public void onStepFailed(int order) {
                    DebugLog.debug(TAG, "flvcd 获取url失败，准备从后台获取 format=%s", format);
                    StepCallback callback2 = new StepCallback() {
                        @Override
                        public void onStepFailed(int order) {
                            DebugLog.debug(TAG, "后台 获取url 【也】 失败，告知用户 format=%s", format);
                            callback.onResult(false, "视频地址获取失败……请稍候重试~(201)");
                        }
                    };
                    requestPlayUrl(refresh, callback2);
                }
            });
        }
    }

    /**
     * 后台获取视频源url
     */
    private void requestPlayUrl(final boolean refresh, final StepCallback stepCallback) {
        // Resets headers and parseType so that a failed backend call leaves neither set.
        cache.headers = null;
        cache.parseType = null;
        PlayUrlRequest request = new PlayUrlRequest("Base", "playUrl");
        request.id = cache.id;
        request.stream_type = format;
        request.type = "2";
        // A boolean is sent as the string "1" or "0".
        request.refresh = refresh ? "1" : "0";
        request.setShowLoading(false);
        ServiceLocator.getInstance().getService(HttpService.class).sendRequest(null, request, new BaseRequestCallback<PlayUrl>() {
            @Override
            public void onSuccess(PlayUrl playUrl, ResponseError error) {
                super.onSuccess(playUrl, error);
                // Success needs a non-empty url. A null body or an empty url counts as a step
                // failure, just like a network error, and the next route is tried.
                if (playUrl != null && !TextUtils.isEmpty(playUrl.url)) {
                    cache.url = playUrl.url;
                    cache.parseType = playUrl.parse_type;
                    cache.headers = playUrl.headers;
                    cache.type = playUrl.type;
                    cache.isDownload = playUrl.is_download;
                    cache.pageLink = playUrl.page_link;
                    cache.size = playUrl.size;
                    cache.sourceId = AppUtils.toInt(playUrl.source);
                    // The backend may return a different quality than requested, so the cache
                    // index is synced from stream_type, for example "normal" → 2.
                    cache.streamIndex = formatToIndex(playUrl.stream_type);
                    DebugLog.debug(TAG, "后台 获取url 成功，" +
                            " url=%s\nheader=%s,stream_type=%s", cache.url, cache.headers, playUrl.stream_type);
                    callback.onResult(true, "");
                } else if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }
            }
        });
    }

    /**
     * 通过flvcd获取url
     */
    private void requestFlvcdUrl(String format, final StepCallback stepCallback) {
        String requestUrl;
        // Both query values are URL-encoded; the quality is first mapped to the endpoint's own
        // format names, for example "hd2" → "super".
        try {
            requestUrl = String.format("http://video-parse.example/parse_ios.php?url=%s&format=%s",
                    URLEncoder.encode(cache.pageLink, "utf-8"), URLEncoder.encode(mapQualityToFormat(format), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // If the explicit UTF-8 encode throws, the request URL is rebuilt with the
            // one-argument URLEncoder.encode, which uses the platform default charset.
            String finalFormat = format;
            String encodeUrl = URLEncoder.encode(cache.pageLink);
            String encodeFormat = URLEncoder.encode(mapQualityToFormat(finalFormat));
            requestUrl = String.format("http://video-parse.example/parse_ios.php?url=%s&format=%s", encodeUrl, encodeFormat);
        }

        cache.headers = null;
        // Marks the cache as filled by this route even before a URL is known; the backend route
        // resets it to null.
        cache.parseType = "flvcd";
        DebugLog.debug(TAG, "getFlvcdVideoUrl: %s format=%s", requestUrl, format);
        final String finalRequestUrl = requestUrl;
        final String finalFormat1 = format;
        ServiceLocator.getInstance().getService(HttpService.class).fetchUrl(requestUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }
                DebugLog.error(TAG, "第三方flvcd获取url失败0");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every path that does not return early falls through to the shared failure report
                // at the end of the method. This covers a non-2xx reply, a parse exception, a
                // CUSTOM type without usable data, and an empty stream list.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    try {
                        Gson gson = new Gson();
                        ParseResult parseResult = gson.fromJson(result, ParseResult.class);
                        // "CUSTOM" results need more requests, which depend on cache.sourceId. Any
                        // other source id under CUSTOM has no handler and fails the step.
                        if (TextUtils.equals("CUSTOM", parseResult.getType())) {
                            cache.headers = parseResult.getHeaders();
                            if (cache.sourceId == 1) { // 优酷
                                // Source 1 needs a custom URL; the chain goes to
                                // requestCustomYouku2C, which alone decides success or failure
                                // from then on.
                                if (!TextUtils.isEmpty(parseResult.getCustomUrl())) {
                                    requestCustomYouku2C(finalRequestUrl, finalFormat1, parseResult, stepCallback);
                                    return;
                                }
                            } else if (cache.sourceId == 2) { // 腾讯
                                if (!AppUtils.isEmpty(parseResult.getStreams())) {
                                    ParseResult.ParseStreamInfo info = parseResult.getStreams().get(0);
                                    // Source 2 needs both a key URL and a URL template on the
                                    // first stream before the key can be fetched.
                                    if (!TextUtils.isEmpty(info.getKeyUrl()) && !TextUtils.isEmpty(info.getUrl())) {
                                        requestCustomTencent(parseResult, info, finalFormat1, stepCallback);
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Non-custom results use the first stream's URL directly.
                            if (!AppUtils.isEmpty(parseResult.getStreams())) {
                                String playUrl = parseResult.getStreams().get(0).getUrl();
                                if (!TextUtils.isEmpty(playUrl)) {
                                    try {
                                        // Only source 5 gets headers: a fixed browser User-Agent,
                                        // plus every header from the result with its value
                                        // Base64-decoded. A header named User-Agent overrides the
                                        // fixed one.
                                        if (cache.sourceId == 5) {
                                            Map<String, String> headers = new HashMap<>();
                                            headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
                                            Map<String, String> headerMap = parseResult.getHeaders();
                                            for (Map.Entry<String, String> e : headerMap.entrySet()) {
                                                String v = e.getValue();
                                                byte[] keyByte = Base64.decode(v, Base64.DEFAULT);
                                                String s = new String(keyByte);
                                                DebugLog.debug(TAG, "onResponse: key=%s v=%s decodeV=%s", e.getKey(), e.getValue(), s);
                                                headers.put(e.getKey(), s);
                                            }
                                            cache.headers = headers;
                                        }
                                    } catch (Exception e) {
                                        DebugLog.error(TAG, "onResponse: %s", e.getMessage());
                                    }
                                    onUrlResolved(playUrl);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "第三方flvcd获取url失败1 %s", e.getLocalizedMessage());
                    }
                }
                // Shared failure exit for every case above that did not return.
                DebugLog.error(TAG, "第三方flvcd获取url失败 onResponse 0 %s", call);
                if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }
            }
        });
    }

    /**
     * Fetches a page from the stream's key URL and cuts a key out of it to complete the stream URL
     * template.
     */
    private void requestCustomTencent(final ParseResult parseResult, ParseResult.ParseStreamInfo streamInfo, final String format1, final StepCallback stepCallback) {
        DebugLog.debug(TAG, "customTencent: c=%s u=%s", streamInfo.getKeyUrl(), streamInfo.getUrl());
        ServiceLocator.getInstance().getService(HttpService.class).fetchUrl(streamInfo.getKeyUrl(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }
                DebugLog.error(TAG, "customTencent 第三方flvcd获取url失败2");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        // key位于起始标记与结束标记之间
                        int tsIndex = result.indexOf(parseResult.getKeyStart());
                        // The start index is moved past the start marker so that the marker is not
                        // part of the key. For example, body "abcSTARTxyzEND" with start "START"
                        // gives tsIndex 3 + 5 = 8.
                        if (tsIndex != -1) {
                            tsIndex += parseResult.getKeyStart().length();
                        }
                        // Searching for the end marker from tsIndex ensures it comes after the
                        // start. Continuing the example, "END" is found at 11, so the key is
                        // substring(8, 11) = "xyz".
                        int teIndex = result.indexOf(parseResult.getKeyEnd(), tsIndex);
                        DebugLog.debug(TAG, "onResponse: tsIndex=%s teIndex=%s", tsIndex, teIndex);
                        // If the start marker is missing, tsIndex stays -1 and indexOf treats it
                        // as 0; this check still rejects the case.
                        if (tsIndex != -1 && teIndex != -1) {
                            String key = result.substring(tsIndex, teIndex);
                            String url = streamInfo.getUrl();
                            // Every occurrence of the literal "vvvkk123" in the template is
                            // replaced by the extracted key.
                            url = url.replace("vvvkk123", key);
                            DebugLog.debug(TAG, "customTencent key=%s \n finalUrl=%s", key, url);
                            onUrlResolved(url);
                            return;
                        }
                    } catch (Exception e2) {
                        DebugLog.error(TAG, "customTencent onResponse 第三方flvcd获取url失败 Exception2 %s", e2.getLocalizedMessage());
                    }
                }
                DebugLog.error(TAG, "customTencent onResponse 第三方flvcd获取url失败2 %s", call);
                if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }
            }
        });
    }

    /**
     * First request of the source-1 chain: a GET to the custom URL using the result's headers. The
     * response body is then forwarded to requestCustomYouku3 together with the original parse
     * request URL.
     */
    private void requestCustomYouku2C(final String url, final String format, final ParseResult parseResult, final StepCallback stepCallback) {
        Request.Builder builder = new Request.Builder();
        // 构造headers
        Request.Builder builder2 = builder.get().url(parseResult.getCustomUrl());
        if (null != parseResult.getHeaders()) {
            Map<String, String> headerMap = parseResult.getHeaders();
            for (Map.Entry<String, String> e : headerMap.entrySet()) {
                try {
                    // Header values are expected in Base64 and sent decoded.
                    byte[] keyByte = Base64.decode(e.getValue(), Base64.DEFAULT);
                    builder2.addHeader(e.getKey(), new String(keyByte));
                } catch (Exception e2) {
                    // If a value cannot be Base64-decoded, it is sent as received.
                    builder2.addHeader(e.getKey(), e.getValue());
                }
            }
        }
        DebugLog.debug(TAG, "customYouku2C: c=%s head=%s", parseResult.getCustomUrl(), parseResult.getHeaders());
        Request request = builder2.build();
        // OkHttp runs enqueue callbacks on its own worker threads, so ResultCallback may be called
        // off the main thread.
        ServiceLocator.getInstance().getService(HttpService.class).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }
                DebugLog.error(TAG, "customYouku2C 第三方flvcd获取url失败2");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    requestCustomYouku3(url, format, result, parseResult, stepCallback);
                } else {
                    DebugLog.error(TAG, "customYouku2C 第三方flvcd获取url失败 onResponse 2");
                    if (stepCallback != null) {
                        stepCallback.onStepFailed(cache.parseOrder);
                    }
                }
            }
        });
    }

    private void requestCustomYouku3(String url, String format, String r, ParseResult parseResult, final StepCallback stepCallback) {
        // Posts the whole custom-URL response as the form field "data" back to the parse request
        // URL, which must answer with the same ParseResult JSON shape.
        FormBody body = new FormBody.Builder().add("data", r).build();
        Request request = new Request.Builder().url(url).post(body).build();
        DebugLog.debug(TAG, "customYouku3: url=%s data=%s", url, r);

        ServiceLocator.getInstance().getService(HttpService.class).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }
                DebugLog.error(TAG, "第三方flvcd获取url失败3");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    ParseResult parseResult2 = null;
                    try {
                        parseResult2 = new Gson().fromJson(result, ParseResult.class);
                    } catch (Exception e) {
                        DebugLog.error(TAG, "customYouku3 onResponse %s", e.getLocalizedMessage());
                    }
                    // A parse error leaves parseResult2 null, which, like an empty stream list or
                    // an empty URL, fails the step.
                    if (parseResult2 != null && !AppUtils.isEmpty(parseResult2.getStreams())) {
                        String playUrl = parseResult2.getStreams().get(0).getUrl();
                        if (!TextUtils.isEmpty(playUrl)) {
                            onUrlResolved(playUrl);
                            return;
                        }
                    }
                }
                DebugLog.error(TAG, "customYouku3 第三方flvcd获取url 3 ");
                if (stepCallback != null) {
                    stepCallback.onStepFailed(cache.parseOrder);
                }

            }
        });
    }

    /**
     * Shared success exit for the third-party routes: it stores the URL, infers its type and
     * reports success. Headers were already set earlier on the route.
     */
    private void onUrlResolved(String finalUrl) {
        cache.url = finalUrl;
        cache.type = detectFileType(finalUrl);
        callback.onResult(true, "");
    }

    /**
     * Classifies a URL as "m3u8" or "mp4" using a rule per source id; an empty URL gives null.
     */
    private String detectFileType(String url) {
        String result;
        if (TextUtils.isEmpty(url)) {
            result = null;
        } else {
            boolean m3u8 = true;
            // For example, with sourceId 2, "x.m3u8?a=1" gives m3u8 while "x/m3u8?a=1" gives mp4.
            // With sourceId 1, only the "/m3u8?" form matches.
            switch (cache.sourceId) {
                case 1: // 优酷
                    m3u8 = url.contains("/m3u8?");
                    break;
                case 2: // 腾讯
                    m3u8 = url.contains(".m3u8?");
                    break;
                case 3:
                    m3u8 = url.contains("m3u8?");
                    break;
                case 4:
                    m3u8 = url.contains("m3u8?");
                    break;
                // Unknown sources, including 0, are always treated as m3u8.
                default:
                    m3u8 = true;
                    break;
            }
            if (m3u8) {
                result = "m3u8";
            } else {
                result = "mp4";
            }
        }
        return result;
    }

    /**
     * 将清晰度映射为flvcd接口的format参数
     */
    private String mapQualityToFormat(String quality) {
        // The endpoint has no "low" level, so low shares "normal". Any other value, null included,
        // maps to the top level "super2".
        String result;
        if ("low".equals(quality) || "normal".equals(quality)) {
            result = "normal";
        } else if ("high".equals(quality)) {
            result = "high";
        } else if ("hd2".equals(quality)) {
            result = "super";
        } else {
            result = "super2";
        }
        return result;
    }

    /**
     * 把_index转化为format等级
     */
    private String indexToFormat(int _index) {
        // Index 0 is the best quality and 3 the lowest. Out-of-range indexes fall back to "high".
        String r;
        switch (_index) {
            case 0:
                r = "hd2";
                break;
            case 1:
                r = "high";
                break;
            case 2:
                r = "normal";
                break;
            case 3:
                r = "low";
                break;
            default:
                r = "high";
                break;
        }
        return r;
    }

    /**
     * Inverse of indexToFormat for the four known names, for example "low" → 3. Unknown names map
     * to 1, matching the "high" fallback.
     */
    private int formatToIndex(String _index) {
        int r;
        switch (_index) {
            case "hd2":
                r = 0;
                break;
            case "high":
                r = 1;
                break;
            case "normal":
                r = 2;
                break;
            case "low":
                r = 3;
                break;
            default:
                r = 1;
                break;
        }
        return r;
    }
}
