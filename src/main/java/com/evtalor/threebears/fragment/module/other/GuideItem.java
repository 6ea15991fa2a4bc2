/*
 * Holds one guide step: the drawable resource to show and its top-left position in pixels.
 */
package com.evtalor.threebears.fragment.module.other;

import android.graphics.Point;

public class GuideItem {

	public GuideItem(Point point, int imageRes) {
		this.point = point;
		this.imageRes = imageRes;
	}
	
	public Point point;
	public int imageRes;
}
