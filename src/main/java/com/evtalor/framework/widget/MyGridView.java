/*
 * GridView that measures its full content height so that every row is laid out at once; only the
 * height measurement is changed, and width follows the parent's spec.
 */
package com.evtalor.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不可滚动、按内容展开高度的GridView
 */
public class MyGridView extends GridView {

    public MyGridView(Context context){
        super(context);
    }
    public MyGridView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // An AT_MOST spec with a huge size lets GridView report its whole content height; shifting
        // by 2 keeps the size within the bits MeasureSpec leaves beside the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST));
    }


}
