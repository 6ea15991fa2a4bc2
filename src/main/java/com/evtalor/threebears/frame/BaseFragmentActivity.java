/*
 * Activity base that reports each pause and resume to the statistics service right after the
 * framework lifecycle call, so every subclass screen is counted without extra code.
 */
package com.evtalor.threebears.frame;

import com.evtalor.framework.frame.FrameworkFragmentActivity;
import com.evtalor.threebears.system.StatisticsService;

/**
 * 自定义的FragmentActivityXX,定制项目基础行为
 */
public class BaseFragmentActivity extends FrameworkFragmentActivity
{
    @Override
    protected void onPause()
    {
        super.onPause();
        //统计系统pause
        getSystem(StatisticsService.class).onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //统计系统resume
        getSystem(StatisticsService.class).onResume();
    }
}
