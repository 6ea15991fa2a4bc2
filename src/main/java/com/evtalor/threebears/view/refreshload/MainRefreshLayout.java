/*
 * Lays out a pull-down header above a single content child and moves it with the finger. The
 * header's top offset, headTop, drives layout: -headHeight keeps the header fully above the view,
 * 0 shows all of it, and the content is always placed right under it. onInterceptTouchEvent
 * records the press and claims the gesture once the finger passes the touch slop while the content
 * is at its top. onTouchEvent then shifts the header, and on release onPullRelease compares the
 * pull with two thresholds to fire onRefresh or onLoadMore and animate the header to rest. Nested
 * scrolling calls go through a NestedScrollingChildHelper.
 */
package com.evtalor.threebears.view.refreshload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.util.AppUtils;

/**
 * 主页面下拉刷新 UI控制
 */
public class MainRefreshLayout extends ViewGroup implements NestedScrollingChild {

    private String TAG = "MainRefreshLayout";

    private TextView headerTextView;

    private View headerView;

    private ImageView headImageView;


    private View contentView;


    /**
     * Id of the pointer being tracked; -1 when no gesture is tracked.
     */
    private int activePointerId = -1;

    private final DecelerateInterpolator decelerateInterpolator;

    /**
     * Header top relative to the top padding, in px; negative values hide that much of the header
     * above this view.
     */
    private int headTop;

    /**
     * Pull distances, measured after the drag rate is applied, at which a release starts a refresh
     * or a load; both are set in initViews.
     */
    private float refreshTriggerDistance;
    private float loadTriggerDistance;

    private float maxPullDistance;

    /**
     * While true, both touch handlers return false, so no pull can start.
     */
    private boolean isLoading;


    private int headHeight;


    public MainRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();


        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        initViews();
        decelerateInterpolator = new DecelerateInterpolator(
                DECELERATE_INTERPOLATION_FACTOR);

        // Each animation frame writes the animated value into headTop and asks for a layout if the
        // header is not already there.
        animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animator) {

                headTop = (int) animator.getAnimatedValue();
                updateHeadPosition();
            }
        };
    }

    private void initViews() {
        Context context = getContext();
        headerView = LayoutInflater.from(context).inflate(R.layout.head_main_refresh_view, this, false);
        headImageView = (ImageView) headerView.findViewById(R.id.head_iv);
        headerTextView = (TextView) headerView.findViewById(R.id.head_tv);
        headerTextView.setText("下拉更新");
        // Header height is 9/16 of the screen width, and the thresholds follow from it. For a 1080
        // px wide screen, headHeight = 607, refreshTriggerDistance = 607 / 4 = 151 (integer
        // division) and loadTriggerDistance = 302.
        headHeight = AppUtils.getScreenWidth() * 9 / 16;
        maxPullDistance = headHeight;//最大下拉距离
        refreshTriggerDistance = headHeight / 4;
        loadTriggerDistance = refreshTriggerDistance * 2;
        Logger2.debug(TAG, "addHeadView: " + maxPullDistance + " refresh="
                + refreshTriggerDistance + " load=" + loadTriggerDistance);
        // Called with false because the header is not added yet, so only headTop is set and the
        // first layout pass applies it.
        hideHeader(false); // making header hidden.
        addView(headerView);
    }

    private void hideHeader(boolean animated) {

        // Places the header fully above the view. Only the animated form requests a layout;
        // otherwise the next layout pass picks the value up.
        headTop = -headHeight;
        if (animated) {
            requestLayout();
        }
    }

    /**
     * 数据内容宿主View
     */
    private void findContentView() {
        // Searched again on each call until a child other than the header exists, then cached for
        // good.
        if (contentView == null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (!child.equals(headerView)) {
                    contentView = child;
                    break;
                }
            }
        }
    }

    /**
     * 滑动时间拦截，判断是否进行拖曳头层操作与自滑转换.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        findContentView();
        int action = MotionEventCompat.getActionMasked(ev);
        // A pull can only start while the view is enabled, the content is at its top and no
        // refresh or load is running; otherwise the children keep every event.
        if (isEnabled() && !canChildScrollUp() && refreshState == REFRESH_STATE_NORMAL && !isLoading) {
            Logger2.debug(TAG, "onInterceptTouchEvent: ");
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each new press snaps the header back to hidden and records downY, which the
                    // drag math in onTouchEvent also relies on.
                    hideHeader(true);
                    activePointerId = ev.getPointerId(0);
                    isDragging = false;
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex < 0) {
                        return false;
                    }
                    downY = ev.getY(pointerIndex);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (activePointerId == -1) {
                        return false;
                    }

                    final int pointerIndex2 = ev.findPointerIndex(activePointerId);
                    if (pointerIndex2 < 0) {
                        return false;
                    }

                    final float y = ev.getY(pointerIndex2);
                    // Sets isDragging once the finger is more than touchSlop below downY;
                    // returning true then hands the rest of the gesture to onTouchEvent.
                    startDragIfNeeded(y);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    onSecondaryPointerUp(ev);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    activePointerId = -1;
                    break;
                default:
                    break;
            }

            return isDragging;
        }

        return false;
    }


    /**
     * The Main handling of touch events .
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        Logger2.debug(TAG, "onTouchEvent: " + action);
        // After a release starts a refresh or load, refreshState stays loading, so touch events
        // fall through here until it is set back to normal.
        if (isEnabled() && !canChildScrollUp() && refreshState == REFRESH_STATE_NORMAL && !isLoading) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    isDragging = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex < 0) {
                        Log.e("MtaSDK", "Got ACTION_MOVE event but have an invalid active pointer id.");
                        return false;
                    }

                    final float y = ev.getY(pointerIndex);
                    startDragIfNeeded(y);

                    if (isDragging) {
                        Logger2.debug(TAG, "onTouchEvent: " + y + " motionY=" + motionY);
                        // Distance below the slop edge is halved before it moves the header: a
                        // finger 400 px past motionY moves the spinner by 200.
                        float overDrag = y - motionY;
                        if (overDrag > 0) {
                            float originalDragPercent = overDrag * 0.5f;
                            moveSpinner(originalDragPercent);
                        } else {
                            // A move above the start point gives up the event without moving the
                            // header.
                            return false;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = MotionEventCompat.getActionIndex(ev);
                    if (index < 0) {
                        Log.e("MtaSDK", "Got ACTION_POINTER_DOWN event but have an invalid action index.");
                        return false;
                    }
                    // A new finger becomes the tracked pointer, so the pull follows the most
                    // recently pressed finger.
                    activePointerId = ev.getPointerId(index);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP:
                    onSecondaryPointerUp(ev);
                    break;

                case MotionEvent.ACTION_UP: {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex < 0) {
                        Log.e("MtaSDK", "Got ACTION_UP event but don't have an active pointer id.");
                        return false;
                    }
                    if (isDragging) {
                        final float y = ev.getY(pointerIndex);
                        // Same halving as during the move, so the release compares the distance
                        // the header was actually pulled with the thresholds.
                        float overScroll = (y - motionY) * DRAG_RATE;
                        isDragging = false;
                        onPullRelease(overScroll);
                    }

                    activePointerId = -1;
                    return false;
                }
                case MotionEvent.ACTION_CANCEL:
                    return false;
            }

            // Returning true keeps this view receiving the rest of the gesture.
            return true;
        } else {
            return false;
        }
    }

    /**
     * With the numbers from initViews (max 607, refresh 151, load 302): a release at 350 starts
     * load more, and one at 200 starts a refresh. Both animate headTop to -(607 - 151) = -456, so
     * 151 px of header stay visible. Below 151 the header slides back to -607.
     */
    private void onPullRelease(float overScroll) {
        if (overScroll >= loadTriggerDistance) {
            animateHeadTo((int) -(maxPullDistance - refreshTriggerDistance));//位置回弹
            startLoadMore();
        } else if (overScroll >= refreshTriggerDistance) {
            animateHeadTo((int) -(maxPullDistance - refreshTriggerDistance));//位置回弹
            startRefresh();
        } else {
            refreshState = REFRESH_STATE_NORMAL;
            Logger2.debug(TAG, "finishSpinner: cancel");
            animateHeadTo((int) -maxPullDistance);

        }

    }

    //下拉超过加载距离 加载更多
    private void startLoadMore() {
        // Skips the callback if a refresh or load is already under way, so one release fires at
        // most one callback.
        if (refreshState != REFRESH_STATE_LOADING) {
            refreshState = REFRESH_STATE_LOADING;
            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }


        }

    }


    /**
     * 头部位置变化时,平滑回弹动画
     */
    private ValueAnimator spinnerAnimator;

    private float motionY;

    private final int touchSlop;


    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];


    /**
     * Only two states: normal lets a pull start, and loading blocks new pulls until normal is set
     * again.
     */
    private static final int REFRESH_STATE_NORMAL = -1;//正常/完成
    private static final int REFRESH_STATE_LOADING = 1;//加载中


    private int refreshState = REFRESH_STATE_NORMAL;

    private RefreshListener refreshListener;

    private void animateHeadTo(int end) {
        // Animates headTop from its current value to end over 200 ms with deceleration; the shared
        // update listener turns each frame into a layout request.
        spinnerAnimator = ValueAnimator.ofInt(headTop, end);
        spinnerAnimator.setDuration(ANIMATE_TO_REFRESH_DURATION);
        spinnerAnimator.setInterpolator(decelerateInterpolator);
        spinnerAnimator.addUpdateListener(animatorUpdateListener);
        headerView.clearAnimation();
        spinnerAnimator.setTarget(headerView);
        spinnerAnimator.start();
    }

    private void startRefresh() {
        if (refreshState != REFRESH_STATE_LOADING) {
            findContentView();
            refreshState = REFRESH_STATE_LOADING;
            // The header text switches to the refreshing label only on this path; the load-more
            // path keeps the last pull text.
            setHeadText("更新中……");
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }

        }
    }

    private void setHeadText(String text) {
        if (headerTextView != null) {
            headerTextView.setText(text);
        }
    }

    /**
     * 回弹动画时长:200ms
     */
    private static final int ANIMATE_TO_REFRESH_DURATION = 200;


    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    /**
     * 过渡动画因子:2
     */
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;


    private static final float DRAG_RATE = .5f;

    private boolean isDragging;


    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            // With two pointers down, the other one is at index 0 or 1; if the tracked finger
            // lifts, tracking moves to the remaining one.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }


    private void moveSpinner(float overScroll) {
        // Header top follows the pull from fully hidden: with max 607, a pull of 200 gives headTop
        // = 200 - 607 = -407, and the value is clamped at 0 once the pull reaches 607.
        headTop = (int) (overScroll - maxPullDistance);

        if (headTop >= 0) {
            headTop = 0;
        } else {
            int moveLength = (int) overScroll;
            // Text and size show which zone the pull is in; with the 1080 px numbers, 302 and up
            // is the load zone, above 151 the refresh zone, and anything less the cancel zone.
            if (moveLength >= loadTriggerDistance) {
                setHeadText("松手得惊喜");
                headerTextView.setTextSize(15);
            } else if (moveLength > refreshTriggerDistance) {
                setHeadText("继续下拉有惊喜");
                headerTextView.setTextSize(15);
            } else {
                setHeadText("下拉更新");
                headerTextView.setTextSize(13);
            }
            Logger2.debug(TAG, "moveSpinner: 移动距离＝" + (overScroll) + " newTop=" + headTop);
            updateHeadPosition();
        }
    }

    private void startDragIfNeeded(float y) {
        final float yDiff = y - downY;
        // Drag starts once, the first time the finger is more than touchSlop below the press:
        // downY 100 with slop 24 gives motionY 124, so y = 130 counts as a 6 px pull.
        if (yDiff > touchSlop && !isDragging) {
            motionY = downY + touchSlop;
            isDragging = true;
        }
    }

    //手指最初的位置
    private float downY;

    void updateHeadPosition() {
        // Requests a layout only when the header's laid-out top differs from headTop plus the top
        // padding, so repeated equal values cost nothing.
        if (headerView.getTop() + getPaddingTop() != headTop) {
            requestLayout();
        }
    }

    public boolean canChildScrollUp() {
        // Before API 14, lists are checked by hand: they count as scrolled if the first visible
        // position is past 0 or the first child's top is above the top padding. Other views also
        // count a positive scrollY.
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (contentView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) contentView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(contentView, -1) || contentView.getScrollY() > 0;
            }
        } else {
            // A negative direction asks whether the content can still scroll toward its top; if it
            // can, no pull is allowed.
            return ViewCompat.canScrollVertically(contentView, -1);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {

        // The request is dropped for a list on APIs below 21, or for a content view without nested
        // scrolling, which keeps this layout able to intercept a pull. Otherwise it goes up as
        // usual.
        if ((android.os.Build.VERSION.SDK_INT < 21 && contentView instanceof AbsListView)
                || (contentView != null && !ViewCompat.isNestedScrollingEnabled(contentView))) {
            // ignore
        } else {
            super.requestDisallowInterceptTouchEvent(b);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int childCount = getChildCount();

        if (childCount == 0) {
            return;
        }

        findContentView();
        if (contentView == null) {
            return;
        }

        final int childLeft = getPaddingLeft();
        final int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();


        // The header spans headTop to headTop plus its height below the padding, and the content
        // starts at its bottom edge. With the header hidden (headTop = -607) the content starts at
        // the top padding, and a pull shifts both down together.
        final int headTopMargin = headTop + getPaddingTop();
        headerView.layout(childLeft, headTopMargin, childLeft + childWidth, headTopMargin
                + headerView.getMeasuredHeight());

        // The content keeps its full padded height, so while the header shows, part of the content
        // lies past the bottom edge.
        contentView.layout(childLeft, headTopMargin + headerView.getMeasuredHeight(),
                childLeft + childWidth,
                childHeight + headTopMargin + headerView.getMeasuredHeight());

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Nothing is measured, the header included, until a content child exists.
        if (contentView == null) {
            findContentView();
        }

        if (contentView == null) {
            return;
        }

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int widthPadding = getPaddingLeft() + getPaddingRight();
        int heightPadding = getPaddingTop() + getPaddingBottom();

        int childWidth = width - widthPadding;
        int childHeight = height - heightPadding;


        // The content fills the padded area exactly; the header is measured at the fixed
        // headHeight from initViews, whatever the incoming height spec.
        contentView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));


        headerView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headHeight, MeasureSpec.EXACTLY));
    }

    private NestedScrollingChildHelper nestedHelper;

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Fling events from nested children are forwarded to this view's own nested scrolling parent
     * through the helper.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * onRefresh fires for a release between the refresh and load thresholds, and onLoadMore for
     * one at or past the load threshold; neither fires while an earlier one has left the state
     * loading.
     */
    public interface RefreshListener {
        /**
         * 头部刷新
         */
        void onRefresh();

        /**
         * 下拉超过加载距离时触发
         */
        void onLoadMore();
    }

    public ImageView getHeadImageView() {
        return headImageView;
    }

    /**
     * Returns the header height computed in initViews, 9/16 of the screen width.
     */
    public int getHeadViewHeigh() {
        return headHeight;
    }
}
