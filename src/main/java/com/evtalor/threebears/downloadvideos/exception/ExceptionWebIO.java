/*
 * Passes cause and message to BaseException unchanged; handlers select it by type.
 */
package com.evtalor.threebears.downloadvideos.exception;

/**
 * 网络IO异常
 */
public class ExceptionWebIO extends BaseException {

    public ExceptionWebIO(Exception e, String message) {
        super(e, message);
    }
}
