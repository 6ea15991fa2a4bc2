/*
 * Serializable data for one circle, held entirely in public string fields.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 圈子
 */

public class Circle implements Serializable {
    public String id;
    public String title;
    public String image;
    public String join_num;
    public String dynamic_num;  // 圈子节点主题数量
    public String join_status;
    public String background;

    @Override
    public String toString() {
        // background is left out of this text, so two circles that differ only in background print
        // the same.
        return "Circle{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", join_num='" + join_num + '\'' +
                ", dynamic_num='" + dynamic_num + '\'' +
                ", join_status='" + join_status + '\'' +
                '}';
    }
}
