package com.evtalor.threebears.model;

/**
 * w and h are ints, so they read 0 when never assigned.
 */
public class VideoStream {
    public String type;  // url type
    public String url;   // video play url
    public int w;        // video width
    public int h;        // video height
}
