/*
 * Receives the outcome of one HttpSystem request: success or error.
 */
package com.evtalor.framework.system;

/**
 * HttpSystem 的请求回调, 在主线程回调
 */
public interface ResponseListener {

    void onSuccess(ApiResponse response);

    void onError(Exception e);
}
