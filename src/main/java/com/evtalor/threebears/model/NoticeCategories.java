/*
 * Groups six NoticesItem entries by category: activity, announce, contact, service, order_update
 * and top.
 */
package com.evtalor.threebears.model;

public class NoticeCategories {

    public NoticesItem activity;
    public NoticesItem announce;
    public NoticesItem contact;
    public NoticesItem service;
    public NoticesItem order_update;
    public NoticesItem top;
}
