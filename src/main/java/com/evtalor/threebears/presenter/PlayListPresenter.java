package com.evtalor.threebears.presenter;

import android.content.Context;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.biz.UserPlayListBiz;
import com.evtalor.threebears.contract.PlayListView;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.system.LoginListener;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

/**
 * 播单页: 加载播单信息和视频, 收藏
 * The loaded play list is kept here; the favourite and video counts shown on the page are
 * changed through changeFavCount and decreaseVideoCount.
 */
public class PlayListPresenter {

    private final PlayListView view;
    private final UserPlayListBiz biz = new UserPlayListBiz();
    private PlaySingleEntity playList;
    private String videoCount;
    /** 去编辑之后, 下一次加载播单信息不读缓存 */
    private boolean editing;

    public PlayListPresenter(PlayListView view) {
        this.view = view;
    }

    /**
     * 加载播单信息
     */
    public void loadPlayListInfo(Context context, String playId) {
        BaseRequestCallback<PlaySingleEntity> callback = new BaseRequestCallback<PlaySingleEntity>() {
            @Override
            public void onSuccess(PlaySingleEntity data, ResponseError error) {
                super.onSuccess(data, error);
                playList = data;
                if (data == null) {
                    view.onDetailLoaded(false, null, false);
                    return;
                }
                videoCount = String.valueOf(data.getVideo_num());
                view.onDetailLoaded(true, data, biz.isMySelf(data.getUid()));
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                view.onDetailLoaded(false, null, false);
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
                view.onVideosLoaded(data);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                view.showError(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.onLoadEnd();
            }
        });
    }

    /**
     * 收藏或取消收藏播单
     */
    public void toggleFavorite(Context context) {
        if (playList == null) {
            return;
        }
        view.openLogin();
        biz.checkLogin(context, new LoginListener(playList) {
            @Override
            public void onSuccess(Object data, ResponseError error) {
                super.onSuccess(data, error);
                view.updateFavState("1".equals(playList.collect_status));
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                view.showError(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.dismissLoading();
            }
        });
    }

    /**
     * 收藏数加上或减去 count
     *
     * @return 新的收藏数
     */
    public CharSequence changeFavCount(boolean add, long count) {
        if (playList == null) {
            return "";
        }
        playList.collect_num = add ? AppUtils.addNumber(playList.collect_num, count)
                : AppUtils.subtractNumber(playList.collect_num, count);
        return playList.collect_num;
    }

    /**
     * 删除一个视频后的视频数
     */
    public CharSequence decreaseVideoCount() {
        videoCount = AppUtils.subtractNumber(videoCount, 1L);
        return videoCount;
    }

    /**
     * 去编辑播单前调用: 回来后重新加载的播单信息直接取自服务端
     */
    public void beforeEdit() {
        editing = true;
    }
}
