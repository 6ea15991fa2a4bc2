/*
 * Groups three public Circle lists, each null until assigned.
 */
package com.evtalor.threebears.model;

import java.util.List;

/**
 * 用于解析除推荐圈子外的圈子数据。
 */
public class CircleValue {

	public List<Circle> game;
	public List<Circle> myCircle;
	public List<Circle> official;

}
