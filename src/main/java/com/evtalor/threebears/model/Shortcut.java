/*
 * Short home-page banner entry: link data from LinkItem plus id and cm_image.
 */
package com.evtalor.threebears.model;

/**
 * 为首页首部短条目Banner提供数据
 */

public class Shortcut extends LinkItem {
    public String id;
    public String cm_image;
}
