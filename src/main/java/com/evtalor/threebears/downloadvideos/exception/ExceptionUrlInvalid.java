/*
 * Carries the same message rules as BaseException; its type is the only distinguishing feature.
 */
package com.evtalor.threebears.downloadvideos.exception;

/**
 * Url非法异常
 */
public class ExceptionUrlInvalid extends BaseException {

    public ExceptionUrlInvalid(Exception e, String message) {
        super(e, message);
    }
}
