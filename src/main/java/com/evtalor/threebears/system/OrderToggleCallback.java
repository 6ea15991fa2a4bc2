/*
 * Carries out a batch subscribe/unsubscribe request. On success, each item in the array is
 * switched through the subclass's toggle, and the returned status picks onSubscribed or
 * onUnsubscribed for that item. The ResultCallback is told the outcome only after the whole loop
 * has run. On error no item is touched and the callback gets false.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.threebears.frame.BaseRequestCallback;

/**
 * 订阅/取消订阅请求的回调
 * <p>
 * The request asks for every item's subscription to be switched. When the server agrees, each
 * item's status is switched with toggle, and onSubscribed or onUnsubscribed follows according to
 * the new status ("1" is subscribed). The result is then passed to the ResultCallback.
 */
public abstract class OrderToggleCallback<T> extends BaseRequestCallback<String> {

    /**
     * May be null, in which case no item is switched and only the ResultCallback is told.
     */
    private final T[] items;
    private final ResultCallback callback;

    public OrderToggleCallback(T[] items, ResultCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    /**
     * 切换状态
     *
     * @return 切换后的状态
     */
    public abstract String toggle(T item);

    public abstract void onSubscribed(T item);

    public abstract void onUnsubscribed(T item);

    @Override
    public void onSuccess(String data, ResponseError error) {
        super.onSuccess(data, error);
        if (items != null) {
            for (T item : items) {
                // Only the exact text "1" counts as subscribed; null or any other value, e.g. "0",
                // leads to onUnsubscribed.
                if ("1".equals(toggle(item))) {
                    onSubscribed(item);
                } else {
                    onUnsubscribed(item);
                }
            }
        }
        if (callback != null) {
            // Reports true even when the server attached an error object; that object's message,
            // if any, becomes the result text.
            callback.onResult(true, error != null ? error.message : null);
        }
    }

    /**
     * Also called alone by UserManager when the user is not logged in.
     */
    @Override
    public void onError(ResponseError error) {
        super.onError(error);
        if (callback != null) {
            callback.onResult(false, error != null ? error.message : null);
        }
    }
}
