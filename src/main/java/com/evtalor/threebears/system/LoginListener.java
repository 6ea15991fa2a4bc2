/*
 * Request callback for collecting play lists: it saves each list's collect_status when created and
 * restores those values when the request fails.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收藏/取消收藏播单请求的回调
 * <p>
 * UserManager.collectAlbums switches collect_status of the play lists before it sends the
 * request; if the request fails, the values they had when the callback was created are put back.
 */
public class LoginListener extends BaseRequestCallback<Object> {

    /** 要切换收藏状态的播单 */
    public final List<PlaySingleEntity> entities;
    private final String[] oldStatus;

    public LoginListener(PlaySingleEntity... entities) {
        // Copies the given play lists into a new list; null varargs give an empty one and
        // therefore nothing to restore.
        this.entities = entities != null ? new ArrayList<>(Arrays.asList(entities)) : new ArrayList<PlaySingleEntity>();
        oldStatus = new String[this.entities.size()];
        for (int i = 0; i < oldStatus.length; i++) {
            oldStatus[i] = this.entities.get(i).collect_status;
        }
    }

    @Override
    public void onError(ResponseError error) {
        super.onError(error);
        for (int i = 0; i < oldStatus.length; i++) {
            // Restores by position, covering exactly the lists present at construction.
            entities.get(i).collect_status = oldStatus[i];
        }
    }
}
