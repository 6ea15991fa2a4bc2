/*
 * Lays out one child view per adapter item, end to end along one axis, and moves them all by a
 * single scroll offset. rebuildItems creates the children when the adapter is set or its data
 * changes. onMeasure sizes them, and onLayout and setScrollOffset place them from base() minus the
 * offset. updateSelection then marks the item nearest the centre and calls selectionChanged. While
 * dragging, touch events change the offset directly; on release snapTo starts the Scroller, and
 * computeScroll feeds each of its steps back through setScrollOffset. Child index and adapter
 * position are always the same number, and the position lookups rely on that.
 */
package com.evtalor.threebears.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * A gallery of the adapter's items in one row ({@link #HORIZONTAL}) or one column
 * ({@link #VERTICAL}). Dragging scrolls the items; on release the item nearest the centre of the
 * gallery slides to the centre and becomes the selection. A tap on an item selects it the same way.
 * <br>
 * With slot-in-centre set, the first and the last item can also reach the centre.
 */
public class TosGallery extends AdapterView<SpinnerAdapter> {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    /**
     * Length of the snap animation in milliseconds, as Scroller takes it.
     */
    private static final int SNAP_DURATION = 250;

    private SpinnerAdapter adapter;
    /**
     * Both notifications rebuild every child view. The scroll offset is kept and is clamped again
     * at the next layout.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    /**
     * Any value other than VERTICAL lays the items out horizontally.
     */
    private int orientation = HORIZONTAL;
    private boolean slotInCenter;
    private int gravity = Gravity.CENTER;
    /**
     * Alpha of every item except the selected one, applied again on each layout.
     */
    private float unselectedAlpha = 0.5f;

    /**
     * Child index of the item nearest the centre, or INVALID_POSITION before the first layout that
     * has items.
     */
    private int selectedPosition = INVALID_POSITION;
    /** Selection asked for before the items were laid out */
    private int pendingSelection = INVALID_POSITION;
    /** Distance the items are scrolled along the gallery's axis */
    private int scrollOffset;

    /**
     * Runs the snap animation; only its x value is used, and it carries the scroll offset.
     */
    private final Scroller scroller;
    /**
     * Movement along the axis, in pixels, before a touch counts as a drag.
     */
    private final int touchSlop;
    /**
     * Axis coordinate of ACTION_DOWN, compared against the slop to decide when a drag starts.
     */
    private float downPos;
    /**
     * Axis coordinate of the last handled move; each move scrolls by the difference from it.
     */
    private float lastPos;
    private boolean dragging;

    public TosGallery(Context context) {
        this(context, null);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TosGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from rebuilding this
        // gallery's children.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts at the first item: offset 0 and no selection until the next layout
        // picks one.
        scrollOffset = 0;
        selectedPosition = INVALID_POSITION;
        rebuildItems();
    }

    /**
     * Builds a view for every position at once and passes no convertView, so cost grows with the
     * item count. addViewInLayout avoids a layout request per child; the single requestLayout
     * afterwards measures and places them all.
     */
    private void rebuildItems() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = item.getLayoutParams();
                // Items without their own params get the defaults, so onMeasure can always read
                // their width and height.
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(item, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public void setSlotInCenter(boolean slotInCenter) {
        this.slotInCenter = slotInCenter;
        requestLayout();
    }

    /**
     * Gravity of the items across the gallery's axis.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Child index equals adapter position, so the selected view is looked up directly.
        return selectedPosition == INVALID_POSITION ? null : getChildAt(selectedPosition);
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public void setSelection(int position) {
        // Before the first layout the item sizes are unknown, so the position is stored and
        // onLayout applies it. After that, the gallery jumps to the item without animation.
        if (getChildCount() == 0 || getWidth() == 0) {
            pendingSelection = position;
            return;
        }
        setScrollOffset(offsetFor(position));
    }

    private boolean isVertical() {
        return orientation == VERTICAL;
    }

    /**
     * Centre of the gallery along its axis, inside the padding.
     */
    public int getCenterOfGallery() {
        // Example: height 500 with top padding 20 and bottom padding 40 gives 440 / 2 + 20 = 240.
        if (isVertical()) {
            return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
        }
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private int sizeOf(View child) {
        return isVertical() ? child.getMeasuredHeight() : child.getMeasuredWidth();
    }

    /** Position of the first item's start along the axis when nothing is scrolled */
    private int base() {
        // With slot-in-centre, the first item's centre sits on the gallery's centre at offset 0: a
        // centre of 250 and a first item 50 tall give 225. Otherwise the items start at the
        // leading padding.
        if (slotInCenter && getChildCount() > 0) {
            return getCenterOfGallery() - sizeOf(getChildAt(0)) / 2;
        }
        return isVertical() ? getPaddingTop() : getPaddingLeft();
    }

    /** Start of the item along the axis, counted from the first item's start */
    private int startOf(int position) {
        // Sums the sizes of all earlier items, so items may differ in size; the cost is linear in
        // the position.
        int start = 0;
        for (int i = 0; i < position; i++) {
            start += sizeOf(getChildAt(i));
        }
        return start;
    }

    private int centerOf(int position) {
        // Measured in unscrolled coordinates; subtracting scrollOffset gives the position on
        // screen.
        return base() + startOf(position) + sizeOf(getChildAt(position)) / 2;
    }

    /** The scroll offset that puts the item's centre on the gallery's centre */
    private int offsetFor(int position) {
        // Example with slot-in-centre, a centre of 250 and items 50 tall: base is 225 and
        // centerOf(3) = 225 + 150 + 25 = 400, so the offset is 150 before clamping.
        return clamp(centerOf(position) - getCenterOfGallery());
    }

    private int clamp(int offset) {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        int max;
        // With slot-in-centre, the furthest offset centres the last item: ten items of 50 give 225
        // + 450 + 25 - 250 = 450.
        if (slotInCenter) {
            max = centerOf(count - 1) - getCenterOfGallery();
        } else {
            // Otherwise scrolling stops when the end of the last item reaches the far padding
            // edge: ten items of 50 with 400 visible give 500 - 400 = 100.
            int visible = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                    : getWidth() - getPaddingLeft() - getPaddingRight();
            max = startOf(count - 1) + sizeOf(getChildAt(count - 1)) - visible;
        }
        // The inner max(0, max) covers content shorter than the view, where max is negative. The
        // result always lies between 0 and that bound.
        return Math.max(0, Math.min(offset, Math.max(0, max)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Along the axis each child is measured UNSPECIFIED, so it takes its natural length.
        // Across the axis it is limited to the gallery's size minus the padding.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childWidthSpec;
            int childHeightSpec;
            if (isVertical()) {
                childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        getPaddingLeft() + getPaddingRight(), params.width);
                childHeightSpec = getChildMeasureSpec(unspecified, 0, params.height);
            } else {
                childWidthSpec = getChildMeasureSpec(unspecified, 0, params.width);
                childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST),
                        getPaddingTop() + getPaddingBottom(), params.height);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
        // The gallery takes the size its parent offers, or the suggested minimum when the spec is
        // unspecified, not the size of its items.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A selection stored by setSelection is applied once the children exist. An index past the
        // item count stays stored.
        if (pendingSelection != INVALID_POSITION && pendingSelection < getChildCount()) {
            scrollOffset = offsetFor(pendingSelection);
            pendingSelection = INVALID_POSITION;
        }
        // Item sizes may have changed since the offset was set, so the offset is brought back into
        // range before the children are placed.
        scrollOffset = clamp(scrollOffset);
        layoutItems();
    }

    private void layoutItems() {
        // Children are placed end to end from the scrolled start, with the first item at base() -
        // scrollOffset.
        int position = base() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (isVertical()) {
                int left = crossStart(getWidth(), getPaddingLeft(), getPaddingRight(), w,
                        gravity & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT);
                child.layout(left, position, left + w, position + h);
                position += h;
            } else {
                int top = crossStart(getHeight(), getPaddingTop(), getPaddingBottom(), h,
                        gravity & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM);
                child.layout(position, top, position + w, top + h);
                position += w;
            }
        }
        // Runs on every placement, including each drag move and each animation step, so selection
        // and alpha follow the scrolling.
        updateSelection();
    }

    /**
     * Returns the leading coordinate across the axis: the start padding, the far end aligned to
     * the end padding, or centred for any other gravity. Example: total 300, padding 10 and 10 and
     * size 100 centre the item at 10 + 180 / 2 = 100.
     */
    private static int crossStart(int total, int paddingStart, int paddingEnd, int size, int gravity,
                                  int startGravity, int endGravity) {
        if (gravity == startGravity) {
            return paddingStart;
        }
        if (gravity == endGravity) {
            return total - paddingEnd - size;
        }
        return paddingStart + (total - paddingStart - paddingEnd - size) / 2;
    }

    /**
     * The item nearest the centre becomes the selection; the others are drawn with the unselected
     * alpha.
     */
    private void updateSelection() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // The gallery's centre in unscrolled coordinates, so it can be compared with centerOf.
        int center = getCenterOfGallery() + scrollOffset;
        int nearest = 0;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            int distance = Math.abs(centerOf(i) - center);
            // The comparison is strict, so on a tie the lower index wins.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).setAlpha(i == nearest ? 1.0f : unselectedAlpha);
        }
        // Listeners hear only real changes, not every layout.
        if (nearest != selectedPosition) {
            selectedPosition = nearest;
            selectionChanged();
        }
    }

    /**
     * Called when another item has become the selection.
     */
    protected void selectionChanged() {
        // Hook for subclasses; an override should call this so the OnItemSelectedListener is still
        // informed.
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null && adapter != null) {
            listener.onItemSelected(this, getSelectedView(), selectedPosition, adapter.getItemId(selectedPosition));
        }
    }

    private void setScrollOffset(int offset) {
        // Moves the children by laying them out again directly rather than requesting a full
        // layout, which keeps each drag step cheap.
        scrollOffset = clamp(offset);
        layoutItems();
        invalidate();
    }

    private void snapTo(int position) {
        // The target is fixed when the animation starts. The scroll offset travels in the
        // Scroller's x value, and y is unused.
        int target = offsetFor(position);
        scroller.startScroll(scrollOffset, 0, target - scrollOffset, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs. postInvalidate asks for
        // another frame, which calls this method again until the animation ends.
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.getCurrX());
            postInvalidate();
        }
    }

    private float axisPos(MotionEvent event) {
        return isVertical() ? event.getY() : event.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true once a move along the axis passes the slop, which takes the gesture away
        // from the children. Until then the children get the events, so taps reach them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = lastPos = axisPos(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(axisPos(event) - downPos) > touchSlop) {
                    dragging = true;
                    lastPos = axisPos(event);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        float pos = axisPos(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running snap, so the items stay under the finger.
                scroller.forceFinished(true);
                downPos = lastPos = pos;
                dragging = false;
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(pos - downPos) > touchSlop) {
                    dragging = true;
                    // Stops a scrolling parent from taking over once this gallery is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // The content follows the finger: a move from 300 to 280 adds 20 to the offset
                    // and shifts the items 20 towards the start.
                    setScrollOffset(scrollOffset + (int) (lastPos - pos));
                    lastPos = pos;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // During a drag, selectedPosition already tracks the item nearest the centre,
                    // so release centres that item.
                    snapTo(selectedPosition);
                } else {
                    // A gesture that stayed within the slop counts as a tap on the item under the
                    // finger, found by its bounds.
                    int tapped = itemAt((int) event.getX(), (int) event.getY());
                    if (tapped != INVALID_POSITION) {
                        snapTo(tapped);
                        performItemClick(getChildAt(tapped), tapped, adapter.getItemId(tapped));
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancelled gesture still leaves an item centred.
                snapTo(selectedPosition);
                return true;
        }
        return true;
    }

    /**
     * Bounds are half-open, so a point on the border between two items belongs to the later one.
     * Padding and gaps give INVALID_POSITION.
     */
    private int itemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }
}
