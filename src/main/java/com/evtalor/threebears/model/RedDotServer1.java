/*
 * Holds a single last_time string, stored unparsed and null until assigned.
 */
package com.evtalor.threebears.model;

public class RedDotServer1 {
    public String last_time;
}
