/*
 * Holds two public Circle lists, each null until assigned.
 */
package com.evtalor.threebears.model;

import java.util.List;

/**
 * 返回圈子列表的数据类，主要用于圈子推荐列表。
 */
public class SocialCircle {

	public List<Circle> myCircle;
	public List<Circle> recCircle;

}
