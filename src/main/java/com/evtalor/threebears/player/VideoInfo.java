/*
 * Holds what the player needs for one video and tracks which stream branch is selected. fromVideo
 * copies fields from a Video and builds the branch list. For multi-stream videos it parses each
 * branch's stream_size into formats; for single-stream videos it makes one synthetic branch. It
 * then selects the first branch. getSelectedBranch and selectBranch read and move the isSelected
 * flag across the branches list, which is the only selection state kept.
 */
package com.evtalor.threebears.player;

import com.evtalor.threebears.model.LoopVideo;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.VideoUrlBranch;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 播控/播放视频信息
 * */
public class VideoInfo {


    /**视频id*/
    public String videoId;
    /**视频标题*/
    public String title;
    /**视频弹幕接口*/
    public String barrageUrl;
    /** 是否选择过码流 */
    public boolean isSelectedStream;
    /**封面*/
    public String coverImage;
    /**副标题*/
    public String subtitle;
    /** 是否单码流，true无码流选择，false有码流选择*/
    public boolean isSingleStream;
    /** 有默认的清晰度/带宽等信息*/
    public List<VideoUrlBranch> branches;
    /**页面播放地址*/
    public String pageLink;
    /** 循环视频 */
    public LoopVideo loopVideo;
    /** 广告前贴 */
    public List<RespAd> adPlays;
    /** 关联主播id */
    public String anchorId;
    /**
     * 防挂链，跳转后播放需要添加的httpHeader
     */
    public Map<String, String> extraHeaders;
    /**是否已经请求接口加载信息*/
    public boolean isLoaded;
    /** 解析方式*/
    public int parseOrder;
    public String extraInfo;
    /** 是否直播 */
    public boolean isLive;
    /** 是否隐藏弹幕、播放列表等互动按钮 */
    public boolean hideInteraction;
    /** 是否不记录播放历史 */
    public boolean historyDisabled;
    /** 是否禁止双指缩放切换全屏 */
    public boolean zoomDisabled;
    
    /**
     * 获取当前分支
     * */
    public VideoUrlBranch getSelectedBranch() {
        // Returns the first branch whose isSelected flag is set; null when the list is null,
        // empty, or has no selected branch.
        if (!AppUtils.isEmpty(branches)) {
            for (VideoUrlBranch branch : branches) {
                if (branch.isSelected) {
                    return branch;
                }
            }
        }
        return null;
    }
    
    /**
     * @param branchId 被选中的分支id
     * */
    public void selectBranch(String branchId) {
        if (!AppUtils.isEmpty(branches)) {
            // Only the first selected branch is cleared, so the list is expected to hold at most
            // one selected entry before the call.
            VideoUrlBranch branch = getSelectedBranch();
            // 取消上一个选中的
            if (branch != null) {
                branch.isSelected = false;
            }
            // Every branch whose vi_id equals branchId is marked, so duplicate ids all end up
            // selected; an id that matches nothing leaves no branch selected.
            for (VideoUrlBranch v : branches) {
                if (v.vi_id.equals(branchId)) {
                    v.isSelected = true;
                }
            }
        }
    }
    
    public static VideoInfo fromVideo(Video video, boolean isSingleStream) {
        VideoInfo videoInfo = new VideoInfo();
        
        videoInfo.videoId = video.id;
        videoInfo.title = video.title;
        videoInfo.coverImage = video.image;
        videoInfo.barrageUrl = video.barrage_url;
        videoInfo.isSelectedStream = false;
        videoInfo.isSingleStream = isSingleStream;
        videoInfo.pageLink = video.page_link;
        videoInfo.loopVideo = video.loop;
        videoInfo.adPlays = video.ad_play;
        videoInfo.anchorId = video.anchor_id;
        // The Video's own list object is reused, so the format parsing and the isSelected flags
        // below are written into the Video's branch objects as well.
        videoInfo.branches = video.source_list;
        videoInfo.isLoaded = false;
        videoInfo.parseOrder = video.parse_order;
        if (!isSingleStream && videoInfo.branches != null) {
            for (VideoUrlBranch branch : videoInfo.branches) {
                branch.mVideoFormats = AppUtils.parseVideoFormats(branch.stream_size);
            }
        }

        // 单码流：只生成一个默认分支
        if (isSingleStream) {
            // The Video's source_list is dropped here; the single branch takes id "0" and the
            // Video-level stream_size.
            videoInfo.branches = new ArrayList<>();
            VideoUrlBranch branch = new VideoUrlBranch();
            branch.vi_id = "0";
            branch.stream_size = video.stream_size;
            branch.mVideoFormats = AppUtils.parseVideoFormats(branch.stream_size);
            videoInfo.branches.add(branch);
        }

        // Selecting by the first branch's id means a multi-stream video starts on source_list's
        // first entry, and a single-stream one on branch "0".
        if (videoInfo.branches != null) {
            // 设置默认分支
            videoInfo.selectBranch(videoInfo.branches.get(0).vi_id);
        }

        return videoInfo;
    }
}
