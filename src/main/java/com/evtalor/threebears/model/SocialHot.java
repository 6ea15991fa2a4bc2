/*
 * Groups five public lists of different item types, each null until assigned; the class has no
 * accessors.
 */
package com.evtalor.threebears.model;

import java.util.List;

/**
 * 解析返回的圈子主页推荐数据，包含video_short,topic,album,circle,banner。
 */

public class SocialHot {

	public List<Video> video_short;
	public List<TopicInfo> topic;
	public List<PlaySingleEntity> album;
	public List<Circle> circle;
	public List<IndexBanner> banner;

}
