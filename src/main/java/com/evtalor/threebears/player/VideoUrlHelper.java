/*
 * Resolves playable stream addresses in two ways. requestVideoUrl sends a play-URL request through
 * the HTTP service. getVideoUrl passes a page link to the site parser module on an AsyncTask
 * background thread and handles the parser's JSON on the UI thread. From the returned streams
 * array, dispatchStreams picks one stream by container preference (M3U8, then MP4, then FLV) and
 * by the quality labels allowed for the current quality; an H265 match makes that container yield
 * nothing. A single-segment stream gives its URL directly, while a multi-segment one is written to
 * an ffconcat file in cacheDir and that file's path is returned, together with the stream's parsed
 * headers.
 */
package com.evtalor.threebears.player;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlayUrl;
import com.evtalor.threebears.model.request.PlayUrlRequest;
import com.evtalor.threebears.system.SiteParserManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUrlHelper {
    /**
     * isShort picks the shortPlayUrl action instead of playUrl; refresh is sent as "1" or "0", and
     * type is always "1". The response goes to cb through HttpService.
     */
    public static void requestVideoUrl(Object tag, String videoId, String streamType, boolean isShort, boolean refresh,
                                       BaseRequestCallback<PlayUrl> cb) {
        PlayUrlRequest req = !isShort ? new PlayUrlRequest("Base", "playUrl") : new PlayUrlRequest("Base", "shortPlayUrl");
        req.id = videoId;
        req.stream_type = streamType;// 相当于清晰度
        req.type = "1";
        req.refresh = refresh ? "1" : "0";// 刷新播放地址
        ServiceLocator.getInstance().getSystem(HttpService.class).request(tag, req, cb);
    }

    /**
     * Maps a player quality key to the stream quality labels accepted for it; only low, normal,
     * high and hd2 have entries.
     */
    private static Map<String, ArrayList<String>> QUALITY_ALIASES;
    static {
        QUALITY_ALIASES = new HashMap<>(4);
        ArrayList<String> low_qualities = new ArrayList<>(2);
        low_qualities.add("SPEED");
        low_qualities.add("SD");// standard definition
        QUALITY_ALIASES.put("low", low_qualities);
        // normal shares the same list object as low, so both accept SPEED and SD.
        QUALITY_ALIASES.put("normal", low_qualities);
        ArrayList<String> high_qualities = new ArrayList<>(1);
        high_qualities.add("HD");// high-definition
        QUALITY_ALIASES.put("high", high_qualities);
        ArrayList<String> hd2_qualities = new ArrayList<>(2);
        hd2_qualities.add("SUPERHD");
        hd2_qualities.add("720P");
        QUALITY_ALIASES.put("hd2", hd2_qualities);
    }

    /**
     * Invoked from onPostExecute, so on the UI thread; onSuccess gets either a stream URL or a
     * local ffconcat path, plus headers that may be null.
     */
    public interface VideoUrlCallback {
        void onSuccess(String streamUrl, Map<String, String> headers);
        void onFailure(String message);
    }

    // currentQuality为当前清晰度
    public static void getVideoUrl(String pageLink, String currentQuality, final String cacheDir, final VideoUrlCallback callback) {
        Logger2.debug("UtilsUrl", "getVideoUrl," + "defaultStreamType=" + currentQuality);
        Logger2.debug("UtilsUrl", "getVideoUrl," + "page_link=" + pageLink);
        String paramStr = "{"
                + "\"type\":\"vod\","
                + "\"m3u8Proxy\":true,"
                + "\"m3u8Source\":true,"
                + "\"url\":\"" + pageLink + "\""
                + "}";
        // doInBackground runs the parser off the main thread; onPostExecute receives its string on
        // the main thread, so the callback and the concat-file writing in dispatchStreams both
        // happen there.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                return parseInBackground(params);
            }

            protected String parseInBackground(String... params) {
                if (params.length == 0) {
                    return null;
                }
                cn.dolit.siteparser.Module module = ServiceLocator.getInstance().getSystem(SiteParserManager.class).getModule();
                // With no module from SiteParserManager the result is null, which handleResponse
                // reports as an empty response.
                return module != null ? module.parse(params[0]) : null;
            }

            @Override
            protected void onPostExecute(String responseStr) {
                handleResponse(responseStr);
            }

            protected void handleResponse(String responseStr) {
                // Null or empty parser output fails before any JSON parsing.
                if (TextUtils.isEmpty(responseStr)) {
                    callback.onFailure("responseStr is empty");
                    return;
                }
                logLongString("UtilsUrl", "onPostExecute,responseStr=" + responseStr);
                Gson gson = new Gson();
                JsonObject rootObject = gson.fromJson(responseStr, JsonObject.class);
                int code = rootObject.getAsJsonPrimitive("code").getAsInt();
                // Only code 0 counts as success; data.streams is then passed on with the quality
                // the caller asked for.
                if (code == 0) {
                    JsonObject data = rootObject.getAsJsonObject("data");
                    JsonArray streams = data.getAsJsonArray("streams");
                    dispatchStreams(currentQuality, streams, cacheDir, callback);
                } else {
                    callback.onFailure("code is not 0");
                }
            }
        }.execute(paramStr);
    }

    private static void dispatchStreams(String currentQuality, JsonArray streams, String cacheDir, VideoUrlCallback callback) {
        JsonElement stream = null;
        // M3U8 is tried first, then MP4, then FLV; a later container is tried only when every
        // earlier one found nothing.
        stream = findStream(streams, "M3U8", currentQuality);
        if (stream == null) {
            stream = findStream(streams, "MP4", currentQuality);
            if (stream == null) {
                stream = findStream(streams, "FLV", currentQuality);
            }
        }

        String url = null;
        Map<String, String> headers = null;
        if (stream != null) {
            JsonArray segments = stream.getAsJsonObject().getAsJsonArray("segs");
            // One segment is played by its URL directly; any other count, including zero, goes
            // through a concat file whose path becomes the URL.
            if (segments.size() == 1) {
                url = segments.get(0).getAsJsonObject().getAsJsonPrimitive("url").getAsString();
            } else {
                url = buildConcatFile(segments, cacheDir);
            }

            headers = parseHeaders(stream.getAsJsonObject().getAsJsonArray("headers"));
        }

        // Fails when no stream was chosen or the chosen URL is empty.
        if (TextUtils.isEmpty(url)) {
            callback.onFailure("not find same url");
        } else {
            callback.onSuccess(url, headers);
        }
    }

    private static JsonElement findStream(JsonArray streams, String wantedType, String currentQuality) {
        // type: M3U8 / MP4 / FLV
        JsonElement video = null;
        // Streams are scanned in array order; the first one whose quality is allowed and whose
        // type matches decides the result and ends the loop.
        for (JsonElement _stream : streams) {
            String type = _stream.getAsJsonObject().getAsJsonPrimitive("type").getAsString();
            String quality = _stream.getAsJsonObject().getAsJsonPrimitive("quality").getAsString();
            JsonPrimitive videoCodecElement = _stream.getAsJsonObject().getAsJsonPrimitive("videoCodec");
            if (isQualityAllowed(currentQuality, quality)) {
                if (wantedType.equals(type)) {
                    // A missing videoCodec counts as non-H265. If the first match is H265, null is
                    // returned for this container even if a later entry would pass. Example: for
                    // "high", an HD M3U8 stream with H265 makes the M3U8 step return null, and an
                    // HD MP4 stream is tried next.
                    boolean excludeHevc = videoCodecElement == null
                            || !"H265".equals(videoCodecElement.getAsString());
                    if (excludeHevc) {
                        video = _stream;
                    }
                    break;
                }
            }
        }
        return video;
    }

    private static boolean isQualityAllowed(String currentQuality, String quality) {
        boolean yes = false;
        // currentQuality must be one of the map's keys; the match against that key's labels is
        // exact and case-sensitive, e.g. "hd2" accepts SUPERHD and 720P but not HD.
        List<String> allowedQualities = QUALITY_ALIASES.get(currentQuality);
        for (String allowedQuality : allowedQualities) {
            if (quality.equals(allowedQuality)) {
                yes = true;
                break;
            }
        }
        return yes;
    }

    // 每项格式为 "name:value"
    private static Map<String, String> parseHeaders(JsonArray headersElement) {
        Map<String, String> headers = null;
        // A null or empty headers array gives null rather than an empty map.
        if (headersElement != null && headersElement.size() != 0) {
            headers = new HashMap<>();
            for (int i = 0; i < headersElement.size(); i++) {
                JsonElement headerElement = headersElement.get(i);
                String header = headerElement.getAsString();
                // The limit of 2 splits on the first colon only, so "Cookie:a=b:c" becomes key
                // "Cookie" and value "a=b:c"; a space after the colon stays in the value.
                String[] item = header.split(":",2);
                headers.put(item[0], item[1]);
                Logger2.debug("UtilsUrl", "0:" + item[0] + "," + "1:" + item[1]);
            }
        }
        return headers;
    }

    @SuppressWarnings("SameParameterValue")
    private static String buildConcatFile(JsonArray segments, String cacheDir) {
        // The name is always the same, so each multi-segment result replaces the previous concat
        // file in cacheDir.
        String filename = cacheDir + "/" + "video.ffconcat";
        /*
        ffconcat version 1.0
        file output000.ts
        duration 2.444000
        file output001.ts
        duration 4.444000
        */
        float max_duration = 0.0f;
        String text = "";
        // Each segment adds a "file <url>" line and a "duration <seconds>" line; the version
        // header is prepended once after the loop.
        for(int i = 0; i < segments.size(); i++) {
            JsonObject segment = segments.get(i).getAsJsonObject();
            float duration = segment.getAsJsonPrimitive("duration").getAsFloat();
            if (max_duration < duration) {
                max_duration = Math.round(duration * 100) / 100.0f;
            }
            String text2 = ""
                    + "file " + segment.getAsJsonPrimitive("url").getAsString() + "\n"
                    + "duration " + duration + "\n" ;
            text = text + text2;
        }
        text = "ffconcat version 1.0\n" + text;
        // append is false, so any earlier content of the file is replaced.
        writeText(filename, text, false);
        Logger2.debug("UtilsUrl", "" + "file content=" + FileUtils.readFile(filename));
        Logger2.debug("UtilsUrl", "--------");
        return filename;
    }

    private static boolean writeText(String filename, String content, boolean append) {
        // Any exception during create or write is logged and turns into false.
        try {
            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(filename, append);
            writer.write(content);
            writer.close();
        } catch (Exception e) {
            Logger2.error("UtilsUrl", "error," + "e=" + e.getMessage());
            return false;
        }
        return true;
    }

    public static void logLongString(String tag, String value) {
        // Splits the text into 4000-character chunks, each logged under the tag plus its index,
        // with at most 100 chunks. Example: 9000 characters log [0,4000) as tag0, [4000,8000) as
        // tag1 and [8000,9000) as tag2. An empty string logs one empty chunk under tag0.
        int max_len = 4000;
        int i = 0;
        int begin = 0;
        int end = max_len;
        int total_len = value.length();
        while (i < 100) {
            if (total_len <= end) {
                String _value2 = value.substring(begin, total_len);
                Logger2.debug(tag + i, _value2);
                break;
            }
            String _value3 = value.substring(begin, end);
            Logger2.debug(tag + i, _value3);
            i++;
            begin = end;
            end += max_len;
        }
    }
}
