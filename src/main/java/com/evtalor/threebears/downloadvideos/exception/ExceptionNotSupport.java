/*
 * A BaseException subclass with no extra state; catching this type singles out this failure.
 */
package com.evtalor.threebears.downloadvideos.exception;

/**
 * 不支持的视频类型
 */
public class ExceptionNotSupport extends BaseException {

    public ExceptionNotSupport(Exception e, String message) {
        super(e, message);
    }
}
