/*
 * Holds one message or dialog entry as public String fields, and implements Serializable so
 * instances can pass through Java object serialization.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class MyMessageItem implements Serializable {
	/**
	 * Fixed at 1, so data serialized before a change to the fields can still be read back.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String send_id;
	public String dialog_count;
	public String dialog_type;
	public String last_time;
	public String dialog_create_time;
	public String last_message;
	public String dialog_accept;
	public String image;
	public String nickname;
	public String readed;
}
