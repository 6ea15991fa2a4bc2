/*
 * Item decoration that draws a solid colored divider after each visible RecyclerView child and
 * reserves matching space for it. Orientation 1 draws full-width bars below the children of a
 * vertical list, and orientation 0 draws full-height bars to the right of the children of a
 * horizontal list. getItemOffsets makes room for each bar, and onDraw paints into that room.
 */
package com.evtalor.threebears.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final String TAG = "DividerItemDecoration";

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int orientation;

    private int dividerSize;

    private int color;

    /**
     * Created in the constructor; while it is set, dividers are plain rectangles dividerSize
     * pixels thick.
     */
    private Paint paint;

    /**
     * Creates a divider drawn as a solid colored rectangle.
     *
     * @param color       Divider color.
     * @param dividerSize Divider thickness in pixels.
     * @param orientation Divider orientation, 0 for a horizontal list or 1 for a vertical list.
     */
    public DividerItemDecoration(int color, int dividerSize, int orientation) {
        this.color = color;
        this.dividerSize = dividerSize;
        setOrientation(orientation);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.color);
    }


    /**
     * Sets the orientation for this divider.
     *
     * @param orientation 0 for a horizontal list or 1 for a vertical list
     */
    public void setOrientation(int orientation) {
        // Only 0 or 1 is accepted; anything else throws, and because the constructor calls this
        // method, construction fails too.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // onDraw runs before the children are drawn, so the bars appear beneath the item content.
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Spans the parent's padded width. Each bar starts at the child's bottom plus its bottom
     * margin; e.g. bottom 200, margin 8 and size 2 give a bar from 208 to 210.
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // The cast relies on children carrying RecyclerView.LayoutParams, as views laid out by
            // a RecyclerView do.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = paint != null ? (top + dividerSize) : (top + divider.getIntrinsicHeight());

            drawBounds(canvas, left, right, top, bottom);
        }
    }

    /**
     * Mirrors drawVertical: each bar spans the padded height and starts at the child's right edge
     * plus its right margin.
     */
    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = paint != null ? (left + dividerSize) : (left + divider.getIntrinsicHeight());

            drawBounds(canvas, left, right, top, bottom);
        }
    }

    /**
     * Draws with the paint when one is present; otherwise it positions the divider drawable and
     * draws that.
     */
    private void drawBounds(Canvas canvas, int left, int right, int top, int bottom) {
        if (paint != null) {
            Rect rect = new Rect(left, top, right, bottom);
            canvas.drawRect(rect, paint);
        } else {
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (orientation == 1) {
            // While paint is set, dividerSize is reserved as-is, at the bottom for vertical lists and
            // on the right for horizontal ones.
            outRect.set(0, 0, 0, paint != null ? dividerSize : divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, paint != null ? dividerSize : divider.getIntrinsicWidth(), 0);
        }
    }
}
