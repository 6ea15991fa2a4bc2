package com.evtalor.threebears.model.resp;

/**
 * 创建专辑
 */
public class RespMyAlbum {

    public String id;    		//视频专辑ID
    public String create_time;	//添加时间
    public String last_time;	//最后一个视频添加时间
    public String title;		//标题
    public String image;		//该专辑下面的视频抓图
    /**
     * video_num is an int, so an unset count reads as 0.
     */
    public int video_num;        //视频个数
}
