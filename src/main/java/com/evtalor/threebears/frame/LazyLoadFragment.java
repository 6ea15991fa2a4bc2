/*
 * Fragment base that calls loadData at most once per instance. The call happens on whichever comes
 * second of onViewCreated and setUserVisibleHint(true), so data loads only when the view exists
 * and the page is visible.
 */
package com.evtalor.threebears.frame;

import android.os.Bundle;
import android.view.View;

/**
 * 在Fragment中实现延迟加载的条件:
 * 1.视图已经初始化
 * 2.对用户可见
 * 3.加载数据只会进行一次
 *
 * @see BaseFragment#onViewCreated(android.view.View, Bundle) 视图初始化完成
 */
public abstract class LazyLoadFragment extends BaseFragment
{
    /**
     * 是否对用户可见
     */
    boolean isVisibleToUser;
    /**
     * 视图是否已经初始化
     */
    boolean viewCreated;
    /**
     * 是否已加载过数据
     */
    boolean dataLoaded;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        tryLoadData();
    }

    private void tryLoadData() {
        if (isVisibleToUser && viewCreated && !dataLoaded) {
            // The flag is set before loadData, so a hint that arrives during loading cannot start
            // it again; this class never resets it, even if the view is recreated.
            dataLoaded = true;
            loadData();
        }
    }

    protected abstract void loadData();
}
