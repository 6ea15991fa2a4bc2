/*
 * Wraps one private preferences file that holds several independent records. These are free
 * key-value strings, numbered user slots stored as "user_record_" plus the slot number, the search
 * history as one newline-joined string, the stream type and a sync time. onInit opens the file and
 * registers for events, so every other method needs onInit first, and onRelease unregisters. Every
 * write uses apply, which returns before the data reaches disk, though reads in this process
 * already see the new value.
 */
package com.evtalor.threebears.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtalor.framework.frame.FrameworkComponent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地键值存储(SharedPreferences "app_store")
 * <p>
 * Besides plain key-value pairs it keeps:
 * <ul>
 * <li>the user slots, read by getRecord/getUserValue/getUc/getValue/getUserCode/getHistory(int)
 * and getString(int), written by setRecord:
 * 0 = the uc the server issued to this device while logged out (requests fall back to it),
 * 1 = the id of the logged-in user,
 * 2 = the uc of the logged-in session (requests send it first),
 * 3 = the uc in force, sent with uploads and share links;</li>
 * <li>the search history, newest first, without duplicates, at most 10 words;</li>
 * <li>the stream type (清晰度) chosen in the player and the last red-dot sync time.</li>
 * </ul>
 * On the "action_logout" event the slots of the logged-in user (1, 2) are cleared and slot 3
 * falls back to the device uc.
 */
public class SearchHistoryManager extends FrameworkComponent {

    private static final String PREFS_NAME = "app_store";
    private static final String KEY_RECORD = "user_record_";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_STREAM_TYPE = "stream_type";
    private static final String KEY_LAST_SYNC_TIME = "red_dot_sync_time";
    private static final String HISTORY_SEPARATOR = "\n";
    private static final int MAX_HISTORY = 10;

    private SharedPreferences preferences;

    @Override
    protected void onInit() {
        super.onInit();
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This registration is what delivers the "action_logout" event to onLogout; onRelease
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBus.getDefault().unregister(this);
    }

    // ---------------- key-value ----------------

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    // ---------------- user slots ----------------

    /**
     * 读取用户数据槽, 没有时返回空字符串
     */
    public String getRecord(int slot) {
        // Slot 2, for example, is stored under "user_record_2"; a slot never written, or cleared,
        // reads as "".
        return preferences.getString(KEY_RECORD + slot, "");
    }

    /**
     * This and the int getters below all return getRecord(slot) unchanged; unlike
     * getString(String, String), they read a numbered slot, not a free key.
     */
    public String getString(int slot) {
        return getRecord(slot);
    }

    public String getUserValue(int slot) {
        return getRecord(slot);
    }

    public String getUc(int slot) {
        return getRecord(slot);
    }

    public String getValue(int slot) {
        return getRecord(slot);
    }

    public String getUserCode(int slot) {
        return getRecord(slot);
    }

    public String getHistory(int slot) {
        return getRecord(slot);
    }

    /**
     * 写入用户数据槽, 空值清除该槽
     */
    public void setRecord(int slot, String value) {
        // Null or empty removes the key instead of storing "", so later reads get getRecord's
        // default "".
        if (TextUtils.isEmpty(value)) {
            preferences.edit().remove(KEY_RECORD + slot).apply();
        } else {
            preferences.edit().putString(KEY_RECORD + slot, value).apply();
        }
    }

    /**
     * 退出登录后清除登录用户的数据槽
     */
    @Subscriber(tag = "action_logout")
    private void onLogout(String unused) {
        setRecord(1, null);
        setRecord(2, null);
        // Slot 3 is copied from slot 0 at this moment; if slot 0 is empty, setRecord treats the ""
        // as a clear and slot 3 is removed too.
        setRecord(3, getRecord(0));
    }

    // ---------------- search history ----------------

    /**
     * 搜索历史, 最新的在前
     */
    public List<String> getHistory() {
        List<String> list = new ArrayList<>();
        String saved = preferences.getString(KEY_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(saved)) {
            // Empty pieces are skipped, so a stray blank line yields no entry.
            for (String word : saved.split(HISTORY_SEPARATOR)) {
                if (!TextUtils.isEmpty(word)) {
                    list.add(word);
                }
            }
        }
        return list;
    }

    /**
     * 添加搜索词, 已有的移到最前
     */
    public void addKeyword(String keyword) {
        if (keyword == null) {
            return;
        }
        // A line break would split the word in two when read back.
        keyword = keyword.replace(HISTORY_SEPARATOR, " ").trim();
        // A keyword that is only whitespace, e.g. "  ", becomes "" after trim and is ignored.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        List<String> list = getHistory();
        // Removing and then inserting at 0 moves an existing word to the front instead of
        // duplicating it; matching is by exact text, so "Cat" and "cat" stay as two words.
        list.remove(keyword);
        list.add(0, keyword);
        // Drops the oldest from the end: with 10 saved words, adding a new one drops the former
        // tenth.
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        saveHistory(list);
    }

    public void saveSearchWord(String keyword) {
        addKeyword(keyword);
    }

    public void removeHistory(String keyword) {
        List<String> list = getHistory();
        // Matches exact stored text without the trimming addKeyword does, so the caller should
        // pass a word as returned by getHistory; nothing is written when the word is absent.
        if (list.remove(keyword)) {
            saveHistory(list);
        }
    }

    public void clearHistory() {
        preferences.edit().remove(KEY_SEARCH_HISTORY).apply();
    }

    private void saveHistory(List<String> list) {
        // An empty list is written as "" rather than removed, and getHistory reads that as no
        // entries.
        preferences.edit().putString(KEY_SEARCH_HISTORY, TextUtils.join(HISTORY_SEPARATOR, list)).apply();
    }

    // ---------------- player and red dot ----------------

    /**
     * 播放器选择的清晰度(stream_type), 默认为标清 "normal"
     */
    public String getVideoFormat() {
        return preferences.getString(KEY_STREAM_TYPE, "normal");
    }

    public void setStreamType(String streamType) {
        // Null or empty is ignored, leaving the previous choice in place.
        if (!TextUtils.isEmpty(streamType)) {
            preferences.edit().putString(KEY_STREAM_TYPE, streamType).apply();
        }
    }

    public long getLastSyncTime() {
        // Reads 0 when no sync time was ever saved.
        return preferences.getLong(KEY_LAST_SYNC_TIME, 0L);
    }

    public void setLastSyncTime(long time) {
        preferences.edit().putLong(KEY_LAST_SYNC_TIME, time).apply();
    }
}
