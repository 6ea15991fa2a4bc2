/*
 * Resolves a playable URL in two stages. First a PlayUrlRequest goes to the backend through
 * HttpService. If that fails or returns no url, a GET goes to a parsing service with the page url
 * and the format. The listener gets the backend url with success true, or the first stream url
 * from the parser's JSON reply, or false with null when neither stage gives a url. Each callback
 * ends in exactly one listener call or a hand-off to the next stage. The listener is used without
 * a null check, so it must not be null.
 */
package com.evtalor.threebears.util;

import android.net.Uri;
import android.text.TextUtils;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlayUrl;
import com.evtalor.threebears.model.request.PlayUrlRequest;
import com.evtalor.threebears.model.resp.ParseResult;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 解析视频的播放地址：先向后台请求，后台没有地址时再用第三方解析视频页面地址
 */
public class VideoResolver {

    /**
     * 解析结果回调
     */
    public interface ResolveListener {
        /**
         * @param success 是否得到了播放地址
         * @param url     播放地址，失败时为null
         */
        void onResolved(boolean success, String url);
    }

    /**
     * @param videoId 视频id
     * @param format  清晰度，low、normal、high、hd2
     * @param pageUrl 视频页面地址，后台失败时用于第三方解析
     */
    public static void resolve(String videoId, final String format, final String pageUrl, final ResolveListener listener) {
        PlayUrlRequest request = new PlayUrlRequest("Base", "playUrl");
        request.id = videoId;
        request.stream_type = format;
        request.type = "2";
        request.refresh = "0";
        request.setShowLoading(false);
        ServiceLocator.getInstance().getService(HttpService.class).sendRequest(null, request, new BaseRequestCallback<PlayUrl>() {
            @Override
            public void onSuccess(PlayUrl playUrl, ResponseError error) {
                // Calling super first keeps BaseRequestCallback's own success handling before the
                // url is checked.
                super.onSuccess(playUrl, error);
                if (playUrl != null && !TextUtils.isEmpty(playUrl.url)) {
                    listener.onResolved(true, playUrl.url);
                } else {
                    parsePageUrl(pageUrl, format, listener);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                parsePageUrl(pageUrl, format, listener);
            }
        });
    }

    /**
     * 第三方解析视频页面，取第一个流的地址
     */
    private static void parsePageUrl(String pageUrl, String format, final ResolveListener listener) {
        // Uri.encode escapes the page url, so its own ? and & characters stay inside the url
        // parameter instead of splitting the query.
        String requestUrl = "http://video-parse.example/parse_ios.php?url=" + Uri.encode(pageUrl)
                + "&format=" + Uri.encode(format);
        ServiceLocator.getInstance().getService(HttpService.class).fetchUrl(requestUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResolved(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String url = null;
                // A non-2xx reply skips parsing, so url stays null and failure is reported.
                if (response.isSuccessful()) {
                    // Malformed JSON or an unreadable body is caught below. The listener is then
                    // still called once, with failure.
                    try {
                        ParseResult parseResult = new Gson().fromJson(response.body().string(), ParseResult.class);
                        if (parseResult != null && !AppUtils.isEmpty(parseResult.getStreams())) {
                            url = parseResult.getStreams().get(0).getUrl();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Success is derived from the url itself, so an empty stream url also counts as
                // failure.
                listener.onResolved(!TextUtils.isEmpty(url), url);
            }
        });
    }
}
