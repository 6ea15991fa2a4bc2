/*
 * ORMLite entity in which every field is a column holding a string. Unlike Video, it is not
 * Serializable.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏的视频 (Mine/myCollectUserPublish, type video); the local table is cleared at logout.
 */
@DatabaseTable(tableName = "tb_favorites_video")
public class FavoritesVideo {
    /**
     * Primary key, so there is one local row per favorited video id.
     */
    @DatabaseField(columnName = "id", id = true)
    public String id;
    @DatabaseField(columnName = "title")
    public String title;
    @DatabaseField(columnName = "image")
    public String image;
    /**
     * duration and publish_time are text columns, so ordering on them compares strings, not
     * numbers.
     */
    @DatabaseField(columnName = "duration")
    public String duration;
    @DatabaseField(columnName = "publish_time")
    public String publish_time;
    @DatabaseField(columnName = "game_title")
    public String game_title;
    @DatabaseField(columnName = "lottery_status")
    public String lottery_status;
    @DatabaseField(columnName = "fav_status")
    public String fav_status;
}
