/*
 * Backs the user space page: loadUser fetches a user's zone data and hands it to UserSpaceView
 * with an ownership flag, and changeFocus follows or unfollows through UserSpaceBiz once login is
 * confirmed. Two further methods only send statistics events. The Context given at construction is
 * used for every request.
 */
package com.evtalor.threebears.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.biz.BaseBiz;
import com.evtalor.threebears.biz.UserSpaceBiz;
import com.evtalor.threebears.contract.UserSpaceView;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;

/**
 * 用户空间: 加载用户, 关注和取消关注, 统计
 */
public class UserSpacePresenter {

    private final UserSpaceView view;
    private final Context context;
    private final UserSpaceBiz biz = new UserSpaceBiz();

    public UserSpacePresenter(UserSpaceView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * 统计进入用户空间的来源
     */
    public void handleSkipType(String skipType, String userId) {
        // With no source, nothing is recorded.
        if (!TextUtils.isEmpty(skipType)) {
            ServiceLocator.getInstance().getService(StatisticsService.class).recordEvent("user_zone", userId, skipType);
        }
    }

    /**
     * 加载用户信息
     */
    public void loadUser(final String userId) {
        // No onFinish is used here, so each callback closes the dialog itself; a new outcome path
        // must do the same.
        view.showViewDialog();
        biz.loadUserZone(userId, context, new BaseBiz.DataCallback<User>() {
            @Override
            public void onSuccess(User data, ResponseError error) {
                view.dimissViewDialog();
                // isMySelf gets the requested id, not an id from the reply, to decide whether this
                // is the user's own space.
                view.updateUser(data, biz.isMySelf(userId));
            }

            @Override
            public void onError(ResponseError error) {
                view.dimissViewDialog();
                view.showMessage(error.message);
            }
        });
    }

    /**
     * 统计打开关注(1)或粉丝(2)列表
     */
    public void loadRelationList(int type, String userId) {
        // Only records a statistics event with the list type as text, for example type 2 sent as
        // "2"; no list is loaded here.
        ServiceLocator.getInstance().getService(StatisticsService.class).trackEvent("user_zone_click", userId, String.valueOf(type));
    }

    /**
     * 关注或取消关注, 未登录时打开登录页
     */
    public void changeFocus(final User user) {
        if (user == null) {
            return;
        }
        // Without a login the view opens the login page, and no request or dialog is shown.
        if (!ServiceLocator.getInstance().getService(UserManager.class).isLoggedIn()) {
            view.jumpActivity();
            return;
        }
        view.showViewDialog();
        biz.followUsers(context, new UserSpaceBiz.UserActionCallback() {
            @Override
            public void onSuccess(ResponseError error) {
                view.dimissViewDialog();
                view.updateFocusState(false);
                view.showMessage(error.message);
                // Runs after the view has been updated, with the user's id and current
                // follow_status.
                biz.followUser(user.getUserId(), user.follow_status);
            }

            @Override
            public void onFailure(ResponseError error) {
                view.dimissViewDialog();
                view.showMessage(error.message);
            }
        }, user);
    }
}
