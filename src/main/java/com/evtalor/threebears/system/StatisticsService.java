/*
 * Forwards page pause and resume, watch time and named events to MobclickAgent. Pause and resume
 * use the current activity; events use the component context. Watch time is a two-step pair:
 * setPlayingVideoId starts the clock, and onVideoPlayEnd reports once and then clears it. Every
 * event method funnels into send, which builds a fresh attribute map on each call.
 */
package com.evtalor.threebears.system;

import android.app.Activity;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.play.Logger2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计系统, 事件交给友盟统计(MobclickAgent)
 * <p>
 * Every event method takes the event id, then up to four values: the target id, the type
 * (where the event came from), and two extra values. They go to MobclickAgent.onEvent as the
 * attributes "id", "type", "other" and "extra"; null values are left out. The many method names
 * are kept because the pages call them by those names; they all record the same way.
 */
public class StatisticsService extends FrameworkComponent {

    private static final String TAG = "StatisticsService";

    /**
     * Non-null only between setPlayingVideoId and the next onVideoPlayEnd; null means no report is
     * pending.
     */
    private String playingVideoId;
    /**
     * Wall-clock milliseconds at the start of the current play.
     */
    private long playStartTime;

    /**
     * 页面暂停, 在 Activity.onPause 中调用
     */
    public void onPause() {
        // Nothing is reported when no activity is current.
        Activity activity = getSystem(ActivityProvider.class).getCurrentActivity();
        if (activity != null) {
            MobclickAgent.onPause(activity);
        }
    }

    /**
     * 页面恢复, 在 Activity.onResume 中调用
     */
    public void onResume() {
        Activity activity = getSystem(ActivityProvider.class).getCurrentActivity();
        if (activity != null) {
            MobclickAgent.onResume(activity);
        }
    }

    /**
     * 记录开始播放的视频, onVideoPlayEnd 时上报观看时长
     */
    public void setPlayingVideoId(String videoId) {
        // Calling again without onVideoPlayEnd replaces the id and restarts the clock, so the
        // earlier play is never reported.
        playingVideoId = videoId;
        playStartTime = System.currentTimeMillis();
    }

    /**
     * 播放结束: 上报 setPlayingVideoId 以来的观看秒数
     */
    public void onVideoPlayEnd() {
        // A call with no play started, or a second call after a report, does nothing.
        if (playingVideoId == null) {
            return;
        }
        Map<String, String> attributes = new HashMap<>();
        attributes.put("id", playingVideoId);
        // Whole seconds, truncated: 90500 ms since start gives 90.
        int seconds = (int) ((System.currentTimeMillis() - playStartTime) / 1000);
        // Sent as a counted event whose value is the seconds, with the video id as its only
        // attribute.
        MobclickAgent.onEventValue(context, "video_play_time", attributes, seconds);
        Logger2.d(TAG, "onVideoPlayEnd: " + playingVideoId + " " + seconds + "s");
        // Cleared so the same play is reported at most once.
        playingVideoId = null;
    }

    // ---------------- events ----------------

    public void recordEvent(String event, String id, String type) {
        // Three-value forms pass null for other and extra, so those two attributes are left out of
        // the event.
        send(event, id, type, null, null);
    }

    public void recordEvent(String event, String id, String type, String other) {
        // Four-value forms leave out only the "extra" attribute.
        send(event, id, type, other, null);
    }

    public void recordEvent(String event, String id, String type, String other, String extra) {
        // The five-value forms fill all four attributes.
        send(event, id, type, other, extra);
    }

    public void report(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void report(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void reportEvent(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void reportEvent(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void onEvent(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void onEvent(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void logEvent(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void logEvent(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void logEvent(String event, String id, String type, String other, String extra) {
        send(event, id, type, other, extra);
    }

    /**
     * The fourth value goes out as "other"; this method sends nothing as "extra".
     */
    public void logEventWithExtra(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void logClick(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void logClick(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void trackEvent(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void trackEvent(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void trackEvent(String event, String id, String type, String other, String extra) {
        send(event, id, type, other, extra);
    }

    /**
     * Same result as the four-value trackEvent.
     */
    public void track(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void trackClick(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    /**
     * Goes through the same onEvent call as the click methods; MobclickAgent's page tracking is
     * not involved.
     */
    public void trackView(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void record(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void recordClick(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    /**
     * The fourth value is sent as "other", like every other four-value method here.
     */
    public void recordOperation(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void recordTypedEvent(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    public void recordPageView(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    /**
     * Identical in effect to recordPageView.
     */
    public void reportPageView(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    public void reportClick(String event, String id, String type) {
        send(event, id, type, null, null);
    }

    /**
     * 统计播放入口: type 为进入播放页的来源
     */
    public void reportEntry(String event, String id, String type) {
        // The entry source is sent under the "type" attribute.
        send(event, id, type, null, null);
    }

    public void reportEntryWithOther(String event, String id, String type, String other) {
        send(event, id, type, other, null);
    }

    private void send(String event, String id, String type, String other, String extra) {
        // An event with a null id is dropped silently; attribute values are not checked beyond
        // null.
        if (event == null) {
            return;
        }
        // Built per call, so no attributes leak between events; with id "42" and type "home" only,
        // the map is {id=42, type=home}.
        Map<String, String> attributes = new HashMap<>();
        putIfNotNull(attributes, "id", id);
        putIfNotNull(attributes, "type", type);
        putIfNotNull(attributes, "other", other);
        putIfNotNull(attributes, "extra", extra);
        MobclickAgent.onEvent(context, event, attributes);
        // Logged after the hand-off to MobclickAgent, for local debugging.
        Logger2.d(TAG, "event: " + event + " " + attributes);
    }

    /**
     * Empty strings pass this check; only null is skipped.
     */
    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
