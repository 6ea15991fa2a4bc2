/*
 * Scroll view with an elastic pull-down: dragging down near the top shifts a header view and the
 * first child by damped amounts, and releasing animates both back. A down event snapshots the
 * touch point and both views' layout rectangles. Move events lay the views out at offsets from
 * that snapshot. Up or cancel restores the snapshot and plays 200 ms translate animations from the
 * pulled offset. onInterceptTouchEvent takes the same snapshot, so a drag that starts over a child
 * still works, and it claims downward moves once the scrolled flag is set.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.evtalor.play.Logger2;

public class PullScrollView
        extends ScrollView {

    //刷新头
    private View headerView;
    //组要刷新的内容
    private View contentView;

    //header下拉后的top position
    private int headerTop;
    //header下拉后的bottom position
    private int headerBottom;

    //content下拉后的top position
    private int contentTop;
    //content下拉后的bottom position
    private int contentBottom;

    //headerView init position
    private Rect headerRect = new Rect();

    //contentView init position
    private Rect contentRect = new Rect();

    //记录touch点位置
    private Point touchPoint = new Point();

    //刷新阻尼系数
    private float dampingFactor = 0.5f;

    //下拉刷新中
    private boolean pulling;

    //View已经移动偏移过
    private boolean moved;

    /**
     * Set to true on an intercepted down event when the scroll offset is above zero; this class
     * never sets it back to false.
     */
    private boolean scrolled = false;

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

    }

    @Override
    protected void onFinishInflate() {


        //拿到第一个子view即是，要刷新的内容
        if (getChildCount() > 0) {
            // Only the first child is used as the content, which matches ScrollView's single
            // direct child.
            contentView = getChildAt(0);
        }
        super.onFinishInflate();
    }

    /**
     * Must be given a non-null view before touches arrive, because touch handling reads the
     * header's bounds on every down and move event.
     */
    public void setmHeaderView(View mHeaderView) {
        Logger2.debug("PullScrollView", "view==null" + (mHeaderView == null));
        this.headerView = mHeaderView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set((int) ev.getX(),
                        (int) ev.getY());

                headerRect.set(headerView.getLeft(),
                        headerView.getTop(),
                        headerView.getRight(),
                        headerView.getBottom());

                contentRect.set(contentView.getLeft(),
                        contentView.getTop(),
                        contentView.getRight(),
                        contentView.getBottom());
                break;

            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down point, so a positive value means the finger moved
                // down. It is capped at the header height.
                int dy = (int) ev.getY() - touchPoint.y;

                //下拉距离不能超出header的高度
                if (dy > headerView.getHeight()) {
                    dy = headerView.getHeight();

                }

                // Pulls only on a downward drag at least as long as the current scroll offset. The
                // header moves a quarter of dy and the content half of dy; for dy 200 the header
                // shifts 50 px and the content 100 px.
                if (dy > 0 && dy >= getScrollY()) {
                    float headerMargin = dy * 0.5f * dampingFactor;

                    headerTop = (int) (headerRect.top + headerMargin);

                    headerBottom = (int) (headerRect.bottom + headerMargin);

                    float contentMargin = dy * dampingFactor;


                    contentTop = (int) (contentRect.top + contentMargin);

                    contentBottom = (int) (contentRect.bottom + contentMargin);

                    // If the content's new top would fall below the header's new bottom, neither
                    // view is moved. Example: header 0..400, content top 100, dy 200 gives
                    // headerBottom 450 and contentTop 200, so both views move.
                    if (contentTop > headerBottom) {
                        return moved || super.onTouchEvent(ev);
                    }

                    headerView.layout(headerRect.left,
                            headerTop,
                            headerRect.right,
                            headerBottom);

                    contentView.layout(contentRect.left,
                            contentTop,
                            contentRect.right,
                            contentBottom);
                    pulling = true;

                    //已经移动过
                    moved = true;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The views are laid back at their snapshot first and then animated from the
                // pulled offset to zero. A header pulled 50 px therefore slides up from 50 px
                // while its layout already holds the resting place.
                if (pulling) {
                    headerView.layout(headerRect.left,
                            headerRect.top,
                            headerRect.right,
                            headerRect.bottom);

                    TranslateAnimation anim = new TranslateAnimation(0,
                            0,
                            headerTop - headerRect.top,
                            0);
                    anim.setDuration(200);
                    headerView.startAnimation(anim);

                    contentView.layout(contentRect.left,
                            contentRect.top,
                            contentRect.right,
                            contentRect.bottom);

                    TranslateAnimation contentAnim =
                            new TranslateAnimation(0,
                                    0,
                                    contentTop - contentRect.top,
                                    0);
                    contentAnim.setDuration(200);
                    contentView.startAnimation(contentAnim);

                    pulling = false;

                    moved = false;
                }
                break;
        }
        // While a pull has moved the views, the event is consumed and ScrollView does not scroll.
        return moved || super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // The snapshot is repeated here because a down event taken by a child never reaches
        // onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set((int) event.getX(),
                    (int) event.getY());

            headerRect.set(headerView.getLeft(),
                    headerView.getTop(),
                    headerView.getRight(),
                    headerView.getBottom());

            contentRect.set(contentView.getLeft(),
                    contentView.getTop(),
                    contentView.getRight(),
                    contentView.getBottom());
            pulling = false;
            //记录是否scroll过
            if (getScrollY() > 0)
                scrolled = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dy = (int) event.getY() - touchPoint.y;

            //下拉距离不能超出header的高度
            if (dy >= 0) {
                if (dy > headerView.getHeight()) {
                    dy = headerView.getHeight();
                }
            }
            // Hands this move to onTouchEvent directly and returns true, which takes the rest of
            // the gesture away from the child.
            if (dy > 0 && dy >= getScrollY() && scrolled) {
                this.onTouchEvent(event);
                return true;
            }

        }
        return super.onInterceptTouchEvent(event);
    }


}
