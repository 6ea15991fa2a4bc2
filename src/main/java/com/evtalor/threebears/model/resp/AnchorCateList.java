/*
 * Holds two public lists, GameTab menu entries and Anchor items, each null until assigned.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.Anchor;

import java.util.List;

/**
 * 主播分类集合，包括数据集合分类菜单
 */
public class AnchorCateList {
    public List<GameTab> cate_list;
    public List<Anchor> data_list;
}
