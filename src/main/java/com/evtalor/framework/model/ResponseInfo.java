/*
 * Adds no state of its own: it keeps ErrorInfo's constructors and passes all three values up to
 * ResponseError.
 */
package com.evtalor.framework.model;

import com.evtalor.framework.bean.ErrorInfo;

/**
 * 网络请求的结果信息; HttpService 回调的都是此类型, 所以它也可以作为 ErrorInfo 和 ResponseError 使用
 */
public class ResponseInfo extends ErrorInfo {

    public ResponseInfo() {
    }

    public ResponseInfo(int code, String message, Object data) {
        super(code, message, data);
    }
}
