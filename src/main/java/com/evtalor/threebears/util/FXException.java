/*
 * An unchecked exception with an optional message, so callers need not declare it.
 */
package com.evtalor.threebears.util;

/**
 * <p>
 * 自定义异常
 * 
 */
@SuppressWarnings("serial")
public class FXException extends RuntimeException {
	public FXException(String msg) {
		super(msg);
	}

	public FXException() {
		super();
	}

}
