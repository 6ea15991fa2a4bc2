/*
 * Interaction message built on LinkItem, adding type2 and link2, user, at_user and content fields,
 * all strings.
 */
package com.evtalor.threebears.model;

/**
 * 消息互动
 */

public class MsgInteract extends LinkItem{
    public String uid;
    public String icon;
    public String nickname;
    public String type2;
    public String link2;
    public String content;
    public String create_time;
    public String user_id;
    public String at_user_id;
    public String at_content;

}
