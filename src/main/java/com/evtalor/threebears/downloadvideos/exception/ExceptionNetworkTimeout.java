/*
 * Forwards cause and message unchanged to BaseException; its own type is what lets callers catch
 * it separately.
 */
package com.evtalor.threebears.downloadvideos.exception;

/**
 * 网络超时异常
 */
public class ExceptionNetworkTimeout extends BaseException {


    public ExceptionNetworkTimeout(Exception e, String message) {
        super(e, message);
    }
}
