/*
 * Request callback for follow or block changes: the block flag picks which User field, is_block or
 * follow_status, is saved at construction and written back in onError.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;

/**
 * 关注/拉黑请求的回调
 * <p>
 * UserManager switches follow_status (or is_block) of the users before it sends the request.
 * The callback keeps the values the users had when it was created and puts them back if the
 * request fails, so the pages show the state the server has. Restoring is safe to repeat.
 */
public class FollowCallback extends BaseRequestCallback<Object> {

    private final boolean block;
    private final User[] users;
    private final String[] oldStatus;

    /**
     * @param block true 拉黑(is_block), false 关注(follow_status)
     * @param users 要切换状态的用户, 在发送请求前创建
     */
    public FollowCallback(boolean block, User... users) {
        this.block = block;
        // The varargs array is kept as given, not copied; a null one becomes empty, leaving
        // nothing to restore.
        this.users = users != null ? users : new User[0];
        oldStatus = new String[this.users.length];
        for (int i = 0; i < this.users.length; i++) {
            // A null entry leaves a null slot in oldStatus and is skipped again in onError, so the
            // indexes stay aligned.
            if (this.users[i] != null) {
                oldStatus[i] = block ? this.users[i].is_block : this.users[i].follow_status;
            }
        }
    }

    @Override
    public void onError(ResponseError error) {
        super.onError(error);
        for (int i = 0; i < users.length; i++) {
            if (users[i] == null) {
                continue;
            }
            if (block) {
                users[i].is_block = oldStatus[i];
            } else {
                users[i].follow_status = oldStatus[i];
            }
        }
    }
}
