/*
 * One order entry with id, name, image, type, status and an int is_selected.
 */
package com.evtalor.threebears.model;

public class OrderItem {
    public String id;
    public String name;
    public String image;
    public String type;
    public String status;
    public int is_selected;
}
