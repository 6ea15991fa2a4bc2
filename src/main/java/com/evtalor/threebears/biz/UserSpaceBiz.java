/*
 * Business calls for a user space screen. It loads a user's zone over HttpService, follows users
 * through UserManager, checks whether an id is the logged-in user and records a follow statistics
 * event. Callbacks run the base class handling before notifying the caller.
 */
package com.evtalor.threebears.biz;

import android.content.Context;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.system.FollowCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;

/**
 * 用户空间
 */
public class UserSpaceBiz extends BaseBiz {

    private String TAG = "UserSpaceBiz";

    public void loadUserZone(String id, Context context, final DataCallback<User> dataCallback) {
        IdOnlyRequest2 request = new IdOnlyRequest2("Mine", "userZone");
        request.id = id;
        request.setFlag(0);
        getService(HttpService.class).sendRequest(context, request, new BaseRequestCallback<User>() {
            @Override
            public void onSuccess(User user, ResponseError error) {
                super.onSuccess(user, error);
                // The error object is passed on along with a successful user as well.
                dataCallback.onSuccess(user, error);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                dataCallback.onError(error);
            }
        });
    }

    public void followUsers(Context context, final UserActionCallback callback,
                            User... users) {
        // The users go both to the FollowCallback constructor, with false, and to followUsers
        // itself.
        getService(UserManager.class).followUsers(context, new FollowCallback(false, users) {
            @Override
            public void onSuccess(Object statusChanged, ResponseError error) {
                super.onSuccess(statusChanged, error);
                super.onSuccess(statusChanged, error);
                // Only the error reaches the caller, not the changed status.
                callback.onSuccess(error);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                super.onError(error);
                callback.onFailure(error);
            }
        }, users);
    }

    public boolean isMySelf(String uid) {
        String userId;
        boolean is;
        try {
            // A missing current user or a null uid throws here; the catch logs it and returns
            // false.
            userId = getService(UserManager.class).user.getId();
            is = uid.equals(userId);
        } catch (Exception e) {
            is = false;
            Logger2.warn(TAG, "isMySelf_e=" + e);
        }
        return is;
    }

    public interface UserActionCallback {

        void onSuccess(ResponseError error);

        void onFailure(ResponseError error);
    }

    public void followUser(String uid, String type) {
        // Only records a user_follow statistics event with the uid, a fixed "2" and the type; no
        // follow request is sent.
        getService(StatisticsService.class).track("user_follow", uid, "2", type);
    }
}
