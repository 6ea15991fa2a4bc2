/*
 * Supplies the HLS (m3u8) hooks for AbstractVideoDownloader. Text counts as a playlist only when
 * #EXTM3U, #EXTINF and #EXT-X-TARGETDURATION: all appear. Piece lines are those without "#EXT",
 * anything after a '#' is cut off, and relative names are joined to the playlist URL's directory.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.text.TextUtils;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: m3u8   hls的视频处理。
 */

public class HlsSegmentDownloader extends AbstractVideoDownloader {

    public HlsSegmentDownloader(VideoCache cache, DownloadListener2 listener) {
        super(cache, listener);
    }

    @Override
    boolean isPlaylist(String text) {
        return !TextUtils.isEmpty(text)
                && text.contains("#EXTM3U") && text.contains("#EXTINF") && text.contains("#EXT-X-TARGETDURATION:");
    }

    @Override
    String[] splitPlaylist(String playlist) {
        // CRLF or bare LF breaks lines. If no line is left without "#EXT",
        // the list stays empty and the comma split is used.
        String[] segArray = playlist.split("\r?\n");
        List<String> segList = new ArrayList<>();
        for (String line : segArray) {
            if (!line.contains("#EXT")) segList.add(line);
        }
        // Splitting on commas is the fallback when every line carries an #EXT tag.
        return AppUtils.isEmpty(segList)
                ? playlist.split(",") : segList.toArray(new String[segList.size()]);
    }

    @Override
    String resolveUrl(String segment) {
        return toAbsoluteUrl(segment);
    }

    @Override
    String stripComment(String line) {
        // Cuts at the first '#', e.g. "seg.ts#t=1" becomes "seg.ts", and removes stray CR or LF.
        if (line != null && line.contains("#")) {
            return line.substring(0, line.indexOf("#")).replace("\r", "").replace("\n", "");
        } else
            return line;
    }

    /**
     * Applies only when cache.type is "m3u8". E.g. a playlist URL ending in /v/index.m3u8 and the
     * piece s0.ts give the same URL ending in /v/s0.ts. Without a currentUrl, the piece is
     * returned as is.
     */
    private String toAbsoluteUrl(String segment) {
        if (!TextUtils.isEmpty(segment) && "m3u8".equals(cache.type)
                && !AppUtils.isAbsoluteUrl(segment)) {
            //分块地址不是绝对路径时，拼接上播放列表地址所在的目录
            if (!TextUtils.isEmpty(currentUrl)) {
                String realSeg = currentUrl.substring(0, currentUrl.lastIndexOf("/") + 1) +segment;
                Logger2.info("TaskDownloadSegmentVideo", "downloadSeg: partInfo=" + segment +
                        " 拼接后url=" + realSeg);
                segment = realSeg;
            }
        }
        return segment;
    }
}
