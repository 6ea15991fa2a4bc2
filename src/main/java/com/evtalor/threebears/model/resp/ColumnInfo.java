/*
 * Public-field holder for a column's details, including the owner's name, image and approval icon,
 * all kept as Strings.
 */
package com.evtalor.threebears.model.resp;

public class ColumnInfo {
    public String id;
    public String title;
    public String image;
    public String uid;
    public String nickname;
    public String user_image;
    public String create_time;
    public String last_time;
    public String video_num;
    public String approve_icon;
    public String approve_title;
}
