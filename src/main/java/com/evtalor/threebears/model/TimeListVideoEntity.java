/*
 * Mutable holder for one video entry: fifteen strings and a nested stream-size object, each with a
 * plain getter and setter, plus two public fields with no accessors. No method validates or
 * converts anything. Each getter returns exactly what the matching setter last stored, or null if
 * it was never set. The nested type holds its four quality strings the same way.
 */
package com.evtalor.threebears.model;

public class TimeListVideoEntity {
    private String anchor_id;
    private String anchor_image;
    private String anchor_name;
    private String code;
    /**
     * Count-like values such as this one, duration and play_num are kept as strings and nothing
     * here parses them, so a caller doing arithmetic must parse them and handle null or
     * non-numeric text itself.
     */
    private String comment_num;
    private String duration;
    private String game_title;
    private String id;
    private String image;
    private String lottery_status;
    private String play_num;
    private String publish_str;
    private String publish_time;
    private String short_title;

    /**
     * Null until setStream_size is called, so readers must check it before asking for any quality.
     */
    private StreamSizeBean stream_size;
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

    public String getPublish_str() {
        return publish_str;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getShort_title() {
        return short_title;
    }

    public StreamSizeBean getStream_size() {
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

    public void setPublish_str(String publish_str) {
        this.publish_str = publish_str;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
    }

    public void setStream_size(StreamSizeBean stream_size) {
        this.stream_size = stream_size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * These two are public with no getter or setter, unlike the private fields above, so code
     * reads and writes them directly.
     */
    public String source_id;
    
    public String is_download;

    /**
     * This is a non-static inner class, so creating one outside this class needs an enclosing
     * instance, for example entity.new StreamSizeBean(), and it keeps a hidden reference to that
     * instance.
     */
    public class StreamSizeBean {

        /**
         * Four independent strings, one per quality level; none is derived from another and any of
         * them may be null.
         */
        private String hd2;
        private String high;
        private String low;
        private String normal;

        public String getHd2() {
            return hd2;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        public String getNormal() {
            return normal;
        }

        public void setHd2(String hd2) {
            this.hd2 = hd2;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public void setNormal(String normal) {
            this.normal = normal;
        }
    }
}
