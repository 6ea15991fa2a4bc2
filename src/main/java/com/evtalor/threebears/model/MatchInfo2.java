/*
 * Describes one match between two sides, with side1 typed as HomeSide and side2 as AwaySide, plus
 * a title, times and a Video list. Most fields are private and read through getters, while
 * share_image and analyze_show are public fields read directly. The two side classes carry the
 * same fields and getters, and each pairs getNum with getScore and getLogo with getImage.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class MatchInfo2 {

    private String create_time;
    private String id;
    private HomeSide side1;
    private AwaySide side2;
    private String title;
    private String start_time;
    public String share_image;
    public String analyze_show;
    private List<Video> video_list;

    public String getStartTime() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public HomeSide getSide1() {
        return side1;
    }

    public AwaySide getSide2() {
        return side2;
    }

    public List<Video> getVideoList() {
        return video_list;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing MatchInfo2; score is kept
     * as a String.
     */
    public class AwaySide {
        private String id;
        private String type;
        private String name;
        private String image;
        private String score;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getScore() {
            return score;
        }

        /**
         * Returns score, the same value as getScore.
         */
        public String getNum() {
            return score;
        }

        /**
         * Returns image, the same value as getImage.
         */
        public String getLogo() {
            return image;
        }

        public String getType(){return type;}
    }

    /**
     * Same fields and getters as AwaySide, but a distinct type, so side1 and side2 cannot be
     * assigned to each other.
     */
    public class HomeSide {
        private String id;
        private String type;
        private String name;
        private String image;
        private String score;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getScore() {
            return score;
        }

        /**
         * Returns score, as getScore does.
         */
        public String getNum() {
            return score;
        }

        public String getLogo() {
            return image;
        }

        public String getType(){return type;}

    }

}
