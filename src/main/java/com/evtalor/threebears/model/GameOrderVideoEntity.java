/*
 * Plain data holder for a video entry: fifteen String fields plus one nested
 * GameOrderVideoEntity$StreamSizeBean. Each field has a getter and a setter that store and return
 * the value unchanged. There is no validation, conversion or default value, so every field reads
 * as null until it is set. Counts, times and statuses are all kept as raw text for callers to
 * interpret.
 */
package com.evtalor.threebears.model;

public class GameOrderVideoEntity {
    /**
     * The three anchor_ fields are separate values and are not kept in step with each other.
     */
    private String anchor_id;
    private String anchor_image;
    private String anchor_name;
    private String code;
    /**
     * comment_num and play_num are text, so they read as null rather than zero when unset.
     */
    private String comment_num;
    /**
     * duration and publish_time are stored as raw text, with no format check.
     */
    private String duration;
    private String game_title;
    private String id;
    private String image;
    /**
     * lottery_status is a raw status string; nothing here checks which values it may hold.
     */
    private String lottery_status;
    private String play_num;
    private String publish_time;
    private String short_title;
    private String source_id;
    /**
     * stream_size is null until it is set, so callers must check it before reading the sizes.
     */
    private GameOrderVideoEntity$StreamSizeBean stream_size;
    private String title;

    public String getAnchor_id() {
        return anchor_id;
    }

    public String getAnchor_image() {
        return anchor_image;
    }

    public String getAnchor_name() {
        return anchor_name;
    }

    public String getCode() {
        return code;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getDuration() {
        return duration;
    }

    public String getGame_title() {
        return game_title;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLottery_status() {
        return lottery_status;
    }

    public String getPlay_num() {
        return play_num;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getShort_title() {
        return short_title;
    }

    public String getSource_id() {
        return source_id;
    }

    /**
     * Returns the nested object itself, so changes made to it are visible through this entity.
     */
    public GameOrderVideoEntity$StreamSizeBean getStream_size() {
        return stream_size;
    }

    public String getTitle() {
        return title;
    }

    public void setAnchor_id(String anchor_id) {
        this.anchor_id = anchor_id;
    }

    public void setAnchor_image(String anchor_image) {
        this.anchor_image = anchor_image;
    }

    public void setAnchor_name(String anchor_name) {
        this.anchor_name = anchor_name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGame_title(String game_title) {
        this.game_title = game_title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLottery_status(String lottery_status) {
        this.lottery_status = lottery_status;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    /**
     * Stores the reference as given; no copy is made.
     */
    public void setStream_size(GameOrderVideoEntity$StreamSizeBean stream_size) {
        this.stream_size = stream_size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
