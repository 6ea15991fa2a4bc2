/*
 * Shared base with two boolean columns mapped by ORMLite annotations, so a subclass mapped by
 * ORMLite picks up both flags.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class BaseNative {
	@DatabaseField(columnName = "isNetworkOrder", dataType = DataType.BOOLEAN)
	public boolean isNetworkOrder;// 倒序加载
	
	@DatabaseField(columnName = "isSynServer", dataType = DataType.BOOLEAN)
	public boolean isSynServer;//true已同步过
}
