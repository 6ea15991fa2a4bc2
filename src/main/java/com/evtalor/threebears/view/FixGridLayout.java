/*
 * Places children in a grid of fixed-size cells, filling each row left to right before starting
 * the next. onMeasure gives every child exactly the cell size set through setmCellWidth and
 * setmCellHeight. onLayout wraps after as many columns as fit in the laid-out width and centers
 * each child in its cell. Both cell sizes must be set before layout, because onLayout divides by
 * the cell width.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixGridLayout extends ViewGroup {

    private int cellWidth;
    private int cellHeight;

    public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FixGridLayout(Context context) {
        super(context);
    }

    public void setmCellWidth(int mCellWidth) {
        this.cellWidth = mCellWidth;
        requestLayout();
    }


    public void setmCellHeight(int mCellHeight) {
        this.cellHeight = mCellHeight;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        // Example: a 350 px wide layout with 100 px cells gets 3 columns, and the remaining 50 px
        // on the right stays empty.
        int columns = (r - l) / cellWidth;
        // columns is 0 when the width is smaller than one cell; the wrap test below then fires
        // after every child, so each child gets its own row.
        if (columns < 0)
            columns = 1;

        int childCount = getChildCount();
        int xPos = 0, yPos = 0;
        int columnsIndex = 0;

        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // Children are measured at exactly the cell size, so this offset is usually 0; it
            // centers any child whose measured size differs.
            int childL = (cellWidth - childW) / 2 + xPos;
            int childT = (cellHeight - childH) / 2 + yPos;
            child.layout(childL, childT, childL + childW, childT + childH);
            if (columnsIndex >= columns - 1) {
                columnsIndex = 0;
                xPos = 0;
                yPos += cellHeight;
            } else {
                columnsIndex++;
                xPos += cellWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is forced to exactly the cell size. The height counts rows from the columns
        // that fit in the resolved width, as onLayout does. The width asks for all cells in one
        // row.
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            getChildAt(index).measure(cellWidthSpec, cellHeightSpec);
        }
        int width = resolveSize(cellWidth * count, widthMeasureSpec);
        // Example: 7 children in a 300 px width with 100 px cells give 3 columns and ceil(7 / 3) =
        // 3 rows, so the height asks for 3 cell heights. A cell width of 0 falls back to one
        // column.
        int columns = Math.max(1, cellWidth > 0 ? width / cellWidth : 1);
        setMeasuredDimension(width,
                resolveSize((int) (Math.ceil(count / (double) columns) * cellHeight),
                        heightMeasureSpec));
    }

}
