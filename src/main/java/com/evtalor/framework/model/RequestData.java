/*
 * Carries a url, a log flag and an ordered parameter map beside a subclass's own data fields.
 * Unlike HttpRequest, its setters return nothing, so calls cannot be chained.
 */
package com.evtalor.framework.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求数据的基类: 子类的公开字段就是请求的数据, 子类在 getUrl 中生成 url 和请求参数.
 * The fields here are transient, so Gson leaves them out of the data.
 */
public class RequestData {

    private transient String url;
    private transient String logFlag;
    private transient Map<String, String> requestParams = new LinkedHashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogFlag(String logFlag) {
        this.logFlag = logFlag;
    }

    /**
     * 请求参数, 以表单字段发送
     */
    public Map<String, String> getRequestParams() {
        // Returns the live insertion-ordered map, so entries put into it keep their order.
        return requestParams;
    }

    @Override
    public String toString() {
        // logFlag has no getter here and appears only in this string.
        return "RequestData{" +
                "url='" + url + '\'' +
                ", logFlag='" + logFlag + '\'' +
                ", requestParams=" + requestParams +
                '}';
    }
}
