/*
 * Holds the configuration for one framework HTTP request. Callers or subclasses set the url, form
 * params, method and flags through chained setters that return this, and the getters expose those
 * values. Many setters are aliases that forward to a single field, so several names change the
 * same state.
 */
package com.evtalor.framework.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求
 *      url 和 params 由子类在 getUrl 中生成, 也可以直接设置（例如下载一个文件）.
 *      Every field here is transient, so Gson leaves it out when a subclass serializes itself as
 *      the request data.
 */
public class HttpRequest {

    /** GET 请求 */
    public static final int METHOD_GET = 0;
    /** POST 表单请求（默认） */
    public static final int METHOD_POST = 1;

    private transient String url;
    /**
     * Insertion-ordered, so params are iterated in the order they were put.
     */
    private transient Map<String, String> params = new LinkedHashMap<>();
    /**
     * The method is POST unless setMethod changes it. The cache, loading and silent flags start
     * false, and parseResponse starts true.
     */
    private transient int method = METHOD_POST;
    private transient String tag;
    private transient String apiName;
    /** false: 不解析 {code, message, data, time}, 把响应原文作为数据回调 */
    private transient boolean parseResponse = true;
    /** 读取缓存 */
    private transient boolean readCache;
    /** 保存缓存 */
    private transient boolean saveCache;
    /** 忽略未过期的缓存, 直接请求网络 */
    private transient boolean forceRefresh;
    /** 请求时显示加载框 */
    private transient boolean showLoading;
    /** 静默请求: 不显示任何界面提示 */
    private transient boolean silent;
    /**
     * These values are stored exactly as given, with no range check, and each one starts at 0 or
     * false.
     */
    private transient boolean listResult;
    private transient int mode;
    private transient int cacheMode;
    private transient int requestType;
    private transient int flag;
    private transient int filter;
    private transient int page;

    public HttpRequest() {
    }

    /**
     * @return request url, or null when it is not built yet
     */
    public String getUrl() {
        return url;
    }

    public HttpRequest setUrl(String url) {
        // null is accepted, and getUrl then returns null again.
        this.url = url;
        return this;
    }

    /**
     * 表单参数, POST 时发送
     */
    public Map<String, String> getParams() {
        // Returns the map itself, not a copy, so callers add form params by putting them into it.
        return params;
    }

    public int getMethod() {
        return method;
    }

    /**
     * @param method {@link #METHOD_GET} or {@link #METHOD_POST}
     */
    public HttpRequest setMethod(int method) {
        // Any int is stored; only METHOD_GET and METHOD_POST have names here.
        this.method = method;
        return this;
    }

    public String getTag() {
        return tag;
    }

    /**
     * HttpService.cancelAll / cancelRequest 也按此标签取消请求
     */
    public HttpRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public HttpRequest setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public boolean isParseResponse() {
        return parseResponse;
    }

    public HttpRequest setParseResponse(boolean parseResponse) {
        this.parseResponse = parseResponse;
        return this;
    }

    public boolean isReadCache() {
        return readCache;
    }

    public boolean isSaveCache() {
        return saveCache;
    }

    /**
     * 启用缓存: 读取并保存缓存
     */
    public HttpRequest setCacheEnabled(boolean enabled) {
        // Sets both flags to the same value; use setReadCache or setSaveCache to change one
        // without the other.
        this.readCache = enabled;
        this.saveCache = enabled;
        return this;
    }

    /**
     * setCacheEnable, setCacheable, setCache, setCacheData and setUseCache all forward here, so
     * each of them sets both the read flag and the save flag.
     */
    public HttpRequest setCacheEnable(boolean enabled) {
        return setCacheEnabled(enabled);
    }

    public HttpRequest setCacheable(boolean cacheable) {
        return setCacheEnabled(cacheable);
    }

    public HttpRequest setCache(boolean cache) {
        return setCacheEnabled(cache);
    }

    public HttpRequest setCacheData(boolean cache) {
        return setCacheEnabled(cache);
    }

    public HttpRequest setUseCache(boolean useCache) {
        return setCacheEnabled(useCache);
    }

    public HttpRequest setReadCache(boolean readCache) {
        this.readCache = readCache;
        return this;
    }

    /**
     * Same as setReadCache: only the read flag changes.
     */
    public HttpRequest setReadCacheFirst(boolean readCache) {
        return setReadCache(readCache);
    }

    public HttpRequest setSaveCache(boolean saveCache) {
        this.saveCache = saveCache;
        return this;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public HttpRequest setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    /**
     * An alias that sets forceRefresh.
     */
    public HttpRequest setRefresh(boolean refresh) {
        return setForceRefresh(refresh);
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public HttpRequest setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * setShowDialog and setShowProgress both set showLoading.
     */
    public HttpRequest setShowDialog(boolean showDialog) {
        return setShowLoading(showDialog);
    }

    public HttpRequest setShowProgress(boolean showProgress) {
        return setShowLoading(showProgress);
    }

    public boolean isSilent() {
        return silent;
    }

    public HttpRequest setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public HttpRequest setListResult(boolean listResult) {
        this.listResult = listResult;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public HttpRequest setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * setRequestMode and setMode write the same field, and so do setCacheType and setCacheMode.
     */
    public HttpRequest setRequestMode(int mode) {
        return setMode(mode);
    }

    public HttpRequest setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public HttpRequest setCacheType(int cacheType) {
        return setCacheMode(cacheType);
    }

    public HttpRequest setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public HttpRequest setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public HttpRequest setFilter(int filter) {
        this.filter = filter;
        return this;
    }

    public int getPage() {
        return page;
    }

    public HttpRequest setPage(int page) {
        this.page = page;
        return this;
    }

    @Override
    public String toString() {
        // Lists only url, method, tag and params; the cache, loading and paging fields are left
        // out.
        return "HttpRequest{" +
                "url='" + url + '\'' +
                ", method=" + method +
                ", tag='" + tag + '\'' +
                ", params=" + params +
                '}';
    }
}
