/*
 * Extends LinkItem with an id, creation time and category id, image and name, plus a join_num long
 * that defaults to 0.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.LinkItem;

import java.io.Serializable;

public class HotChatBanner extends LinkItem implements Serializable {

    public String id;

    public long join_num;

    public String create_time;

    public String cate_id;

    public String cate_image;

    public String cate_name;
}
