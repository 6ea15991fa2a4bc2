/*
 * Public-field record of one message's content, its sender's display data and the message
 * metadata.
 */
package com.evtalor.threebears.model;

public class Message2 {
	public String content;
	public String nickname;
	public String image;
	public String position;

	public String message_type;
	public String message_send;
	public String message_accept;
	public String message_id;
	public String create_time;
}
