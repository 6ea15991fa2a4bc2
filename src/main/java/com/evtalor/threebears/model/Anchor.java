/*
 * ORMLite entity and Serializable model for an anchor. Only fields with @DatabaseField become
 * tb_anchor columns.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 主播 (Anchor/info, anchor lists). The anchors the user has ordered are kept in the local table;
 * shop_list is not stored.
 */
@DatabaseTable(tableName = "tb_anchor")
public class Anchor implements Serializable {
    /**
     * A fixed version id, so serialized anchors, such as one nested in a Video, stay readable
     * while the class keeps its shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id = true makes this the table's primary key, so there is at most one row per anchor id.
     */
    @DatabaseField(columnName = "id", id = true)
    public String id;
    @DatabaseField(columnName = "name")
    public String name;
    /**
     * intro has no column and is not stored locally.
     */
    public String intro;
    @DatabaseField(columnName = "image")
    public String image;
    @DatabaseField(columnName = "type")
    public String type;
    @DatabaseField(columnName = "video_num")
    public String video_num;
    @DatabaseField(columnName = "order_num")
    public String order_num;
    /**
     * "1" ordered, "0" not.
     */
    @DatabaseField(columnName = "order_status")
    public String order_status;
    /**
     * 排序用的首字母; "@", "#" and "荐" sort apart from the letters.
     */
    @DatabaseField(columnName = "anchor_first_name")
    public String anchor_first_name;
    public List<Shop> shop_list;
}
