/*
 * Bean for one preset barrage entry: an id paired with its text.
 */
package com.evtalor.threebears.model.resp;

public class RespPresetBarrage {

    public String id;
    public String content;

}
