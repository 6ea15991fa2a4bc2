/*
 * Serializable holder for an album with its title, image, counts as Strings, an intro and its
 * Video list in anchor_album_videos.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.Video;

import java.io.Serializable;
import java.util.List;

public class Special implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String image;
	public String video_num;

	public String anchor_album_video_num;

	public List<Video> anchor_album_videos;

	public String intro;

}
