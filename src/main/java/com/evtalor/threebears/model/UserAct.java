/*
 * Public-field holder for one entry, with a nested TypeAct under join_info and no behavior.
 */
package com.evtalor.threebears.model;

public class UserAct {
    public String create_time;
    public String id;
    public String join_id;
    public TypeAct join_info;
    public String title;
    public String type;
    public String type_icon;
}
