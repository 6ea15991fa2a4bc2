/*
 * Serializable intro entry with an image, intro text and an id.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class IntroItem implements Serializable {
    public String image;
    public String intro;
    public String id;

}
