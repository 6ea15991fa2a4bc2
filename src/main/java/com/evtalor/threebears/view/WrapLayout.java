/*
 * Places children left to right and wraps to a new row when a child would reach the layout's
 * width. onMeasure measures each child at its natural size, computes its bounds and stores them in
 * childBounds keyed by the view. onLayout only applies those stored bounds, so it depends on
 * onMeasure having run for the same children. The measured height is the bottom of the last row
 * plus the bottom padding.
 */
package com.evtalor.threebears.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class WrapLayout extends LinearLayout {
    /**
     * Filled by onMeasure and read by onLayout; a child with no entry is skipped during layout.
     */
    Hashtable<View, ChildBounds> childBounds = new Hashtable<>();

    private class ChildBounds {
        int left, top, right, bottom;
    }

    //它们两者的大小代表了留空的空间大小
    private final int horizontalSpacing = 5;
    private final int verticalSpacing = 5;

    int currentLeft;
    int currentRight;
    int currentBottom;

    /**
     * Top of the current row; the first row starts at 5 px, not at the top padding.
     */
    int lineTop;

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int rowStartIndex = 0;
        int rowBottom = 0;
        int myMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int left = 0;

        currentLeft = left;
        currentRight = left;
        lineTop = 5;
        currentBottom = 0;

        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            // UNSPECIFIED specs ignore the children's LayoutParams and the available width, so
            // each child takes its natural size.
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int nChildWidth = v.getMeasuredWidth();
            int nChildHeight = v.getMeasuredHeight();

            currentRight += nChildWidth;

            ChildBounds childBound = new ChildBounds();

            // i - rowStartIndex is the number of earlier children on the current row, so
            // computeLeft sums only their widths.
            currentLeft = computeLeft(i - rowStartIndex, i);
            currentRight = currentLeft + v.getMeasuredWidth();

            // Example with paddingLeft 0, width 100 and three children 40, 40, 30 wide and 20
            // tall: child 0 spans 0-40, child 1 starts at 40+5=45 and ends at 85, child 2 would
            // start at 90 and end at 120 >= 100, so it moves to left 0 on a new row whose top is
            // 25+5=30.
            if (currentRight >= myMeasureWidth) {
                currentLeft = getPaddingLeft();
                currentRight = currentLeft + v.getMeasuredWidth();

                lineTop = rowBottom + verticalSpacing;

                rowStartIndex = i;
            }

            currentBottom = lineTop + v.getMeasuredHeight();
            // rowBottom keeps the lowest bottom seen so far; rows only move down, so it is the
            // bottom of the current row and sets the next row's top.
            rowBottom = Math.max(rowBottom, currentBottom);

            childBound.left = currentLeft;
            childBound.top = lineTop;
            childBound.right = currentRight;
            childBound.bottom = currentBottom;
            childBounds.put(v, childBound);

        }

        // With no children rowBottom stays 0, so the height is just the bottom padding.
        setMeasuredDimension(myMeasureWidth, rowBottom
                + getPaddingBottom());

    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get 1x1 px params; onMeasure ignores them anyway.
        return new LinearLayout.LayoutParams(1, 1);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {

            View v = getChildAt(i);

            ChildBounds childBound = childBounds.get(v);
            if (childBound != null) {
                v.layout(childBound.left, childBound.top, childBound.right,
                        childBound.bottom);
            }

        }
    }

    // 递归计算第 i 个子视图在当前行中的左边位置，childrenBeforeOnRow 为它在本行之前的子视图个数
    public int computeLeft(int childrenBeforeOnRow, int i) {

        // Recursion depth equals the number of earlier children on the row: left = paddingLeft
        // plus the measured width and horizontalSpacing of each of them.
        if (childrenBeforeOnRow > 0)
            return computeLeft(childrenBeforeOnRow - 1, i - 1) + getChildAt(i - 1).getMeasuredWidth() + horizontalSpacing;
        else {

            return getPaddingLeft();
        }

    }

}
