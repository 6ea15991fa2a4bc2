package com.evtalor.threebears.model.resp;

import java.util.List;

/**
 * 原创菜单bean
 */
public class RespMenuOriginal {
    public String id;
    public int content_type;        //1代表banner等双列显示  2代表正常列表
    /**
     * As ints, a jump_type that is never set stays 0, the same as video address.
     */
    public int jump_type;           //跳转参数  0.视频地址   1.推广  2.广告 3.分类 4.标签  5.排行榜
    public String title;		    //标题
    public List<MenuOriginalItem> data_list;
}
