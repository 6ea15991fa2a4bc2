/*
 * Holds two public lists, GameTab menu entries and Video items, both null until assigned.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.Video;

import java.util.List;

/**
 * 视频分类集合，包括数据集合分类菜单
 */
public class VideoCateList {
    public List<GameTab> cate_list;
    public List<Video> data_list;
}
