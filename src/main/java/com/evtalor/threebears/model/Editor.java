/*
 * Serializable commentator entry with name, image, remark and the three certification display
 * fields.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 赛事解说
 */

public class Editor implements Serializable{

    public String name;
    public String image;
    public String comment; // 点评
    public String approve_icon;
    public String approve_title;
    public String approve_title_icon;

}
