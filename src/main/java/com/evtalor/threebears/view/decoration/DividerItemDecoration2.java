package com.evtalor.threebears.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtalor.framework.Framework;
import com.evtalor.threebears.R;

/**
 * Same drawing and offsets as DividerItemDecoration, except that in vertical lists each line is
 * pulled in by inset from both ends.
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private final String TAG = "PersonalityItemDecoration";

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int orientation;

    private int dividerSize;

    private int color;

    private Paint paint;

    // Horizontal dividers are shortened by this amount on both sides
    private int inset;

    /**
     * Creates a divider drawn as a solid colored rectangle.
     *
     * @param color       Divider color.
     * @param dividerSize Divider thickness in pixels.
     * @param orientation Divider orientation, 0 for a horizontal list or 1 for a vertical list.
     */
    public DividerItemDecoration2(int color, int dividerSize, int orientation) {
        this.color = color;
        this.dividerSize = dividerSize;
        setOrientation(orientation);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.color);
        // Read once from the application context, so Framework.appContext must be set before
        // construction; a changed dimension needs a new instance.
        inset = Framework.appContext.getResources().
                getDimensionPixelSize(R.dimen.main_item_pd_left);
    }


    /**
     * Sets the orientation for this divider.
     *
     * @param orientation 0 for a horizontal list or 1 for a vertical list
     */
    public void setOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // Orientation 1 draws horizontal lines below rows; 0 draws vertical lines right of
        // columns, which are never inset.
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the bottom margin, inside the gap getItemOffsets reserved; the inset
            // narrows the line but not that gap.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = paint != null ? (top + dividerSize) : (top + divider.getIntrinsicHeight());

            // Example: parent width 1080, no padding, inset 30 gives a line from 30 to 1050. An
            // inset above half the width makes left exceed right.
            drawBounds(canvas, left + inset, right - inset, top, bottom);
        }
    }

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
            // A nonzero dividerSize, or any while no drawable is set, is reserved as-is, at the
            // bottom for vertical lists and on the right for horizontal ones.
            outRect.set(0, 0, 0, dividerSize != 0 || divider == null ? dividerSize : divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, dividerSize != 0 || divider == null ? dividerSize : divider.getIntrinsicWidth(), 0);
        }
    }
}
