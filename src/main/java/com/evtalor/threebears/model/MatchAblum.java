/*
 * Serializable holder of four string fields: title, id, selected and create_time.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class MatchAblum implements Serializable{
	public String title;//	赛事名称
	public String id;//	赛事id
	public String selected;//已选图片
	public String create_time;
}
