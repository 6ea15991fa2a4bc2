/*
 * Holds three action Strings: open_skin, paw_buy and download_icon.
 */
package com.evtalor.threebears.model.resp;

/**
 * 功能： 皮肤页Action
 */
public class SkinActions {
    public String open_skin;
    public String paw_buy;
    public String download_icon;
}
