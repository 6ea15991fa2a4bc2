/*
 * An exception subtype that passes a cause and a message unchanged to BaseException.
 */
package com.evtalor.threebears.downloadvideos.exception;

public class ExceptionIOError extends BaseException{
    public ExceptionIOError(Exception e, String message) {
        super(e, message);
    }
}
