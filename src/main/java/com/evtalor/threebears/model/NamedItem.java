/*
 * Minimal public-field pair of an id and a display name.
 */
package com.evtalor.threebears.model;

public class NamedItem {
    public String id;
    public String name;
}
