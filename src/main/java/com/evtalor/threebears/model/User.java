/*
 * Plain public-field model of a user. The getters and the setter only wrap user_id.
 */
package com.evtalor.threebears.model;

/**
 * 用户 (login, User/userInfo, user lists). Counts and flags are strings ("1" meaning on), except paw.
 */
public class User {
    public String user_id;
    public String username;
    public String phone;
    public String nickname;
    public String nickname_color;
    public String image;           // 头像
    public String background;
    /**
     * level is a string here, while Video.level is an int.
     */
    public String level;
    public String approve_icon;    // 头像挂件
    public String approve_title_icon;
    /**
     * fans_num, follow_num and like_num are strings and must be parsed before any arithmetic.
     */
    public String fans_num;
    public String follow_num;
    public String like_num;
    public String follow_status;   // 是否已关注
    public String is_block;        // 是否已拉黑
    /**
     * 狼皮 (the in-app currency that is spent), a number.
     */
    public long paw;
    public String currency;
    public String charm;
    public String anchor_id;       // 主播本人时为其主播id
    public String last_dynamic;
    public String sign_status;     // 今天是否已签到
    public String guide_status;    // "1": 需要新手引导
    public String modified_password;
    public String modified_nickname;
    public String interest_games;  // 感兴趣的游戏, 逗号分隔

    /**
     * getId, getUserId and getUid are three names for the same field, and setUserId writes it.
     */
    public String getId() {
        return user_id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getUid() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }
}
