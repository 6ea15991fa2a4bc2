/*
 * Plain data holder for a user in a follow list: ten String fields, each with a getter and a
 * setter that store the value unchanged. The block above lists what each key holds. Status codes
 * and counts are not converted, so callers compare and parse the text themselves.
 */
package com.evtalor.threebears.model;

public class MyAttentionEntity {


    /**
     "approve_icon": "认证图标",
     "approve_title": "认证标题",
     "fans_num": "粉丝数量",
     "follow_num": "关注数量",
     "follow_status": "关注状态(完全没关系4，已经关注了谁谁1，被谁谁关注了3，相互关注2）",
     "id": "用户编号",
     "image": "用户图片",
     "is_block": "禁止状态(1禁止聊天,0正常)",
     "last_dynamic": "用户最后一条动态",
     "nickname": "用户昵称"
     */

    private String approve_icon;
    private String approve_title;
    /**
     * fans_num and follow_num are text counts, so they read as null rather than zero when unset.
     */
    private String fans_num;
    private String follow_num;
    /**
     * follow_status keeps the code as text, so a caller must compare strings; for example,
     * "2".equals(getFollow_status()) tests for a mutual follow.
     */
    private String follow_status;
    private String id;
    private String image;
    /**
     * is_block is also text; its "1" and "0" values are not converted to a boolean.
     */
    private String is_block;
    private String last_dynamic;
    private String nickname;

    public String getApprove_icon() {
        return approve_icon;
    }

    public String getApprove_title() {
        return approve_title;
    }

    public String getFans_num() {
        return fans_num;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public String getFollow_status() {
        return follow_status;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIs_block() {
        return is_block;
    }

    public String getLast_dynamic() {
        return last_dynamic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setApprove_icon(String approve_icon) {
        this.approve_icon = approve_icon;
    }

    public void setApprove_title(String approve_title) {
        this.approve_title = approve_title;
    }

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    /**
     * Nothing limits follow_status to the listed codes; any string is stored.
     */
    public void setFollow_status(String follow_status) {
        this.follow_status = follow_status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_block(String is_block) {
        this.is_block = is_block;
    }

    public void setLast_dynamic(String last_dynamic) {
        this.last_dynamic = last_dynamic;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
