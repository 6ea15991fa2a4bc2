/*
 * Keeps the watch history in memory as a list and mirrors it into SharedPreferences as Gson JSON.
 * onInit must run before any other method, since it opens the preferences and loads or creates the
 * list. saveHistory, deleteHistory and clearHistory change the list and then write the whole list
 * back, while lookups scan it by video id. The public methods lock on this object, and find and
 * getRecord go through the locked getHistory.
 */
package com.evtalor.threebears.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.threebears.model.RecentPlayHistory;
import com.evtalor.threebears.model.Video;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 观看历史
 * <p>
 * One record per video id, most recently saved first. The list is kept as JSON in the
 * SharedPreferences file "play_history" and written after every change.
 */
public class HistoryManager extends FrameworkComponent {

    private static final String PREFS_NAME = "play_history";
    private static final String KEY_HISTORY = "history";

    private final Gson gson = new Gson();
    private SharedPreferences preferences;
    private List<RecentPlayHistory> records;

    @Override
    protected void onInit() {
        super.onInit();
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reset first so that missing, empty or unreadable saved data all end in the fresh empty
        // list below rather than a stale one.
        records = null;
        String saved = preferences.getString(KEY_HISTORY, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                records = gson.fromJson(saved, new TypeToken<List<RecentPlayHistory>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (records == null) {
            records = new ArrayList<>();
        }
    }

    /**
     * 按视频 id 查找记录, 没有时返回 null
     */
    public synchronized RecentPlayHistory getHistory(String videoId) {
        if (videoId == null) {
            return null;
        }
        for (RecentPlayHistory record : records) {
            if (videoId.equals(record.vId)) {
                return record;
            }
        }
        return null;
    }

    public RecentPlayHistory getRecord(String videoId) {
        return getHistory(videoId);
    }

    /**
     * 按视频 id 查找, 以 Video 返回(id, title, image, duration), 没有时返回 null
     */
    public Video find(String videoId) {
        RecentPlayHistory record = getHistory(videoId);
        if (record == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", record.vId);
        json.addProperty("title", record.vTitle);
        json.addProperty("image", record.vImage);
        json.addProperty("duration", record.vDuration);
        // Gson fills Video by property name, so only the Video fields serialized as id, title,
        // image and duration get values; the rest stay at their defaults.
        return gson.fromJson(json, Video.class);
    }

    /**
     * 全部记录, 最近的在前
     * This is the live list: deleteHistory and clearHistory change it, so a page holding it sees
     * the change after notifyDataSetChanged.
     */
    public synchronized List<RecentPlayHistory> getHistoryList() {
        return records;
    }

    /**
     * 保存记录: 同一视频的旧记录被替换, 新记录放在最前
     */
    public synchronized void saveHistory(RecentPlayHistory history) {
        if (history == null || history.vId == null) {
            return;
        }
        // Removing first moves an already saved video to the front instead of listing it twice:
        // saving B into [A, B, C] gives [B, A, C].
        removeById(history.vId);
        records.add(0, history);
        persist();
    }

    public synchronized void deleteHistory(RecentPlayHistory history) {
        // Nothing is written when no record matched.
        if (history != null && removeById(history.vId)) {
            persist();
        }
    }

    public synchronized void clearHistory() {
        records.clear();
        persist();
    }

    private boolean removeById(String videoId) {
        boolean removed = false;
        Iterator<RecentPlayHistory> iterator = records.iterator();
        while (iterator.hasNext()) {
            RecentPlayHistory record = iterator.next();
            // Every match is removed, not just the first, so duplicate ids in loaded data are
            // cleared too; a null id matches nothing.
            if (videoId != null && videoId.equals(record.vId)) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    private void persist() {
        // apply writes in the background; the in-memory list is already updated, so reads see the
        // change at once.
        preferences.edit().putString(KEY_HISTORY, gson.toJson(records)).apply();
    }
}
