/*
 * Drives the play list page: loadAlbum fetches the list's info and keeps it in album, loadVideos
 * pages through its videos, and removeVideo and toggleFavorite send changes with a loading dialog
 * around them, each reporting back through AlbumInfoView. toggleFavorite and formatFavCount read
 * album, so they do nothing until a load has returned data. prepareEdit sets a one-shot flag that
 * makes the next loadAlbum skip the cache. The expected order is prepareEdit before opening the
 * editor, then loadAlbum on return.
 */
package com.evtalor.threebears.presenter;

import android.content.Context;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.biz.UserPlayListBiz;
import com.evtalor.threebears.contract.AlbumInfoView;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.system.LoginListener;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

/**
 * 播单详情: 加载播单信息和视频, 收藏, 删除视频
 * The loaded play list is kept here; the favourite and video counts shown on the page are
 * changed through formatFavCount and formatVideoCount.
 */
public class AlbumPresenter {

    private final AlbumInfoView view;
    private final UserPlayListBiz biz = new UserPlayListBiz();
    /**
     * Null before the first successful load, and again whenever the server answers with no data;
     * onError leaves the previous value in place.
     */
    private PlaySingleEntity album;
    /**
     * Kept as the server's text; formatVideoCount lowers it by one per call and stores the result,
     * so each call counts from the last one.
     */
    private String videoCount;
    /** 去编辑之后, 下一次加载播单信息不读缓存 */
    private boolean editing;

    public AlbumPresenter(AlbumInfoView view) {
        this.view = view;
    }

    /**
     * 加载播单信息
     */
    public void loadAlbum(Context context, String playId) {
        BaseRequestCallback<PlaySingleEntity> callback = new BaseRequestCallback<PlaySingleEntity>() {
            @Override
            public void onSuccess(PlaySingleEntity data, ResponseError error) {
                super.onSuccess(data, error);
                // Assigned before the null check, so an empty reply also clears the old album and
                // switches off the favourite and count methods.
                album = data;
                if (data == null) {
                    view.updatePlayListInfo(false, null, false);
                    return;
                }
                videoCount = data.getVideoCount();
                // The third argument tells the view whether the list belongs to the current user,
                // judged by the owner id in the reply.
                view.updatePlayListInfo(true, data, biz.isMySelf(data.getUserId()));
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                view.updatePlayListInfo(false, null, false);
            }
        };
        if (editing) {
            // The edited title and cover must come from the server, not from the cached reply.
            editing = false;
            IdOnlyRequest2 request = new IdOnlyRequest2("Mine", "albumInfo");
            request.id = playId;
            request.setForceRefresh(true);
            ServiceLocator.getInstance().getService(HttpService.class).sendRequest(context, request, callback);
        } else {
            biz.loadAlbumInfo(context, playId, callback);
        }
    }

    /**
     * 加载一页视频
     */
    public void loadVideos(Context context, int page, String playId) {
        biz.loadAlbumVideos(context, playId, page, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> data, ResponseError error) {
                super.onSuccess(data, error);
                view.updateListData(data);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                view.showMessage(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and after error, so the list's loading indicator
                // stops either way.
                view.stopLoad();
            }
        });
    }

    /**
     * 从播单删除视频
     */
    public void removeVideo(Context context, String videoId, String playId) {
        // The dialog is closed in onFinish, which covers both outcomes, so neither onSuccess nor
        // onError closes it.
        view.showViewDialog();
        biz.requestPlayList(context, playId, videoId, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String data, ResponseError error) {
                super.onSuccess(data, error);
                // The view reloads its videos; the video count is not changed here but only
                // through formatVideoCount.
                view.updateVideos();
                view.showMessage(error.message);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                view.showMessage(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.dimissViewDialog();
            }
        });
    }

    /**
     * 收藏或取消收藏播单
     */
    public void toggleFavorite(Context context) {
        // Without a loaded album there is nothing to toggle, so no dialog is shown and no request
        // is sent.
        if (album == null) {
            return;
        }
        view.showViewDialog();
        biz.checkLogin(context, new LoginListener(album) {
            @Override
            public void onSuccess(Object data, ResponseError error) {
                super.onSuccess(data, error);
                // collect_status is read after the request succeeds, so the view gets the album's
                // status as it stands then: true when it is "1".
                view.updateFavStatus("1".equals(album.collect_status));
                view.showMessage(error.message);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                view.showMessage(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.dimissViewDialog();
            }
        });
    }

    /**
     * 收藏数加上或减去 count
     *
     * @return 新的收藏数
     */
    public CharSequence formatFavCount(boolean add, long count) {
        if (album == null) {
            return "";
        }
        // The result is written back into album, so it persists for later calls and for anything
        // else reading album.collect_num; add picks AppUtils.addNumber, otherwise
        // AppUtils.subtractNumber is used.
        album.collect_num = add ? AppUtils.addNumber(album.collect_num, count)
                : AppUtils.subtractNumber(album.collect_num, count);
        return album.collect_num;
    }

    /**
     * 删除一个视频后的视频数
     */
    public CharSequence formatVideoCount() {
        videoCount = AppUtils.subtractNumber(videoCount, 1L);
        return videoCount;
    }

    /**
     * 去编辑播单前调用: 回来后重新加载的播单信息直接取自服务端
     */
    public void prepareEdit() {
        // Only sets the flag; nothing is sent until the next loadAlbum.
        editing = true;
    }
}
