/*
 * Lets the user long-press a grid item and drag a snapshot of it around the screen, reordering the
 * adapter as the finger crosses other cells. ACTION_DOWN in onTouchEvent records the raw touch
 * point. The long-click listener later uses that point to center a 1.1x snapshot inside a
 * full-screen transparent window added through WindowManager. While dragging, each move
 * repositions the snapshot; crossing into a new cell calls moveItem on the adapter, and on the
 * next pre-draw animateReorder slides the shifted cells from their old slots. Up or cancel removes
 * the window and clears the selection. The adapter is cast to SelectableListAdapter without a
 * check, so it must be one.
 */
package com.evtalor.threebears.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.adapter.SelectableListAdapter;
import com.evtalor.threebears.util.AppUtils;

import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {

    private boolean dragging = false;
    /**
     * When false, initDrag removes the long-click listener and drops the snapshot view, and
     * onTouchEvent passes every event straight to GridView.
     */
    private boolean canDrag = true;
    /**
     * Adapter position of the dragged item; it is advanced inside the pre-draw callback of each
     * reorder, so it follows the item as it moves.
     */
    private int dragPosition = -1;
    private int screenHeight, downRawX, downRawY;
    private ImageView dragImage;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private FrameLayout.LayoutParams dragParams;
    /**
     * False for the 300 ms of a reorder animation, so moves made during it do not start another
     * reorder.
     */
    private boolean canReorder = true;
    private Vibrator vibrator;

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrag();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrag();
    }

    public DragGridView(Context context) {
        super(context);
        initDrag();
    }

    /**
     * The snapshot view and its FrameLayout container are built only while dragImage is null, so
     * calling this again with drag on does nothing. dragImage's tag is 1 while the container is
     * attached to the window and 0 otherwise.
     */
    public void initDrag() {
        if (canDrag) {
            if (dragImage == null) {
                setOnItemLongClickListener(longClickListener);
                dragImage = new ImageView(getContext());
                dragImage.setTag(0);
                dragParams = new FrameLayout.LayoutParams(0, 0);
                FrameLayout container = new FrameLayout(getContext());
                container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.log("click");
                    }
                });
                container.setBackgroundColor(Color.TRANSPARENT);
                dragParams.gravity = Gravity.TOP | Gravity.LEFT;
                container.addView(dragImage, dragParams);
                windowManager = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                screenHeight = dm.heightPixels;
                Logger2.log("DragGridView", "screen=" + dm.widthPixels + "*" + dm.heightPixels);
            }
        } else {
            setOnItemLongClickListener(null);
            dragImage = null;
        }
    }

    private OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
            }
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
            dragPosition = position;
            // The cache is rebuilt and copied with createBitmap before being switched off, because
            // switching it off discards the cache.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // If a container from an earlier drag is still attached, it is removed first, so it is
            // never added to the window twice.
            if ((Integer) dragImage.getTag() == 1) {
                windowManager.removeView((View) dragImage.getParent());
                dragImage.setTag(0);
            }
            dragImage.setImageBitmap(bm);
            // Example: a 200 x 100 item becomes a 220 x 110 snapshot; with the finger at raw (500,
            // 800), the top-left margin is (390, 745), which centers it under the finger.
            dragParams.width = (int) (bm.getWidth() * 1.1f);
            dragParams.height = (int) (bm.getHeight() * 1.1f);
            dragParams.leftMargin = downRawX - dragParams.width / 2;
            dragParams.topMargin = downRawY - dragParams.height / 2;
            dragImage.setLayoutParams(dragParams);
            windowParams = new WindowManager.LayoutParams();
            // -1 is MATCH_PARENT, so the window covers the screen and the margins act as screen
            // coordinates.
            windowParams.width = -1;
            windowParams.height = -1;
            windowParams.format = PixelFormat.TRANSPARENT;
            windowParams.windowAnimations = 0;
            windowManager.addView((View) dragImage.getParent(), windowParams);
            dragImage.setTag(1);
            // This flag turns on the drag handling of MOVE and UP in onTouchEvent. Returning true
            // from the listener keeps the long press from also producing an item click.
            dragging = true;
            ((SelectableListAdapter) getAdapter()).setSelectedPosition(position);
            // DragGridView Item被长按时调用
            // 请求父控件（ScrollView、ListView）不要拦截Touch事件
            if (parent.getParent() != null)
                parent.getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downRawX = (int) ev.getRawX();
            downRawY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            Log.i("DragGridView", ev.getRawX() + " " + ev.getRawY() + " =" + getWidth() + "*" + getHeight() + " " + getScrollY() + " Parent=" + getParent().getClass());
            // The snapshot follows the raw screen position, while pointToPosition below takes
            // coordinates local to the grid.
            dragParams.leftMargin = (int) (ev.getRawX() - dragImage.getWidth() / 2);
            dragParams.topMargin = (int) (ev.getRawY() - dragImage.getHeight() / 2);
            dragImage.setLayoutParams(dragParams);
            final int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // -1 means the finger is over no cell, for example between cells or outside the grid.
            if (position != -1 && position != dragPosition && canReorder) {
                ((SelectableListAdapter) getAdapter()).moveItem(dragPosition, position);
                final ViewTreeObserver observer = getViewTreeObserver();
                // The animation runs on the next pre-draw, so getChildAt reads the cells after the
                // layout that follows the move. The listener removes itself so that it runs only
                // once.
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        observer.removeOnPreDrawListener(this);
                        animateReorder(dragPosition, position);
                        dragPosition = position;
                        return true;
                    }
                });
            }
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && dragging) {
            ((SelectableListAdapter) getAdapter()).clearSelection();
            // 移除镜像
            if ((Integer) dragImage.getTag() == 1) {
                windowManager.removeView((View) dragImage.getParent());
                dragImage.setTag(0);
            }
            dragging = false;

            // Lets a scrolling parent intercept touches again; the long-click listener had blocked
            // that for the length of the drag.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

        }
        // Every event still reaches GridView, so scrolling and item clicks keep working when no
        // drag is in progress.
        return super.onTouchEvent(ev);
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
        // Applies the new setting at once, creating or dropping the snapshot view and the
        // long-click listener.
        initDrag();
    }

    private AnimatorSet createTranslateAnimator(View target, float startX, float endX, float startY, float endY) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(target, "translationX", startX, endX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(target, "translationY", startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        return animSetXY;
    }

    /**
     * Moving forward, each cell from oldPosition up to newPosition - 1 now holds the item that was
     * one slot later. So each such cell starts one cell width to the right, or, in the last
     * column, from the first column of the next row. Example with 3 columns: at pos 2, (2 + 1) % 3
     * == 0, so it starts at translationX -2 widths and translationY +1 height. Moving back mirrors
     * this for newPosition + 1 to oldPosition: a first-column cell starts from the last column of
     * the row above.
     */
    private void animateReorder(int oldPosition, int newPosition) {
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        int numColumns = getNumColumns();

        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                // getChildAt takes an index among the visible children, so the adapter position is
                // offset by the first visible position.
                View view = getChildAt(pos - getFirstVisiblePosition());
                System.out.println(pos);

                if ((pos + 1) % numColumns == 0) {
                    resultList.add(createTranslateAnimator(view, -view.getWidth() * (numColumns - 1), 0, view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
                }
            }
        } else {
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if ((pos + numColumns) % numColumns == 0) {
                    resultList.add(createTranslateAnimator(view, view.getWidth() * (numColumns - 1), 0, -view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
                }
            }
        }

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                canReorder = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                canReorder = true;
            }
        });
        resultSet.start();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A very large AT_MOST height makes GridView measure every row, so the grid takes its full
        // height inside a scrolling parent. The shift by 2 keeps the size clear of the two high
        // bits that MeasureSpec uses for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
