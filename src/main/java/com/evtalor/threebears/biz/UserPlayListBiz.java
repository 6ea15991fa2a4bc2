/*
 * Business calls for a user's album screen. It loads album info and one page of album videos
 * through HttpService, checks whether an id is the logged-in user, and hands the collect and
 * add-video actions to UserManager. Results go straight to the caller's BaseRequestCallback.
 */
package com.evtalor.threebears.biz;

import android.content.Context;

import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.system.LoginListener;
import com.evtalor.threebears.system.UserManager;

import java.util.List;

public class UserPlayListBiz extends BaseBiz {
    private String TAG = "ActivityUserPlayListBiz";
    private String pageSize = "20";

    public void loadAlbumInfo(Context context, String albumId, BaseRequestCallback<PlaySingleEntity> requestCallback){
        IdOnlyRequest2 request = new IdOnlyRequest2("Mine", "albumInfo");
        request.id = albumId;
        getService(HttpService.class).sendRequest(context, request, requestCallback);
    }

    public boolean isMySelf(String uid) {
        String userId;
        boolean is;
        // Any exception, such as no current user or a null uid, is logged and treated as not the
        // same user.
        try {
            userId = getService(UserManager.class).user.getId();
            is = uid.equals(userId);
        } catch (Exception e) {
            is = false;
            Logger2.warn(TAG, "isMySelf_e=" + e);
        }
        return is;
    }

    public void loadAlbumVideos(Context context, String albumId, int page, BaseRequestCallback<List<Video>> requestCallback){
        IdPagingRequest idPagingRequest = new IdPagingRequest("Mine", "albumVideo");
        idPagingRequest.id = albumId;
        // The request carries the page and the page size as strings, and every page asks for
        // pageSize items, 20 here.
        idPagingRequest.page = page + "";
        idPagingRequest.pagesize = pageSize;
        getService(HttpService.class).sendRequest(context, idPagingRequest, requestCallback);
    }

    public void checkLogin(Context context, LoginListener loginListener) {
        // Delegates to UserManager.collectAlbum, which receives the listener.
        getService(UserManager.class).collectAlbum(context, loginListener);
    }

    public void requestPlayList(Context context, String albumId, String videoId, BaseRequestCallback requestCallback) {
        // Passes the album id, a fixed "0" and the video id to UserManager.addAlbumVideos.
        getService(UserManager.class).addAlbumVideos(context, requestCallback, albumId, "0", videoId);
    }
}
