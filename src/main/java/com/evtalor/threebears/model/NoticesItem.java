/*
 * Notice list item built on LinkItem with icon, num, content, time fields, two reminder texts and
 * a show value for the icon.
 */
package com.evtalor.threebears.model;

public class NoticesItem extends LinkItem {
    public String icon;
    public String num;
    public String content;
    public String timestamp;
    public String last_time;
    public String remind1;
    public String remind2;
    public String show;      //图标显示
}
