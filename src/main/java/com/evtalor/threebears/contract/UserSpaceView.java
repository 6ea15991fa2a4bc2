/*
 * Callbacks a presenter uses to drive a user's space screen: the user and whether it is the
 * viewer, follow state, a login redirect, a dialog and messages.
 */
package com.evtalor.threebears.contract;

import com.evtalor.threebears.model.User;

/**
 * 用户空间页, 由 UserSpacePresenter 驱动
 */
public interface UserSpaceView {

    /**
     * 用户信息加载完成
     *
     * @param isMySelf 是否为当前登录用户自己的空间
     */
    void updateUser(User user, boolean isMySelf);

    /**
     * 关注状态变化
     *
     * @param isRefresh true 只按数据显示; false 刚切换过, 粉丝数随之加减 1
     */
    void updateFocusState(boolean isRefresh);

    /**
     * 需要登录: 打开登录页
     */
    void jumpActivity();

    void showViewDialog();

    void dimissViewDialog();

    void showMessage(String message);
}
