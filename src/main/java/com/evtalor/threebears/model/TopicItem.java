/*
 * One topic entry; join_info carries the joined item as a TypeAct alongside its join_id.
 */
package com.evtalor.threebears.model;

public class TopicItem {

    public String id;
    public String type;
    public String title;
    public String create_time;
    public String join_id;
    public TypeAct join_info;
    public String type_icon;
}
