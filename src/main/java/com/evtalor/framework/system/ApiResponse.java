/*
 * Holds one response envelope with its data still as a Gson tree, so callers can read it as an
 * object through json or as a list through parseList.
 */
package com.evtalor.framework.system;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * HttpSystem 的响应 {code, message, data, time}
 */
public class ApiResponse {
    public int code;
    public String message;
    public long time;
    /** data 原文 */
    public JsonElement data;
    /** data 是对象时为 data, 否则为 null */
    public JsonObject json;

    public ApiResponse(int code, String message, JsonElement data, long time) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.time = time;
        // json is fixed at construction; because the fields are public, replacing data later
        // leaves json unchanged.
        this.json = data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
    }

    /**
     * data 数组解析成列表; data 不是数组时为空列表
     */
    public <T> List<T> parseList(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (data != null && data.isJsonArray()) {
            // Each element is converted separately. For data [{...},{...}] the result has two
            // entries; data that is null or an object gives an empty list, never null.
            Gson gson = new Gson();
            for (JsonElement element : data.getAsJsonArray()) {
                list.add(gson.fromJson(element, clazz));
            }
        }
        return list;
    }
}
