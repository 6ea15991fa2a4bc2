/*
 * Serializable topic reference holding only an id and a title.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class PlayTopic implements Serializable {
    public String id;
    public String title;
}
