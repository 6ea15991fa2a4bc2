/*
 * Request callback that snapshots each circle's join_status at construction and writes those
 * values back when the request fails, undoing a change made before sending.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Circle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 加入/退出圈子请求的回调
 * <p>
 * UserManager.followCircles switches join_status of the circles before it sends the request;
 * if the request fails, the values the circles had when the callback was created are put back.
 */
public class CircleFollowCallback extends BaseRequestCallback<Object> {

    /** 要切换的圈子 */
    public final List<Circle> circles;
    private final String[] oldStatus;

    public CircleFollowCallback(Circle... circles) {
        // A null varargs array gives an empty list, so onError has nothing to restore; the list is
        // a copy, so later changes to the caller's array do not affect it.
        this.circles = circles != null ? new ArrayList<>(Arrays.asList(circles)) : new ArrayList<Circle>();
        oldStatus = new String[this.circles.size()];
        for (int i = 0; i < oldStatus.length; i++) {
            oldStatus[i] = this.circles.get(i).join_status;
        }
    }

    @Override
    public void onError(ResponseError error) {
        super.onError(error);
        for (int i = 0; i < oldStatus.length; i++) {
            // Index i of oldStatus matches index i of circles because both were filled in the same
            // order.
            circles.get(i).join_status = oldStatus[i];
        }
    }
}
