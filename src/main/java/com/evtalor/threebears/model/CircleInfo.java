/*
 * Circle extended with one nested hot_topic circle; its toString prints only that nested circle,
 * not the inherited fields.
 */
package com.evtalor.threebears.model;

/**
 * 圈子信息
 */

public class CircleInfo extends Circle {
    public Circle hot_topic;

    @Override
    public String toString() {
        return "CircleInfo{" +
                "hot_tpoic=" + hot_topic +
                '}';
    }
}
