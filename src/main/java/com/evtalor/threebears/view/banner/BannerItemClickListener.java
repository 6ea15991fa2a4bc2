/*
 * Click handler for one banner page: on each click it first reports the view and stored position
 * to an optional banner listener, then always asks the LoginNavigator service to navigate from the
 * clicked view's context to the stored link item.
 */
package com.evtalor.threebears.view.banner;

import android.view.View;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.model.LinkItem;
import com.evtalor.threebears.system.LoginNavigator;

public class BannerItemClickListener implements View.OnClickListener {
    private String TAG = "BannerClick";

    LinkItem item;
    int position;
    BannerLayout.OnBannerItemClickListener listener;

    /**
     * Leaves listener null and position 0, so a click only navigates.
     */
    public BannerItemClickListener(LinkItem item) {
        this.item = item;
    }

    public BannerItemClickListener(LinkItem item, int position, BannerLayout.OnBannerItemClickListener listener) {
        this.item = item;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, position);
        }

        ServiceLocator.getInstance().getSystem(LoginNavigator.class).navigate(v.getContext(), item);
    }
}
