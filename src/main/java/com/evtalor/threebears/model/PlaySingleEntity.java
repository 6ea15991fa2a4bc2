/*
 * Serializable album model. Its private identity fields are read through getters, and its public
 * counters are read directly.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 播单/专辑 of a user. The owner is uid, nickname, user_image and approve_icon.
 */
public class PlaySingleEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String image;          // 封面
    private String video_num;
    private String uid;
    private String nickname;
    private String user_image;
    private String approve_icon;
    /**
     * From here on the fields are public and have no getters.
     */
    public String nickname_color;
    public String visit_num;
    public String collect_num;
    public String collect_status;  // "1": 已收藏
    public String cate_title;

    /**
     * getId and getPlayId are aliases over id, as getTitle and getPlayTitle are over title.
     */
    public String getId() {
        return id;
    }

    public String getPlayId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPlayTitle() {
        return title;
    }

    /**
     * Four getters return the same image field, and the three getters after them return video_num.
     */
    public String getImage() {
        return image;
    }

    public String getCover() {
        return image;
    }

    public String getCoverUrl() {
        return image;
    }

    public String getImageUrl() {
        return image;
    }

    public String getVideoNum() {
        return video_num;
    }

    public String getVideo_num() {
        return video_num;
    }

    public String getVideoCount() {
        return video_num;
    }

    /**
     * getUid and getUserId both return uid, and the two user image getters return user_image.
     */
    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getUserImage() {
        return user_image;
    }

    /**
     * Returns approve_icon and is the only getter for that field.
     */
    public String getSkinUri() {
        return approve_icon;
    }
}
