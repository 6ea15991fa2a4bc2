/*
 * Delegates entirely to BaseException, so only the exception type carries meaning for handlers.
 */
package com.evtalor.threebears.downloadvideos.exception;

/**
 * 服务端错误异常
 */
public class ExceptionServiceError extends BaseException {

    public ExceptionServiceError(Exception e, String message) {
        super(e, message);
    }
}
