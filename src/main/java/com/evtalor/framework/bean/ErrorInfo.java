/*
 * A thin subclass of ResponseError with the same constructors, which gives page callbacks their
 * own type; ResponseInfo extends it in turn.
 */
package com.evtalor.framework.bean;

import com.evtalor.framework.model.ResponseError;

/**
 * 网络请求的结果信息（赛事页面的回调使用此类型）
 */
public class ErrorInfo extends ResponseError {

    public ErrorInfo() {
    }

    public ErrorInfo(int code, String message, Object data) {
        super(code, message, data);
    }
}
