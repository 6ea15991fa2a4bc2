/*
 * Table row in tb_user_recoder holding the login credentials, loginType, a third-party id,
 * content, and the defaultUser and logout booleans.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//数据库中存储一些最后一次登录用户的信息
@DatabaseTable(tableName = "tb_user_recoder")
public class UserRecord {

	/**
	 * generatedId makes the database assign id when a record is created, so a new record's id need
	 * not be set.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	public int id;

	@DatabaseField(columnName = "userName")
	public String userName;

	@DatabaseField(columnName = "passWord")
	public String passWord;

	@DatabaseField(columnName = "loginType")
	public int loginType;

	@DatabaseField(columnName = "content")
	public String content;
	
	@DatabaseField(columnName = "defaultUser")
	public boolean defaultUser;
	
	@DatabaseField(columnName = "thirdLoginId")
	public String thirdLoginId;
	
	@DatabaseField(columnName = "logout")
	public boolean logout;
	
}
