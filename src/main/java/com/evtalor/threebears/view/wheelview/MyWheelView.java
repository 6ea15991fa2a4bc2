/*
 * Sets the gallery up as a vertical wheel whose first and last items can reach the centre, and
 * keeps currentItem in step with its selection. When the height is not fixed, onMeasure sizes the
 * wheel to visibleItems rows of the first item's height. dispatchDraw draws two lines one item
 * apart around the centre and, if enabled, gradients over the areas above and below them. Each
 * change of the centred item reaches every OnWheelChangedListener with the old and new index.
 */
package com.evtalor.threebears.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.wheel.TosGallery;
import com.evtalor.threebears.view.wheelview.adapter.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the item between the two lines in the middle is the current one. It
 * shows {@link #setVisibleItems(int)} items when its height is not fixed, and can shade the top
 * and bottom items.
 */
public class MyWheelView extends TosGallery {
    private static final int[] SHADOW_COLORS = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private int visibleItems = 5;
    private boolean drawShadows = true;
    /**
     * Stays -1 until the first layout with items selects one, so the first change reports -1 as
     * the old value.
     */
    private int currentItem = -1;
    /**
     * Listeners are kept in the order they were added, with no duplicate check, so one added twice
     * is called twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint linePaint = new Paint();
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);

    public MyWheelView(Context context) {
        this(context, null);
    }

    public MyWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setSlotInCenter(true);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setUnselectedAlpha(0.5f);
        setWillNotDraw(false);
        // The line colour is read from the app's resources once, at construction.
        linePaint.setColor(getResources().getColor(R.color.province_line_border));
        linePaint.setStrokeWidth(2.0f);
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        setAdapter(adapter);
    }

    /**
     * An index outside the items (-1: nothing chosen yet) leaves the wheel where it is.
     */
    public void setCurrentItem(int index) {
        // Out-of-range indexes are ignored. Before the first layout, setSelection holds the index
        // until the items are placed.
        if (index >= 0 && index < getCount()) {
            setSelection(index);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void selectionChanged() {
        // The base listener is called first, then the wheel listeners.
        super.selectionChanged();
        int oldValue = currentItem;
        currentItem = getSelectedItemPosition();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, currentItem);
        }
    }

    private int itemHeight() {
        // The first item's height stands for every row, both for the preferred height and for the
        // line positions; it is 0 when there are no items.
        View child = getChildAt(0);
        return child == null ? 0 : child.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super runs first so the items are measured. Example: items 40 tall, five visible and no
        // padding give 200; an AT_MOST limit of 150 cuts that to 150.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && itemHeight() > 0) {
            int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the lines and shadows lie on top of them. Example: height
        // 200 and items 40 tall put the lines at 80 and 120, with shadows over 0 to 80 and 120 to
        // 200.
        int half = itemHeight() / 2;
        int center = getCenterOfGallery();
        canvas.drawLine(0, center - half, getWidth(), center - half, linePaint);
        canvas.drawLine(0, center + half, getWidth(), center + half, linePaint);
        if (drawShadows) {
            // Keeps the bounds valid when an item is taller than half the view.
            int shadowHeight = Math.max(0, center - half);
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    /**
     * 当前项改变监听
     */
    public interface OnWheelChangedListener {
        void onChanged(MyWheelView wheel, int oldValue, int newValue);
    }
}
