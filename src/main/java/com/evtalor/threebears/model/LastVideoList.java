/*
 * Wraps the last_videos list of VideoInfo entries.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class LastVideoList {
	public List<VideoInfo> last_videos;
}
