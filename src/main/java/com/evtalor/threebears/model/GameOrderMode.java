/*
 * Stores one game order entry as a tb_game_order_mode row. It also sits inside Game.order_list, so
 * it is Serializable too.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 游戏订阅: one ordered entry of a game (Mine/gameList order_list), kept in the local table while it
 * is ordered. id is the key, and the sync flags come from OrderSyncFlags.
 */
@DatabaseTable(tableName = "tb_game_order_mode")
public class GameOrderMode extends OrderSyncFlags implements Serializable {
    /**
     * Primary key: a second entry with the same id maps to the same row.
     */
    @DatabaseField(columnName = "id", id = true)
    public String id;
    @DatabaseField(columnName = "type")
    public String type;
    /**
     * "1" ordered, "0" not.
     */
    @DatabaseField(columnName = "status")
    public String status;
    /**
     * Each row carries the game's id, title and image itself.
     */
    @DatabaseField(columnName = "game_id")
    public String game_id;
    @DatabaseField(columnName = "game_title")
    public String game_title;
    @DatabaseField(columnName = "game_img")
    public String game_img;
}
