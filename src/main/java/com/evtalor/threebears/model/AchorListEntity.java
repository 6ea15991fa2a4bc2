/*
 * Plain data holder for one entry of an anchor list. Every field is a String with a matching
 * getter and setter, and nothing is validated or converted. Counts and statuses such as video_num
 * or order_status therefore stay as text. The snake_case names are kept as they are, so any
 * mapping that works by field name depends on them.
 */
package com.evtalor.threebears.model;

/**
 * 主播列表数据存储类
 */
public class AchorListEntity {
    /**
     * Every field starts as null and has no default value, so callers must handle null and parse
     * numbers themselves.
     */
    private String guard_status;
    private String id;
    private String image;
    private String intro;
    /**
     * The three last_video_ fields are stored independently; setting one does not update the
     * others.
     */
    private String last_video_id;
    private String last_video_time;
    private String last_video_title;
    private String name;
    private String order_num;
    private String order_status;
    private String type;
    /**
     * video_num is text, so an unset count reads as null rather than zero.
     */
    private String video_num;

    public String getGuard_status() {
        return guard_status;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public String getLast_video_id() {
        return last_video_id;
    }

    public String getLast_video_time() {
        return last_video_time;
    }

    public String getLast_video_title() {
        return last_video_title;
    }

    public String getName() {
        return name;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getType() {
        return type;
    }

    public String getVideo_num() {
        return video_num;
    }

    /**
     * Setters store the value as given, with no null check or trimming.
     */
    public void setGuard_status(String guard_status) {
        this.guard_status = guard_status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLast_video_id(String last_video_id) {
        this.last_video_id = last_video_id;
    }

    public void setLast_video_time(String last_video_time) {
        this.last_video_time = last_video_time;
    }

    public void setLast_video_title(String last_video_title) {
        this.last_video_title = last_video_title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideo_num(String video_num) {
        this.video_num = video_num;
    }
}
