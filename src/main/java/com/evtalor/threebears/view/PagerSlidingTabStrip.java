/*
 * Puts one clickable TextView per adapter page into a horizontal LinearLayout, and paints an
 * underline and a sliding indicator below them. setViewPager must be called first: it stores the
 * pager, registers a PageListener and builds the tabs through notifyDataSetChanged, which later
 * calls can also use to rebuild them. The listener writes currentPosition and
 * currentPositionOffset as the pages move. onDraw reads them to place the indicator,
 * updateTabColors uses them to color the selected tab, and scrollToTab uses them to center that
 * tab in the strip.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.threebears.R;

/**
 * Tabs of a ViewPager, one per page with the adapter's page title, sharing the width equally. An
 * indicator under the current tab follows the pages as they scroll, above an underline across the
 * whole strip. A tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;

    /**
     * Index of the leftmost visible page and how far (0 to 1) the pager has moved from it toward
     * the next page; PageListener sets both and onDraw reads them.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor;
    private int underlineColor = 0x1A000000;
    private int textColor = Color.GRAY;
    private int indicatorHeight;
    private int underlineHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the weighted tabs to the strip's width when they would be
        // narrower; setWillNotDraw(false) makes sure onDraw, which paints both lines, is called
        // for this container.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Besides the indicator, this color is also the text color of the selected tab.
        indicatorColor = getResources().getColor(R.color.main_color);
        indicatorHeight = dp(2);
        underlineHeight = dp(1);
    }

    /**
     * Converts dp to pixels and truncates: at density 1.5, dp(2) gives 3 and dp(1) gives 1.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 底部通栏线高度(px)，0为不显示
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        // The new height applies from the next draw.
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Reads the pager's current page before building, so the correct tab is colored at once.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Old tabs are removed first so a rebuild never duplicates them; the pager must already
        // have an adapter.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(dp(12), 0, dp(12), 0);
            // Final copy of i, which the click listener captures.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the container evenly: when the tabs fit, four tabs in a
            // 1080px strip get 270px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabColors();
        invalidate();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // The selected tab uses the indicator color and the others use textColor.
            tab.setTextColor(i == currentPosition ? indicatorColor : textColor);
        }
    }

    /**
     * Keeps the current tab in view.
     */
    private void scrollToTab(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centers the tab plus offset in the view. For a tab at left 600 and width 200 in a
            // 400px-wide strip with offset 0, scrollX is 600 - (400 - 200) / 2 = 500.
            // HorizontalScrollView clamps values outside its scroll range.
            scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        // The layout preview and an empty adapter draw neither line, because there is no tab to
        // place the indicator under.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between two pages the indicator lies between their tabs in the same proportion.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Example: offset 0.25, current tab spanning 0 to 200, next tab spanning 200 to 400:
            // left = 0.25 * 200 + 0.75 * 0 = 50, right = 0.25 * 400 + 0.75 * 200 = 250.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }

        paint.setColor(underlineColor);
        // The underline spans the whole tab container, which can be wider than the view; the
        // indicator is drawn after it so it covers the underline.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        paint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, paint);
    }

    /**
     * Keeps the strip in step with the pager: drags update position and offset, selection recolors
     * the tabs, and idle snaps the scroll to the current page.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag, position is the leftmost visible page, so when moving back from page
            // 2 to page 1 it is already 1, with an offset near 1.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The strip pans by the same fraction of the tab's width that the pages have
                // moved.
                scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // The offset is cleared so the indicator sits fully under the selected tab until the
            // next scroll event.
            currentPositionOffset = 0f;
            updateTabColors();
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling stops, the strip is re-centered on the settled page with no
                // leftover offset.
                scrollToTab(pager.getCurrentItem(), 0);
            }
        }
    }
}
