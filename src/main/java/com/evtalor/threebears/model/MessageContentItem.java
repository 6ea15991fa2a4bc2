package com.evtalor.threebears.model;

/**
 * All fields are Strings, including ids and position; parse them before numeric use.
 */
public class MessageContentItem {
	public String message_id;//消息栏目id
	public String message_send;//	string	-否-	消息发送者id
	public String message_accept;//	string	-否-	消息接受者id
	public String message_type;//消息类型
	public String position;//	string	-否-	消息加载的位置
	public String content;//	string	-否-	消息内容
	public String create_time;//	string	-否-	消息创建时间
	public String nickname;//	string	-否-	发送消息的用户昵称
	public String image;//	string	-否-	发送消息的用户头像
}
