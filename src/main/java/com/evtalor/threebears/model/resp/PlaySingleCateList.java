/*
 * Holds two public lists, GameTab menu entries and PlaySingleEntity items, both null until set.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.PlaySingleEntity;

import java.util.List;

/**
 * 秀单集合，包括数据集合分类菜单
 */
public class PlaySingleCateList {
    public List<GameTab> cate_list;
    public List<PlaySingleEntity> data_list;
}
