/*
 * Plain data holder for one selectable game menu entry: fifteen String fields, each with a getter
 * and a setter that store and return the value unchanged. Flags, sort keys, ids and image values
 * are all kept as text. Nothing is validated or defaulted, so an unset field reads as null.
 */
package com.evtalor.threebears.model;

/**
 * 游戏自选
 */
public class GameSelfMenu {
    /**
     * check is kept as text; nothing here converts it to a boolean.
     */
    private String check;
    private String create_time;
    /**
     * The flag_ fields are independent strings; setting one leaves the others unchanged.
     */
    private String flag;
    private String flag_cate;
    private String flag_index;
    private String flag_index_cate;
    private String flag_rank;
    private String id;
    private String image_tv;
    private String intro;
    private String path;
    /**
     * pid and path are plain strings; nothing in this class links one entry to another through
     * them.
     */
    private String pid;
    /**
     * sort is text, so ordering by it compares strings unless a caller parses it first; for
     * example, "10" sorts before "9".
     */
    private String sort;
    /**
     * thumb and image_tv are separate image values, and neither falls back to the other.
     */
    private String thumb;
    private String title;

    public String getCheck() {
        return check;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getFlag() {
        return flag;
    }

    public String getFlag_cate() {
        return flag_cate;
    }

    public String getFlag_index() {
        return flag_index;
    }

    public String getFlag_index_cate() {
        return flag_index_cate;
    }

    public String getFlag_rank() {
        return flag_rank;
    }

    public String getId() {
        return id;
    }

    public String getImage_tv() {
        return image_tv;
    }

    public String getIntro() {
        return intro;
    }

    public String getPath() {
        return path;
    }

    public String getPid() {
        return pid;
    }

    public String getSort() {
        return sort;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setters accept null and any text.
     */
    public void setCheck(String check) {
        this.check = check;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setFlag_cate(String flag_cate) {
        this.flag_cate = flag_cate;
    }

    public void setFlag_index(String flag_index) {
        this.flag_index = flag_index;
    }

    public void setFlag_index_cate(String flag_index_cate) {
        this.flag_index_cate = flag_index_cate;
    }

    public void setFlag_rank(String flag_rank) {
        this.flag_rank = flag_rank;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_tv(String image_tv) {
        this.image_tv = image_tv;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
