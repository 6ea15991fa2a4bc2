package com.evtalor.threebears.model;

/**
 * Plain holder; all three fields are public strings.
 */
public class IntroItem {
    public String image;
    public String intro;
    public String id;

}
