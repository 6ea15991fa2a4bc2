/*
 * Handles ffconcat playlists for AbstractVideoDownloader. A URL counts as a playlist when it
 * contains both ffconcat and file, and the body is split into segment paths taken from its file
 * lines. URLs and content otherwise pass through unchanged.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.text.TextUtils;

import com.evtalor.framework.util.DebugLog;
import com.evtalor.threebears.downloadvideos.VideoCache;

import java.util.ArrayList;
import java.util.List;

public class FfconcatParser extends AbstractVideoDownloader {

    public FfconcatParser(VideoCache videoCache, DownloadListener2 callback) {
        super(videoCache, callback);
    }

    @Override
    String resolveUrl(String url) {
        return url;
    }

    @Override
    boolean isPlaylist(String downloadUrl) {
        return !TextUtils.isEmpty(downloadUrl) && downloadUrl.contains("ffconcat") && downloadUrl.contains("file");
    }

    @Override
    String[] splitPlaylist(String content) {
        // Removing carriage returns first lets CRLF and LF text split the same way.
        content = content.replace("\r", "");
        String[] lines = content.split("\n");
        List<String> tsArrayList = new ArrayList<>();
        for (String line : lines) {
            if (line.contains("file")) {
                // Drops the first four characters and trims, so "file seg1.ts" becomes "seg1.ts",
                // and a line that is exactly "file" yields an empty entry.
                String realLine = line.substring(4, line.length()).trim();
                tsArrayList.add(realLine);
                DebugLog.log(tag, "getSegVideoArray: %s %s", line, realLine);
            }
        }
        return tsArrayList.toArray(new String[tsArrayList.size()]);
    }

    @Override
    String stripComment(String m3u8Content) {
        return m3u8Content;
    }
}
