/*
 * Lays out children in rows like wrapped text. Each child goes to the right of the previous one,
 * with horizontalSpacing between them, and moves to a new row when its right edge would pass the
 * available width. onMeasure and onLayout walk the children the same way, so the measured height
 * matches where the last row is placed. The row height comes from the current child, so rows line
 * up only when all children have the same height.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.threebears.AppResources;

public class FlowLayoutView extends ViewGroup {

    private int horizontalSpacing;//每个item横向间距
    private int verticalSpacing;//每个item纵向间距

    public FlowLayoutView(Context context) {
        this(context, null);
    }

    public FlowLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.BannerStyleables.FlowLayoutView);
        // Styleable indexes 0 and 1 are read as horizontal and vertical spacing; each defaults to
        // 0 px when unset.
        horizontalSpacing = a.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        verticalSpacing = a.getDimensionPixelSize(1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
    }

    /**
     * 每个元素左外边距
     */
    public void setChildLeftMargin(int margin) {
        // No layout is requested here, so the new spacing takes effect at the next measure and
        // layout pass.
        this.horizontalSpacing = margin;
    }

    /**
     * 每个元素上外边距
     */
    public void setChildTopMargin(int margin) {
        this.verticalSpacing = margin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int left = 0;
        int top = 0;
        int count = getChildCount();
        // measureChildren passes this view's own specs to each child, so a child may be as wide as
        // a whole row.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int line = 1;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childMeasureWidth = child.getMeasuredWidth();
            int childMeasureHeight = child.getMeasuredHeight();
            left = (i == 0) ? childMeasureWidth : horizontalSpacing + childMeasureWidth + left;
            // top is the bottom edge of the current row: row n ends at n * (height +
            // verticalSpacing), so the spacing also sits above the first row. Example: with 40 px
            // children and 10 px spacing, row 1 spans 10 to 50 and row 2 spans 60 to 100.
            top = line * (childMeasureHeight + verticalSpacing);
            if (left > width) {
                line++;
                left = childMeasureWidth;
                top = line * (childMeasureHeight + verticalSpacing);
            }
        }
        // When the height is not exact, it is the bottom of the last row, or 0 with no children.
        // The width is the spec size in both branches.
        if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, top);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;
        int count = getChildCount();
        int line = 1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childMeasureWidth = child.getMeasuredWidth();
            int childMeasureHeight = child.getMeasuredHeight();
            left = (i == 0) ? childMeasureWidth : horizontalSpacing + childMeasureWidth + left;
            top = line * (childMeasureHeight + verticalSpacing);
            if (left > r - l) {
                line++;
                left = childMeasureWidth;
                top = line * (childMeasureHeight + verticalSpacing);
            }
            // left is the child's right edge and top its bottom edge, so the child extends back
            // from that corner by its measured size. A wrapped child starts at x = 0 with no
            // leading spacing.
            child.layout(left - childMeasureWidth, top - childMeasureHeight, left, top);
        }
    }
}
