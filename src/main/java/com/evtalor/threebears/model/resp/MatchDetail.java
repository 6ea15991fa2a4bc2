/*
 * Holds one match, with its title, start time, two sides and a list of menu names read through
 * getters. The two sides are inner classes with identical fields, reached only through getTeamA,
 * which returns side1, and getTeamB, which returns side2.
 */
package com.evtalor.threebears.model.resp;

import java.util.List;

/**
 * 比赛数据
 */
public class MatchDetail {

    private String id;
    private String title;
    private String start_time;
    private String analyze_show;
    private MatchTeamA side1;
    private MatchTeamB side2;
    private String share_image;
    private List<String> show_menu;

    public String getStartTime() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public MatchTeamA getTeamA() {
        return side1;
    }

    public MatchTeamB getTeamB() {
        return side2;
    }

    public List<String> getShowMenu() {
        return show_menu;
    }

    /**
     * This class is inner rather than static, so each instance belongs to a MatchDetail, and
     * MatchTeamB mirrors it field for field.
     */
    public class MatchTeamA {

        private String id;
        private String type;
        private String name;
        private String image;
        private String score;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        /**
         * Reads the same field as getImage, so a side's logo and its image are always the same
         * value.
         */
        public String getLogo() {
            return image;
        }

        public String getScore() {
            return score;
        }

        public String getType() {
            return type;
        }
    }

    public class MatchTeamB {

        private String id;
        private String type;
        private String name;
        private String image;
        private String score;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getLogo() {
            return image;
        }

        public String getScore() {
            return score;
        }

        public String getType() {
            return type;
        }
    }
}
