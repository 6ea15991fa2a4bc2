/*
 * Callbacks a presenter uses to drive the album detail screen: album info and ownership, pages of
 * videos, the end of loading, favourite status, removed videos, a dialog and short messages.
 */
package com.evtalor.threebears.contract;

import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.Video;

import java.util.List;

/**
 * 播单详情页, 由 AlbumPresenter 驱动
 */
public interface AlbumInfoView {

    /**
     * 播单信息加载完成
     *
     * @param isSuc   是否成功, 失败时 model 为 null
     * @param isOwner 当前用户是否为播单的创建者
     */
    void updatePlayListInfo(boolean isSuc, PlaySingleEntity model, boolean isOwner);

    /**
     * 一页视频加载完成
     */
    void updateListData(List<Video> list);

    /**
     * 视频加载结束(成功或失败)
     */
    void stopLoad();

    /**
     * 收藏状态变化
     */
    void updateFavStatus(boolean favStatus);

    /**
     * 视频已从播单删除
     */
    void updateVideos();

    void showViewDialog();

    void dimissViewDialog();

    void showMessage(String msg);
}
