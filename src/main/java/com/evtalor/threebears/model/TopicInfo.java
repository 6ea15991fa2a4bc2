package com.evtalor.threebears.model;

/**
 * 圈子主页推荐的话题. No field of it is read by the app yet.
 */
public class TopicInfo {
}
