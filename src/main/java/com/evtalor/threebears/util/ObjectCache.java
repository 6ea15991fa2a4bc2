package com.evtalor.threebears.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtalor.framework.Framework;
import com.google.gson.Gson;

/**
 * 把一个对象以json保存在SharedPreferences中
 *
 * @param <T> 保存的对象类型
 */
public class ObjectCache<T> {

    private static final Gson GSON = new Gson();

    /**
     * SharedPreferences的文件名
     */
    private String prefsName;
    /**
     * 对象保存时用的key
     */
    private String key;

    public ObjectCache(String prefsName, String key) {
        this.prefsName = prefsName;
        this.key = key;
    }

    /**
     * 保存对象，替换之前保存的值
     */
    public void save(T object) {
        SharedPreferences prefs = Framework.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putString(key, GSON.toJson(object)).apply();
    }
}
