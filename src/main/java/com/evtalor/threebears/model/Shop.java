/*
 * Serializable shop item mapped for ORMLite; its four fields are stored under column names with a
 * shop_ prefix rather than under their field names.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Shop implements Serializable {
    private static final long serialVersionUID = 1L;
    @DatabaseField(columnName = "shop_id")
    public String id;
    @DatabaseField(columnName = "shop_name")
    public String title;
    @DatabaseField(columnName = "shop_link")
    public String link;
    @DatabaseField(columnName = "shop_image")
    public String image;

}
