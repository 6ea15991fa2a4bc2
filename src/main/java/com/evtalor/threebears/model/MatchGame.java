/*
 * Serializable hot-event list item with id, title, image and an H5 link; toString prints all four
 * fields.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 热门赛事列表实体
 */

public class MatchGame implements Serializable {
    public String id;
    public String title;
    public String image;
    public String h5_url;  // 链接

    @Override
    public String toString() {
        return "MatchGame{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", h5_url='" + h5_url + '\'' +
                '}';
    }
}
