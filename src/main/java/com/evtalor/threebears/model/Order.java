/*
 * Plain public-field record: five strings plus the int flag is_selected.
 */
package com.evtalor.threebears.model;

public class Order {
    public String type;
    public String id;
    public String name;
    public String status;
    public String image;
    public int is_selected;
}
