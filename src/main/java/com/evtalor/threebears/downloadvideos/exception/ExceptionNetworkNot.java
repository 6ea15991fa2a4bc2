/*
 * Adds nothing to BaseException; the distinct type alone lets callers tell this case apart.
 */
package com.evtalor.threebears.downloadvideos.exception;

public class ExceptionNetworkNot extends BaseException {

    public ExceptionNetworkNot(Exception e, String message) {
        super(e, message);
    }
}
