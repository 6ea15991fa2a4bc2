/*
 * Decides whether an announcement should appear by comparing its timestamp with the one saved when
 * the user last closed that key. updateTimestamp must come before clearPending: it puts the
 * timestamp into the in-memory pending map, and clearPending persists only what is pending.
 */
package com.evtalor.threebears.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtalor.framework.frame.FrameworkComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * 特殊消息(公告图, 公告条)的显示记录
 * <p>
 * A message is known by its key ("main_image", "main_text", "message_center_text") and its
 * timestamp. updateTimestamp says whether it should be shown: a message the user has closed is
 * not shown again until one with another timestamp arrives. Closing it (clearPending) stores its
 * timestamp.
 */
public class SpecialMessageStore extends FrameworkComponent {

    private static final String PREFS_NAME = "special_message";

    private SharedPreferences preferences;
    /** 正在显示、还未关闭的消息时间戳 */
    private final Map<String, Long> pending = new HashMap<>();

    @Override
    protected void onInit() {
        super.onInit();
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 记下要显示的消息时间戳
     *
     * @return true 需要显示; false 该消息已被关闭过
     */
    public boolean updateTimestamp(String key, long timestamp) {
        // contains is checked because a missing key reads as 0, which would otherwise match a
        // timestamp of 0 and hide a message never closed.
        if (preferences.contains(key) && preferences.getLong(key, 0L) == timestamp) {
            pending.remove(key);
            return false;
        }
        pending.put(key, timestamp);
        return true;
    }

    /**
     * 消息被关闭: 保存它的时间戳, 之后同一条不再显示
     */
    public void clearPending(String key) {
        Long timestamp = pending.remove(key);
        // Closing a key that was never marked pending, or was already closed, writes nothing.
        if (timestamp != null) {
            preferences.edit().putLong(key, timestamp).apply();
        }
    }
}
