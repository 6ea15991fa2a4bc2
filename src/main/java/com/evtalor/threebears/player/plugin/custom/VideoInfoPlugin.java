/*
 * Fetches video details and playable URLs over HTTP and reports the results to the player.
 * onSourceSet asks the server for the video's info and calls player.onVideoRequestResult with a
 * VideoInfo or an error message. requestUrl first tries VideoUrlHelper.getVideoUrl with the page
 * link, and if that fails it falls back to a server request. Either kind of success writes the
 * URL, headers and format into currentVideo before calling player.onUrlRequestResult. Requests
 * carry the tags request_info and request_url, so pause, destroy and a new source can cancel them.
 * The plugin draws no view.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlayUrl;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.AlbumIdRequest;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.VideoUrlHelper;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.Map;

public class VideoInfoPlugin extends BasePlugin {

    @Override
    public void createView() {

    }

    @Override
    public int getPriority() {
        // Fixed priority 4 reported to the plugin framework.
        return 4;
    }

    @Override
    public void onSourceSet(final VideoInfo info) {
        // Both tags are cancelled, not just the info one, because a URL request for the previous
        // source may still be pending.
        ServiceLocator.getInstance().getService(HttpService.class).cancelRequest("request_info");
        ServiceLocator.getInstance().getService(HttpService.class).cancelRequest("request_url");

        AlbumIdRequest request;
        // Single-stream videos use the shortVideoInfo action and others use videoInfo. The same
        // flag is passed to VideoInfo.fromVideo, so the result keeps it.
        if (info.isSingleStream) {
            request = new AlbumIdRequest("Base", "shortVideoInfo");
        } else {
            request = new AlbumIdRequest("Base", "videoInfo");
        }
        request.id = info.videoId;

        ServiceLocator.getInstance().getService(HttpService.class).request("request_info", request, new BaseRequestCallback<Video>() {
            @Override
            public void onSuccess(Video data, ResponseError error) {
                super.onSuccess(data, error);
                // A success with no body reports failure with suffix (1), and a transport failure
                // uses suffix (2), so the two cases can be told apart.
                if (data != null) {
                    VideoInfo video = VideoInfo.fromVideo(data,info.isSingleStream);
                    player.onVideoRequestResult(true, "", video);
                } else {
                    player.onVideoRequestResult(false, "获取视频信息失败，请稍后重试……(1)", null);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                player.onVideoRequestResult(false, "获取视频信息失败，请稍后重试……(2)", null);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
        // Pending handler messages are removed before the handler is dropped, so none is delivered
        // after destroy.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
    }

    @Override
    public void cancelRequests() {
        super.cancelRequests();
        ServiceLocator.getInstance().getService(HttpService.class).cancelRequest("request_info");
        ServiceLocator.getInstance().getService(HttpService.class).cancelRequest("request_url");
    }

    @Override
    public void requestUrl(final boolean fromChange) {
        // The format is read once and captured, so the SDK attempt and the service fallback both
        // use the same value.
        final String format = ServiceLocator.getInstance().getService(SearchHistoryManager.class).getVideoFormat();

        //clear before request
        currentVideo.extraHeaders = null;

        Logger2.info("PluginVideoInfo", "client sdk request url");
        String path = context.getCacheDir().getPath();
        VideoUrlHelper.getVideoUrl(currentVideo.pageLink, format, path, new VideoUrlHelper.VideoUrlCallback() {
            @Override
            public void onSuccess(String url, Map<String,String> extraHeaders) {
                Logger2.info("PluginVideoInfo", "client sdk request url success,url=" + url);
                // On SDK success the requested format is recorded as the branch's format; on
                // service success the server's stream_type is recorded instead.
                currentVideo.subtitle = url;
                currentVideo.extraHeaders = extraHeaders;
                currentVideo.getSelectedBranch().setFormat(format);
                player.onUrlRequestResult(true, "");
            }

            @Override
            public void onFailure(String errorInfo) {
                Logger2.warn("PluginVideoInfo", "client sdk request url failure,msg=" + errorInfo);
                Logger2.warn("PluginVideoInfo", "client sdk request url failure,begin request url with service");
                // The player only gets a failure, with suffix (2), when both the SDK and the
                // service fail. The parseOrder passed to the callback is not used here.
                requestServiceUrl(format, false, new ServiceUrlCallback() {
                    @Override
                    public void onServiceFailure(int parseOrder) {
                        Logger2.warn("PluginVideoInfo", "service request url failure");
                        player.onUrlRequestResult(false, "播放地址获取失败……请稍候重试~(2)");
                    }
                });
            }
        });
    }

    private void requestServiceUrl(final String format,boolean fromChange, final ServiceUrlCallback callback) {
        // Clears the headers and extra info so values from the SDK attempt or an earlier request
        // do not mix with the server's answer.
        currentVideo.extraHeaders = null;
        currentVideo.extraInfo = null;
        VideoUrlHelper.requestVideoUrl("request_url", currentVideo.videoId, format, currentVideo.isSingleStream, fromChange, new BaseRequestCallback<PlayUrl>() {
            @Override
            public void onSuccess(PlayUrl data, ResponseError error) {
                super.onSuccess(data, error);
                // An empty url counts as failure, the same as a transport failure; both reach the
                // callback with the video's current parseOrder.
                if (data != null && !TextUtils.isEmpty(data.url)) {
                    Logger2.info("PluginVideoInfo", "service request url success,url=" + data.url);
                    currentVideo.subtitle = data.url;
                    currentVideo.extraInfo = data.parse_type;
                    currentVideo.extraHeaders = data.headers;
                    currentVideo.getSelectedBranch().setFormat(data.stream_type);
                    player.onUrlRequestResult(true, "");
                } else {
                    callback.onServiceFailure(currentVideo.parseOrder);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                callback.onServiceFailure(currentVideo.parseOrder);
            }
        });
    }

    /**
     * Handles two message codes and ignores the rest. Code 0 carries a UrlHolder and reports
     * success; code 1 reports a URL failure with suffix (1). onDestroy clears its messages and
     * nulls it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    UrlHolder holder = (UrlHolder) msg.obj;
                    currentVideo.subtitle = holder.url;

                    //比较设置的清晰度，如果没有设置对应的清晰度则弹出提示
                    String settingFormat = ServiceLocator.getInstance().getService(SearchHistoryManager.class).getVideoFormat();
                    String newFormat = holder.format;
                    if (!TextUtils.equals(settingFormat, newFormat)) {
                        AppUtils.showToast("暂无您选择的清晰度~");
                    }
                    DebugLog.log("PluginVideoInfo", "handleMessage: settingFormat=%s newFormat=%s", settingFormat, newFormat);
                    // The holder's format is recorded even when it differs from the setting, so
                    // the branch shows the format that came with the URL.
                    currentVideo.getSelectedBranch().setFormat(holder.format);
                    player.onUrlRequestResult(true, "");
                    break;
                case 1:
                    player.onUrlRequestResult(false, "播放地址获取失败……请稍候重试~（1）");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pairs a URL with its format for message code 0.
     */
    private class UrlHolder {
        String url;
        String format;
    }

    /**
     * Lets the caller of requestServiceUrl decide what happens when the server yields no URL; the
     * callback receives currentVideo.parseOrder.
     */
    interface ServiceUrlCallback {
        void onServiceFailure(int parseOrder);
    }

}
