package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 提供中奖名单及我的福利
 */

public class Prize implements Serializable {
    public String status;
    public String prize; // 奖品名字
    public String title; // 赛事名字
    public String image; // 奖品图标
    public String winner; // 获奖者
    public String winner_image; // 获奖者图标
    public String winner_comment; // 获奖者感言
    public String price; // 请求参加的价格
    public String num; // 实际已经参加的人数
    /**
     * These primitives default to 0 when unset, unlike the String fields, which stay null.
     */
    public int percent; // 完成度
    public int target_num; // 目标的数量
}
