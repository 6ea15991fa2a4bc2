/*
 * Coordinator behavior for a toolbar that fades its background in as nested content scrolls. It
 * accepts every nested scroll and sums the consumed vertical distance. It maps that total onto
 * background alpha from 0 to 255 across a range equal to a 144 dp header height less the toolbar's
 * height.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.evtalor.framework.util.ToastUtils;

public class RedBagBehavior extends CoordinatorLayout.Behavior<Toolbar> {
    /**
     * Running sum of dyConsumed for the life of this behavior. Upward scrolls subtract from it.
     */
    private int totalDy = 0;
    private int scrollMin = 0;
    private int scrollRange = 0;
    private int headerHeight = 0;
    private Context context;

    public RedBagBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        headerHeight = ToastUtils.dp2px(144.0F);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar child, View directTargetChild, View target, int axes) {
        //                 返回true表示开始使用
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

//        最小进度距离的时候
        scrollMin = 0;
//        最大偏移距离的时候
        scrollRange = headerHeight - child.getHeight();

        totalDy += dyConsumed;

        // At or below zero the background is fully transparent; at or past the range it is fully
        // opaque.
        if (totalDy <= scrollMin) {
            child.getBackground().setAlpha(0);

        } else if (totalDy > scrollMin && totalDy < scrollRange) {
//            算出偏移的百分比
            int juli = totalDy - scrollMin;

            //计算实际的范围
            float percent = (float) juli / scrollRange;

            int alpha = Math.round(percent * 255);

            child.getBackground().setAlpha(alpha);

        } else if (totalDy >= scrollRange) {
            child.getBackground().setAlpha(255);
        }
    }
}
