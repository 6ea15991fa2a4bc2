/*
 * Serializable link entry: type, title, image, link target, intro, skipType and is_lottery, all
 * kept as Strings.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class LinkItem implements Serializable {
	public String type;
	public String title;
	public String image;
	public String link;
    public String intro;
    public String skipType;
    public String is_lottery;
}
