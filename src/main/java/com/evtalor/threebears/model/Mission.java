/*
 * Serializable mission entry holding id, title, creation time and result as strings.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class Mission implements Serializable {
    public String id;
    public String title;
    public String create_time;
    public String result;
}
