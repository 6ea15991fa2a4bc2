/*
 * Passes its cause and message straight to BaseException; only the type differs, so handlers can
 * catch it separately.
 */
package com.evtalor.threebears.downloadvideos.exception;

/**
 * 文件IO异常
 */
public class ExceptionFileIO extends BaseException {

    public ExceptionFileIO(Exception e, String message) {
        super(e, message);
    }
}
