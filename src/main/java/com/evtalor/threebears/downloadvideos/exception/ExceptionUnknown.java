/*
 * Forwards cause and message to BaseException; the subclass exists only as a catchable type.
 */
package com.evtalor.threebears.downloadvideos.exception;

/**
 * 未知的异常，给一个说法
 */
public class ExceptionUnknown extends BaseException{

    public ExceptionUnknown(Exception e, String message) {
        super(e, message);
    }
}
