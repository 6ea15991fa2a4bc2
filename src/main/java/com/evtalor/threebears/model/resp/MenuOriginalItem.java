package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.VideoStreamsizes;

/**
 * 原创菜单单个item bean
 */
public class MenuOriginalItem {

    public String id;		        //视频id
    public String nickname;	        //作者名称
    public String uid;		        //作者id
    public String user_image;	    //作者图像
    public String image;		    //视频预览图
    public String code;			    //正常是二维码链接，广告可能是跳转地址
    public String title;		    //标题
    public String source_id;        //视频来源

    /**
     * stream_size is the only field that is not a String. Counts and times such as video_num and
     * duration arrive as text and need parsing before any arithmetic.
     */
    public VideoStreamsizes stream_size;
    public String duration;			//视频时长
    public String game_title;		//游戏
    public String last_time;		//至目前为止的更新时间
    public String create_time;      //创建时间
    public String publish_time;     //发布时间
    public String video_num;        //专辑内视频数量
    public String video_id;         //专辑内点击进入的视频id
    public String approve_title;    //是否认证
    public String approve_icon;     //认证图标
}
