/*
 * Checked exception whose getMessage() appends the cause's message on a new line, while the
 * message field keeps only the caller's text.
 */
package com.evtalor.threebears.downloadvideos.exception;

public class BaseException extends Exception {

    public String message;  //异常信息

    public BaseException(Exception e, String message) {
        super(e != null ? message + "\n" + e.getMessage() : message);
        this.message = message;
    }
}
