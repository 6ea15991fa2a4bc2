/*
 * Plain bean for one album entry shown after an upload, with owner details, certification,
 * timestamps and video count, all kept as strings.
 */
package com.evtalor.threebears.model.resp;

/**
 * 专辑添加单个视频的bean，用于上传视频之后的页面显示
 */
public class RespAlbumAdd {
    public String id;
    public String uid;
    public String title;
    public String image;
    public String nickname;
    public String user_image;
    public String create_time;
    public String last_time;
    public String approve_title;   //是否认证
    public String approve_icon;    //认证图标
    public String video_num;
}
