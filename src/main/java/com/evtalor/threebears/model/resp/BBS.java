/*
 * Serializable holder for a post, with its author as an Anchor and its pictures both as one image
 * string and as a list.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.Anchor;

import java.io.Serializable;
import java.util.ArrayList;

public class BBS implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String anchor_id;
    public Anchor user_info;
    public String content;
    public String create_time;
    public String image;
    public ArrayList<String> images;
    public String like_num;
    public String reply_num;
    public String share_num;

    /**
     * Starts true for every new instance, while the other fields stay null until assigned.
     */
    public boolean bbs_is_checked = true;

    public String name;
    public String like_status;
}
