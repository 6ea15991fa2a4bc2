/*
 * Business calls for an anchor screen: fetching anchor info over HttpService and following through
 * UserManager, with results passed to the two callback interfaces declared here. Each HTTP result
 * goes to BaseRequestCallback's own handling first and only then to the caller's callback.
 */
package com.evtalor.threebears.biz;

import android.content.Context;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

/**
 * 主播
 */
public class AnchorBiz extends BaseBiz {

    public void loadAnchorInfo(String anchorId, Context context, final AnchorInfoCallback anchorInfoCallback) {
        // The request type and action name select the anchor info call, and the id set on it is
        // the anchor to load.
        IdOnlyRequest2 request = new IdOnlyRequest2("Anchor", "info");
        request.setFlag(0);
        request.id = anchorId;
        getService(HttpService.class).sendRequest(context, request, new BaseRequestCallback<Anchor>() {
            @Override
            public void onSuccess(Anchor anchor, ResponseError error) {
                super.onSuccess(anchor, error);
                // anchorInfoCallback must not be null, since both outcomes call it.
                anchorInfoCallback.onSuccess(anchor);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                anchorInfoCallback.onError(error);
            }
        });
    }

    public boolean isFollowed() {
        // Answers from the current login state held by UserManager.
        return getService(UserManager.class).isLoggedIn();
    }

    public void follow(Anchor anchor, final FollowCallback followCallback) {
        getService(UserManager.class).toggleAnchorOrderInActivity(new ResultCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                // The boolean outcome picks the callback method, and the message is passed through
                // unchanged.
                if (success) {
                    followCallback.onFollowSuccess(msg);
                } else {
                    followCallback.onFollowFailure(msg);
                }
            }
        }, anchor);
    }

    public interface FollowCallback {

        void onFollowSuccess(String msg);

        void onFollowFailure(String msg);
    }

    public interface AnchorInfoCallback {

        void onSuccess(Anchor anchor);

        void onError(ResponseError responseError);
    }
}
