/*
 * Plain bean for one game title entry, with text, image, selected-image and rank fields filled
 * directly. Its toString prints only id, title and title_type, so logged values omit the image,
 * status and rank fields.
 */
package com.evtalor.threebears.model.resp;

/**
 * 游戏标题bean
 */
public class GameTitle {
    public String id;
    public String title;
    public String image;
    public String status;
    public String title_type;
    public String title_image;
    public String title_image_selected;
    public String rank_status;

    @Override
    public String toString() {
        return "GameTitle{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", title_type='" + title_type + '\'' +
                '}';
    }
}
