/*
 * Turns the reply of the new-message request into a yes or no and passes it to ServiceMessage's
 * state listeners; a failed request is only logged and the listeners are not called.
 */
package com.evtalor.threebears.service;

import com.evtalor.framework.system.ApiResponse;
import com.evtalor.framework.system.ResponseListener;
import com.evtalor.play.Logger2;
import com.google.gson.JsonElement;

/**
 * User/newMessage 的回调: data.status 为 "1" 时有新消息, 告诉 ServiceMessage 的监听者
 */
public class NewMessageCallback implements ResponseListener {

    private final ServiceMessage service;

    public NewMessageCallback(ServiceMessage service) {
        this.service = service;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        boolean hasNew = false;
        if (response != null && response.json != null) {
            JsonElement status = response.json.get("status");
            // isJsonNull is checked first because getAsString on a JSON null throws; any value
            // other than "1" means no new message.
            hasNew = status != null && !status.isJsonNull() && "1".equals(status.getAsString());
        }
        service.notifyStateListeners(hasNew);
    }

    @Override
    public void onError(Exception e) {
        Logger2.d("NewMessageCallback", "onError: " + e);
    }
}
