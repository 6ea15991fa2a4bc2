package com.evtalor.framework.net;

/**
 * OkHttp 的请求回调（onFailure / onResponse 在 OkHttp 的线程回调）
 */
public interface Callback extends okhttp3.Callback {
}
