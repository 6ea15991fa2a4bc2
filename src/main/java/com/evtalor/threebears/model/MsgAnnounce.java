/*
 * Serializable announcement message; isRead is the only field that is not a string and is false
 * until set.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 消息公告的实体
 */

public class MsgAnnounce implements Serializable {
    public String id;
    public String title;
    public String content;
    public String publish_time;
    public String create_time;
    public boolean isRead;

    @Override
    public String toString() {
        // create_time is left out of this text.
        return "MsgAnnounce{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", publish_time='" + publish_time + '\'' +
                ", isRead=" + isRead +
                '}';
    }
}
