/*
 * A result object for a request that carries the status code, the message and the parsed data,
 * with msg, errorMsg and errorCode as duplicate names for the same values. Only the three-argument
 * constructor keeps the duplicates in step; because the fields are public, a later write to one
 * name leaves the others unchanged.
 */
package com.evtalor.framework.model;

/**
 * 网络请求的结果信息
 *      失败时描述错误; 成功时随数据一起回调, 携带服务端返回的 message
 */
public class ResponseError {
    /** 服务端返回的状态码（2000 为成功）, 网络错误时为 HTTP 状态码或 -1 */
    public int code;
    /** 服务端返回的提示信息 */
    public String message;
    /** 与 message 相同 */
    public String msg;
    /** 与 message 相同 */
    public String errorMsg;
    /** 与 code 相同 */
    public int errorCode;
    /** 按回调的数据类型解析后的 data（解析失败时为 null） */
    public Object data;

    /**
     * Leaves code and errorCode at 0 and every string and data null.
     */
    public ResponseError() {
    }

    /**
     * Fills every alias of the code and the message at once.
     */
    public ResponseError(int code, String message, Object data) {
        this.code = code;
        this.errorCode = code;
        this.message = message;
        this.msg = message;
        this.errorMsg = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
