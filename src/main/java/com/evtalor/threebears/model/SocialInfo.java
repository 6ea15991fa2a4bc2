/*
 * Serializable rich-text detail: headline data and counts as strings, a content list of IntroItem
 * blocks and a list of image addresses, with image_num stored apart from that list.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

/**
 * 社交系统中图文详情
 */

public class SocialInfo implements Serializable {
    public String type;  // 新闻类型
    public String title;  // 新闻标题
    public String publish_time;  // 发布时间
    public String view_num;  // 浏览
    public String comment_num;  // 评论
    public String source_web;  // 来源
    public List<IntroItem> content;  // 内容描述
    public List<String> images;  // 内容图片地址
    public String image_num;
    public String id;
}
