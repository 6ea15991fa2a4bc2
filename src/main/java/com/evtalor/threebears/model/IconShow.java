/*
 * Serializable set of icon strings, one per menu entry, used to replace the title icons of menu
 * items; each field holds the icon for the entry named in its comment.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 提供菜单param选项标题图标的更换
 */

public class IconShow implements Serializable {
    public String bbs;                    // 游戏动态
    public String friend;                 // 关注好友
    public String give;                   // 赠送列表
    public String vote;                   // 助力排行
    public String lottery;                // 抽奖中奖
    public String notice;                 // 公告
    public String album;                  // 赛事战队
    public String shop;                   // 商城
    public String relate;
    public String message;                // 消息
    public String anchorHot;              // 首页上方的直播间入口
    public String comment;                //主播详情赛事共情上方的红人
}
