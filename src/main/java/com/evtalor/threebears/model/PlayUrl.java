/*
 * Holds one playable stream address with its source, parse settings and request headers; every
 * field is a String except the headers map.
 */
package com.evtalor.threebears.model;

import java.util.Map;

public class PlayUrl {

	public String url;
	public String url_pc;
	public String stream_type;
	public String source;
	public String type;
	public String page_link;
	public String parse_type;
	public String code;
	public String size;
	public String refresh;
	public String is_download;
	public Map<String, String> headers;

	/**
	 * Prints only url, url_pc, stream_type, source, page_link, code and size, so type, parse_type,
	 * refresh, is_download and headers never appear in the text.
	 */
	@Override
	public String toString() {
		return "PlayUrl{" +
				"url='" + url + '\'' +
				", url_pc='" + url_pc + '\'' +
				", stream_type='" + stream_type + '\'' +
				", source='" + source + '\'' +
				", page_link='" + page_link + '\'' +
				", code='" + code + '\'' +
				", size='" + size + '\'' +
				'}';
	}
}
