/*
 * Chat category data carried as a BannerItem subclass and marked Serializable; every field is a
 * public string except the long join_num.
 */
package com.evtalor.threebears.model;

import com.evtalor.threebears.view.banner.BannerItem;

import java.io.Serializable;

public class HotChatBanner extends BannerItem implements Serializable {

	public String id;
	public String cate_name;//	类别名称
	public String cate_id;//	类别ID
	public String create_time;//	创建时间
	public long join_num;//	参与人数
	public String cate_image;// 类别的图片,点击图片进入此类别的主帖列表

}
