package com.evtalor.threebears.model;

import java.io.Serializable;

public class Message implements Serializable{
	/**
	 * Fixed at 1L; keep it when adding fields so older serialized messages still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String id;//	-否-	string	消息id
	public String to_user;//	-否-	string	接收消息的用户id
	public String content;//消息内容
	public String reply_num;//消息回复数
	public String user_id;//	-否-	string	发送消息的用户id
	public String create_time;//	-否-	string	消息创建时间
	public String nickname;//	-否-	string	发送消息的用户昵称
	public String image;//	-否-	string	发送消息的用户头像
}
