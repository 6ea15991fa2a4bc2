/*
 * Serializable game model shared by several responses. order_list holds Serializable GameOrderMode
 * rows, and the local isChoosen flag is not transient, so both go along when a Game is serialized.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.GameOrderMode;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏 (Index/menu, Bbs/bbsCate, Mine/gameList, Bbs/cateInfo). Flags are strings, "1" meaning on.
 */
public class Game implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String image;
    public String intro;
    public String type;
    public String status;
    public String is_hot;      // 热门
    public String flag_fixed;  // 固定在菜单里, 不能移除
    /**
     * Mine/gameList only: what the user has ordered in this game.
     */
    public List<GameOrderMode> order_list;
    /**
     * Local only: selected in a chooser list.
     */
    public boolean isChoosen;
}
