package com.evtalor.threebears.contract;

import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.Video;

import java.util.List;

/**
 * 播单页, 由 PlayListPresenter 驱动
 */
public interface PlayListView {

    /**
     * 播单信息加载完成
     *
     * @param success 是否成功, 失败时 play 为 null
     * @param isOwner 当前用户是否为播单的创建者
     */
    void onDetailLoaded(boolean success, PlaySingleEntity play, boolean isOwner);

    /**
     * 一页视频加载完成
     */
    void onVideosLoaded(List<Video> videos);

    /**
     * 视频加载结束(成功或失败)
     */
    void onLoadEnd();

    /**
     * 视频已从播单删除
     */
    void onVideoDeleted();

    /**
     * 收藏状态变化
     */
    void updateFavState(boolean isFan);

    /**
     * 请求开始, 显示加载框
     */
    void openLogin();

    void dismissLoading();

    void showError(String message);
}
