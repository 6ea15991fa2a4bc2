/*
 * Match reservation notice: link data from LinkItem with an id and a creation time.
 */
package com.evtalor.threebears.model;

/**
 * 为比赛预约提供数据
 */

public class IndexNotice extends LinkItem {
    public String id;
    public String create_time;
}
