package com.evtalor.threebears.fragment.module.search;

import com.evtalor.threebears.frame.BaseFragment;

/**
 * 搜索子Fragment
 */
public abstract class SearchBaseFragment extends BaseFragment{
    /**
     * 加载搜索结果
     *
     * @param resetPaging 是否重置分页参数，用于下拉刷新结果
     * @param modifyParams 是否用默认参数替换已设置的筛选请求参数，用于切换到该Fragment刷新结果
     */
    public abstract void loadSearchResults(boolean resetPaging, boolean modifyParams);

    /**
     * 设置筛选栏是否可见
     *
     * @param visible true为可见，false为不可见(GONE)
     */
    public abstract void setParentVisible(boolean visible);

    /**
     * 设置滚动状态，用于判断切换到该Fragment时是否刷新数据
     *
     * @param scrollState 滚动状态
     */
    public abstract void setScrollState(int scrollState);
}
