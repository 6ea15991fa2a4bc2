/*
 * Holds four stream-size strings, hd2, high, low and normal, with getters and setters that store
 * the values as given without parsing; GameOrderVideoEntity refers to it through its stream_size
 * field.
 */
package com.evtalor.threebears.model;

public class GameOrderVideoEntity$StreamSizeBean{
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
