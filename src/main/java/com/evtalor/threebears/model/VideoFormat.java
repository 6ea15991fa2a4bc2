/*
 * Represents one playback quality option, pairing a stream type with a localized title from the
 * app's string resources, a size and a selected flag. The one-argument constructor fills title
 * through getDisplayTitle, while the empty constructor leaves every field at its default.
 */
package com.evtalor.threebears.model;

import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.threebears.R;

import java.io.Serializable;

/**
 * category: 清晰度
 */
public class VideoFormat implements Serializable{
	public String title;
	public String stream_type;
	public int size;
	public boolean isSelected;

	public VideoFormat() {
	}

	public VideoFormat(String stream_type) {
		this.stream_type = stream_type;
		// title is worked out once here; changing stream_type later does not update it.
		this.title = getDisplayTitle(stream_type);
	}

	/**
	 * Maps a stream type to its localized display title; empty or unknown types fall back to the highest quality title.
	 */
	public static String getDisplayTitle(String stream_type) {
		String formatTitle;
		// Framework.appContext must already be set, since every branch reads a string through it;
		// a null or empty type gives the Super_clear title.
		if (TextUtils.isEmpty(stream_type)) {
			formatTitle = Framework.appContext.getString(R.string.Super_clear);
		} else {
			switch (stream_type) {
			case "low":
				formatTitle = Framework.appContext.getString(R.string.smooth);
				break;
			case "normal":
				formatTitle = Framework.appContext.getString(R.string.Standard_definition);
				break;
			case "high":
				formatTitle = Framework.appContext.getString(R.string.high_definition);
				break;
			case "hd2":
				formatTitle = Framework.appContext.getString(R.string.Super_clear);
				break;
			// Any other value, for example "4k", also maps to Super_clear, the same as hd2.
			default:
				formatTitle = Framework.appContext.getString(R.string.Super_clear);
				break;
			}
		}
		return formatTitle;
	}

	@Override
	public String toString() {
		return "VideoFormat [title=" + title + ", stream_type=" + stream_type + ", size=" + size + ", isSelected="
				+ isSelected + "]";
	}

}
