/*
 * One playable source of a video with its stream sizes and a list of VideoFormat options;
 * selectFormat marks the matching options as selected and clears the rest.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

public class VideoUrlBranch implements Serializable{
	public String title;
	public String vi_id;
	public String code;
	public String video_id;
	public String source_id;
	public String page_link;
	public VideoStreamsizes stream_size;
	public List<VideoFormat> mVideoFormats;
	public boolean isSelected;

	/**
	 * Returns the first format whose isSelected is set, or null if none is; mVideoFormats must not
	 * be null.
	 */
	public VideoFormat getSelectedFormat() {
		for (VideoFormat videoFormat : mVideoFormats) {
			if (videoFormat.isSelected) {
				return videoFormat;
			}
		}
		return null;
	}

	public void setFormat(String format) {
		selectFormat(format);
	}

	/**
	 * An unmatched format is appended as a new selected VideoFormat, so asking for "hd2" on a list
	 * of low and normal clears both and adds a selected hd2 entry.
	 */
	public void selectFormat(String format) {
		boolean hasTheSelectedFormat = false;
		for (VideoFormat videoFormat : mVideoFormats) {
			// Each entry's stream_type must be non-null here, since equals is called on it.
			if (videoFormat.stream_type.equals(format)) {
				hasTheSelectedFormat = true;
				videoFormat.isSelected = true;
			} else {
				videoFormat.isSelected = false;
			}
		}

		if (!hasTheSelectedFormat) {
			VideoFormat videoFormat = new VideoFormat(format);
			videoFormat.isSelected = true;
			mVideoFormats.add(videoFormat);
		}
	}
}
