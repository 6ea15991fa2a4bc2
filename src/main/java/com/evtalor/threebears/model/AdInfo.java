package com.evtalor.threebears.model;

import java.util.List;

public class AdInfo {

	public String landing_url;
	public List<String> impr;
	public List<String> click;
	public List<VideoStream> imgs;
	public String title;
	public List<String> inst_installsucc;
	public List<String> inst_downsucc;
	public String adtype;


	/**
	 * Returns an empty string when imgs is null or empty; otherwise the url of the tallest image
	 * in imgs (the first of equal heights).
	 */
	public String getBestImageUrl() {
		int maxHeight = -1;
		String resultUrl = "";
		if (imgs != null) {
			for (VideoStream vStream : imgs) {
				if (maxHeight < 0) {
					maxHeight = vStream.h;
					resultUrl = vStream.url;
				} else {
					if (maxHeight - vStream.h < 0) {
						maxHeight = vStream.h;
						resultUrl = vStream.url;
					}
				}
			}
		}
		return resultUrl;
	}
}
