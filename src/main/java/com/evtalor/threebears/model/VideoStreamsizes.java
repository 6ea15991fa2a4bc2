/*
 * Has no logic. Each size is a string, and nothing here parses or compares them.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 各清晰度的大小, one entry per stream type (low, normal, high, hd2); an absent type stays null.
 */
public class VideoStreamsizes implements Serializable {
    public String low;
    public String normal;
    public String high;
    public String hd2;
}
