/*
 * A CoordinatorLayout behavior for a FloatingActionButton that hides the button when nested
 * scrolling moves content toward its end and shows it when content moves back. It looks for a
 * RecyclerView when the scroll comes from a new target, or when no header has been found yet. The
 * list can be the target itself or the target's first child. If that list's adapter is a
 * HeadFootRecyclerAdapter with a header, one shared scroll listener is moved onto it, and that
 * listener also hides the button whenever the header's Y is exactly 0.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;

/**
 * This behavior calls child.hide() on a positive dyConsumed while the button is visible, and
 * child.show() on a negative one while it is not visible. It also attaches a scroll listener to a
 * RecyclerView whose adapter has a header.
 */
public class FadeBehavior extends FloatingActionButton.Behavior {
    private String tag = "FadeBehavior";
    private View firstItemView;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView recyclerView;
    private View scrollView;

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when it creates the behavior
     * from a layout_behavior attribute; both arguments go unused.
     */
    public FadeBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting vertical scrolls here is what makes onNestedScroll get called for this button.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target,int dxConsumed, int dyConsumed,int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target,dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Rebinding is skipped only when the target is unchanged and a header was already found; a
        // list without a header is searched again on every scroll.
        if (scrollView == target && firstItemView != null) {

        } else {
            bindToView(target, child);
        }
        scrollView = target;
        // Positive dyConsumed means the content moved toward its end; distance left unconsumed at
        // an edge does not affect the button.
        if (dyConsumed > 0) {
            if (child.getVisibility() == View.VISIBLE) {
                child.hide();
            }
        } else if (dyConsumed < 0) {
            if (child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }

    private void bindToView(View target, final FloatingActionButton fab) {
        if (target != null) {
            if (target instanceof RecyclerView) {
                bindToRecyclerView((RecyclerView) target, fab);
            } else if (target instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) target;
                if (viewGroup.getChildCount() > 0) {
                    View view = viewGroup.getChildAt(0);
                    if (view instanceof RecyclerView) {
                        bindToRecyclerView((RecyclerView) view, fab);
                    }
                }
            }
        }
    }

    private void bindToRecyclerView(final RecyclerView recyclerView, final FloatingActionButton fab) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeadFootRecyclerAdapter) {
            HeadFootRecyclerAdapter headFootAdapter = (HeadFootRecyclerAdapter) adapter;
            if (headFootAdapter.getHeaderCount() > 0) {
                View header = headFootAdapter.getHeader(0);
                if (header != null) {
                    firstItemView = header;
                    // One listener is reused: it is removed from the previously bound list before
                    // being added to this one, so no list holds it twice. It keeps the fab it was
                    // given when first created.
                    if (scrollListener != null) {
                        if (this.recyclerView != null) {
                            this.recyclerView.removeOnScrollListener(scrollListener);
                        }
                    } else {
                        scrollListener = new RecyclerView.OnScrollListener() {

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                // The header's Y is 0 when its top sits at the RecyclerView's top
                                // edge; the test is exact, so a header that is only partly
                                // scrolled does not match.
                                if (firstItemView != null && firstItemView.getY() == 0) {
                                    if (fab.getVisibility() == View.VISIBLE) {
                                        fab.hide();
                                    }
                                }
                            }
                        };
                    }
                    recyclerView.addOnScrollListener(scrollListener);
                    this.recyclerView = recyclerView;
                }
            }
        }
    }
}
