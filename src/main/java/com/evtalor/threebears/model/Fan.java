/*
 * Serializable fan list entry; every field, charm included, is a string, so numeric use needs
 * parsing first.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 粉丝列表数据
 */

public class Fan implements Serializable {
    public String id;
    public String image; // 用户头像
    public String nickname; // 用户名字
    public String charm; // 魅力值
    public String approve_icon; // 用户认证图标
    public String nickname_color; // 姓名颜色
    public String title; // 用户认证标题
    public String self;
}
