/*
 * Base for business classes: it lets each one look up framework components in the shared
 * ServiceLocator and declares a generic callback that returns data or an error.
 */
package com.evtalor.threebears.biz;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;

public class BaseBiz {

    protected <T extends FrameworkComponent> T getService(Class<T> serviceClass) {
        return ServiceLocator.getInstance().getService(serviceClass);
    }

    public interface DataCallback<T> {
        /**
         * Success also carries a ResponseError alongside the data.
         */
        void onSuccess(T data, ResponseError error);

        void onError(ResponseError error);
    }
}
