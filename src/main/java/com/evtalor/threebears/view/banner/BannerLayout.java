/*
 * Auto-scrolling, endlessly swipeable banner of link-item images. setBannerData inflates one page
 * per item (duplicating two-item lists), and setViews rebuilds a fresh ViewPager and dot indicator
 * row from those pages. The adapter reports a huge page count and maps pages to views by modulo,
 * starting near the middle so swiping works both ways. A Handler message chain advances the pager
 * on a timer: touches, window visibility and detachment start or stop it, and the touching flag
 * pauses it mid-drag. Page changes highlight the dot at the page index modulo the item count.
 */
package com.evtalor.threebears.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.AppResources;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.LinkItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannerLayout extends RelativeLayout {

    private LinearLayout indicatorLayout;

    /**
     * Message code for the auto-scroll chain; only messages with this what are posted, removed or
     * acted on.
     */
    private int autoScrollWhat = 1000;
    private boolean autoPlay = true;
    /**
     * Colors are ARGB ints; these defaults apply only when the matching attribute is absent.
     */
    private int selectedColor = 0xFFFF0000;
    private int indicatorHeight = 10;
    /**
     * These copy indicatorHeight's field default of 10 at construction, not the value later read
     * from attributes, so each needs its own attribute to change.
     */
    private int normalHeight = indicatorHeight;
    private int normalWidth = indicatorHeight;
    /**
     * Milliseconds between automatic page advances; the first advance after startAutoScroll comes
     * after half of this, e.g. 2500 ms for the default 5000.
     */
    private int autoScrollInterval = 5000;
    private int scrollDuration = 1100;
    private Drawable indicatorSelected;
    private Drawable indicatorNormal;
    private int selectedWidth = indicatorHeight;
    private int indicatorMargin = 10;
    private int indicatorPadding = 3;
    /**
     * True while a drag is in progress; the handler neither advances nor reschedules while it is
     * set.
     */
    private boolean touching;
    /**
     * Found lazily on the first touch by walking up the parents, then cached.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    private LayoutInflater inflater;

    /**
     * Number of distinct link items; the indicator dots and the page-to-dot mapping use it even
     * when page views are duplicated.
     */
    private int itemCount;

    private ViewPager viewPager;

    /**
     * Read only when page views are created, so it must be set before setBannerData to take
     * effect.
     */
    private boolean showCorner = true;

    public void setShowCorner(boolean showCorner) {
        this.showCorner = showCorner;
    }

    /**
     * Recursively climbs parents until it reaches a SwipeRefreshLayout; returns null once the root
     * is reached or a parent isn't a View.
     */
    public static synchronized SwipeRefreshLayout findSwipeRefreshLayout(View view) {
        SwipeRefreshLayout parent = null;
        if (view instanceof SwipeRefreshLayout) {
            parent = (SwipeRefreshLayout) view;
        } else {
            ViewParent viewParent = view.getParent();
            if (viewParent != null && viewParent instanceof View) {
                parent = findSwipeRefreshLayout((View) viewParent);
            }
        }
        return parent;
    }

    //normal indicator's color
    private int normalColor = 0x88888888;
    private String TAG = "BannerLayout";
    BannerPagerAdapter pagerAdapter;

    public BannerLayout(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Shared by all constructors: reads the styled attributes, then builds the two dot drawables
     * reused by every indicator.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {

        inflater = LayoutInflater.from(getContext());
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, AppResources.BannerStyleables.BannerLayoutStyle, defStyle, 0);

        // init params
        selectedColor = a.getColor(0, selectedColor);
        // Attributes are read by position in the styleable array, indices 0 to 10, so that array's
        // order must match these positions; each read falls back to the current field value.
        normalColor = a.getColor(1, normalColor);
        indicatorHeight = (int) a.getDimension(2, indicatorHeight);
        selectedWidth = (int) a.getDimension(3, selectedWidth);
        normalHeight = (int) a.getDimension(4, normalHeight);
        normalWidth = (int) a.getDimension(5, normalWidth);
        indicatorPadding = (int) a.getDimension(6, indicatorPadding);
        indicatorMargin = (int) a.getDimension(7, indicatorMargin);
        autoScrollInterval = a.getInt(8, autoScrollInterval);
        scrollDuration = a.getInt(9, scrollDuration);
        autoPlay = a.getBoolean(10, autoPlay);
        // Recycled only after the last read, since the TypedArray can't be used afterward.
        a.recycle();

        // Ovals sized by setSize, so an ImageView with wrap_content takes the dot's width and
        // height from its intrinsic size.
        GradientDrawable normalBackground = new GradientDrawable();
        GradientDrawable selectedBackground = new GradientDrawable();
        normalBackground.setShape(GradientDrawable.OVAL);
        selectedBackground.setShape(GradientDrawable.OVAL);

        normalBackground.setColor(normalColor);
        normalBackground.setSize(normalWidth, normalHeight);
        // This single drawable instance is shared by every unselected dot, and the one below by
        // the selected dot.
        indicatorNormal = new LayerDrawable(new Drawable[]{normalBackground});

        selectedBackground.setColor(selectedColor);
        selectedBackground.setSize(selectedWidth, indicatorHeight);
        indicatorSelected = new LayerDrawable(new Drawable[]{selectedBackground});
    }

    /**
     * A null or empty list hides the whole banner instead of building pages.
     */
    public void setBannerData(List<? extends LinkItem> list) {
        if (list != null && list.size() >= 1) {
            this.setVisibility(VISIBLE);
            List<View> bannerViews = new ArrayList<>();
            // add views
            itemCount = list.size();
            if (itemCount < 1) {
                throw new IllegalStateException("item count not equal zero");
            }

            // One item gives a single page. Two items are laid out as 0,1,0,1 so that the current
            // page and its neighbours on both sides are distinct views, because a view can have
            // only one parent. Three or more items get one view each.
            if (itemCount < 2) {
                bannerViews.add(createBannerView(list.get(0), 0));
            } else if (itemCount < 3) {
                bannerViews.add(createBannerView(list.get(0), 0));
                bannerViews.add(createBannerView(list.get(1), 1));
                bannerViews.add(createBannerView(list.get(0), 0));
                bannerViews.add(createBannerView(list.get(1), 1));
            } else {
                for (int index = 0; index < itemCount; index++) {
                    bannerViews.add(createBannerView(list.get(index), index));
                }
            }
            setViews(bannerViews);
        } else {
            this.setVisibility(GONE);
        }

    }

    /**
     * Inflates one page, loads the item's image and optional corner badges, and attaches a click
     * handler carrying the item's list index, not the pager position.
     */
    private View createBannerView(final LinkItem item, int position) {
        View bannerView = inflater.inflate(R.layout.view_banner_content, null);
        ServiceLocator.getInstance().getSystem(ImageLoader.class).displayImage(getContext(), (ImageView)
                        bannerView.findViewById(R.id.view_banner_img), item.image,
                R.drawable.default_img, R.drawable.default_img, R
                        .drawable.default_img);
        if (showCorner) {

            ImageView ivLeft = (ImageView) bannerView.findViewById(R.id.iv_left);
            ImageView ivRight = (ImageView) bannerView.findViewById(R.id.iv_right);
            ivLeft.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.GONE);

            // Concatenation turns the type into text whatever its declared type; values other than
            // these five hide both badges.
            switch ("" + item.type) {
                case "5":
                    ivLeft.setImageResource(R.drawable.ic_banner_task);
                    break;
                case "6":
                    ivLeft.setImageResource(R.drawable.ic_banner_act);
                    break;
                case "1":
                    ivLeft.setVisibility(View.GONE);
                    ivRight.setVisibility(View.VISIBLE);
                    if ("1".equals(item.is_lottery)) {
                        ivRight.setImageResource(R.drawable.ic_banner_lottery);
                    }
                    break;
                // Resource id 0 leaves the left badge without an image while keeping it visible.
                case "14":
                    ivLeft.setImageResource(0);
                    break;
                case "19":
                    ivLeft.setImageResource(R.drawable.ic_banner_math);
                    break;
                default:
                    ivLeft.setVisibility(View.GONE);
                    ivRight.setVisibility(View.GONE);
                    break;
            }
        }
        // clickListener is captured here, so setBannerClickListener must be called before
        // setBannerData for pages to report clicks.
        bannerView.setOnClickListener(new BannerItemClickListener(item, position, clickListener));
        return bannerView;
    }

    /**
     * Replaces all children, so every call builds a new ViewPager and indicator row and attaches
     * fresh listeners to them.
     */
    private void setViews(List<View> views) {
        this.removeAllViews();
        //view pager
        viewPager = new ViewPager(getContext());
        addView(viewPager);
        // indicator layout
        indicatorLayout = new LinearLayout(getContext());
        indicatorLayout.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // The indicator row sits at the bottom-left, inset by indicatorMargin on all sides.
        params.setMargins(indicatorMargin, indicatorMargin, indicatorMargin, indicatorMargin);
        addView(indicatorLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the huge pager index back to a dot, e.g. page 1073741823 with 3 items
                // highlights dot 0.
                setIndicatorSelected(position % itemCount);
            }
        });
        // Returns false so the pager still handles every event; this listener only observes drags.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (swipeRefreshLayout == null) {
                    swipeRefreshLayout = findSwipeRefreshLayout(viewPager);
                }
                switch (event.getAction()) {
                    // While dragging, the enclosing pull-to-refresh is disabled and auto-scroll is
                    // stopped.
                    case MotionEvent.ACTION_MOVE:
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        touching = true;
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Releasing or cancelling re-enables pull-to-refresh and restarts the timer
                    // chain with a half-interval first delay.
                    case MotionEvent.ACTION_UP:
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        touching = false;
                        startAutoScroll();
                        break;
                    default:
                        // Other actions, such as the initial down, only clear the flag.
                        touching = false;
                        break;
                }
                return false;
            }
        });
        // A single view needs no dots.
        if (views.size() <= 1) {
            indicatorLayout.setVisibility(GONE);
        } else {
            indicatorLayout.setVisibility(VISIBLE);
        }
        initIndicators();

        pagerAdapter = new BannerPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // Starts at the largest multiple of itemCount not above Integer.MAX_VALUE / 2, so the
        // first page shows item 0 and there is room to swipe both ways; e.g. 2 items give
        // 1073741823 - 1 = 1073741822.
        int currentItem = 1073741823 - 1073741823 % itemCount;
        viewPager.setCurrentItem(currentItem);
        setIndicatorSelected(currentItem % itemCount);
    }


    /**
     * Creates one dot per distinct item, all initially unselected; setIndicatorSelected then swaps
     * drawables in place.
     */
    private void initIndicators() {
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
            for (int i = 0; i < itemCount; i++) {
                ImageView img = new ImageView(getContext());
                img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                img.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);

                img.setImageDrawable(indicatorNormal);
                indicatorLayout.addView(img);
            }
        }
    }

    /**
     * set the slider pager transform duration
     *
     * @param period the duration
     */
    public void setSliderTransformDuration(int period) {
        try {
            // Replaces the pager's scroller through reflection. Any exception, including one from
            // a null pager before setBannerData, is caught and printed, and the pager keeps its
            // current scroller.
            Field mScroller = ViewPager.class.getDeclaredField("m");
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(viewPager
                    .getContext(), null, period);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears pending messages first so at most one timer chain runs; it schedules nothing without
     * autoPlay, before setViews, or with a single item.
     */
    public void startAutoScroll() {
        stopAutoScroll();
        if (autoPlay && viewPager != null) {
            if (itemCount <= 1) {
                return;
            }
            handler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollInterval / 2);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending messages so the handler stops moving a detached pager.
        stopAutoScroll();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Restarts only when nothing is pending, so an already running chain keeps its timing.
            if (handler != null && !handler.hasMessages(autoScrollWhat)) {
                startAutoScroll();
            }
        } else {
            stopAutoScroll();
        }
    }

    public void stopAutoScroll() {
        if (handler != null && viewPager != null) {
            // Loops until no message with this code remains. Does nothing before setViews, because
            // viewPager is still null then.
            while (handler.hasMessages(autoScrollWhat)) {
                handler.removeMessages(autoScrollWhat);
            }
        }
    }

    /**
     * Each auto-scroll message advances one page with animation and posts the next after a full
     * interval. While touching is set, the message is dropped without reposting, so the chain ends
     * until startAutoScroll runs again.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(Message msg) {
            if (msg.what == autoScrollWhat && !touching) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                handler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollInterval);
            }
            return false;
        }
    });

    /**
     * Highlights the indicator at the given position.
     *
     * @param selectedPosition index of the indicator to highlight
     */
    private void setIndicatorSelected(int selectedPosition) {
        if (indicatorLayout != null) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
                imageView.setImageDrawable(i == selectedPosition ? indicatorSelected
                        : indicatorNormal);
            }
        }
    }

    /**
     * Scroller with a fixed animation length: both startScroll overloads ignore any duration
     * passed in and use the constructor value, or 1000 ms by default.
     */
    public class DurationScroller extends Scroller {

        private int duration = 1000;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public DurationScroller(Context context, Interpolator interpolator,
                                int duration) {
            this(context, interpolator);
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

    }

    /**
     * Endless adapter: with more than one item it reports Integer.MAX_VALUE pages and reuses the
     * same few views by modulo.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        private List<View> views;

        public BannerPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return itemCount > 1 ? Integer.MAX_VALUE : itemCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Page keys are the views themselves, as returned by instantiateItem.
            return arg0 == arg1;
        }

        /**
         * Views are not removed here; instantiateItem handles a view that is still attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (views.size() > 0) {
                // Indexes by view count, not itemCount, so the duplicated two-item list cycles
                // through all four views; e.g. page 7 uses view 3.
                view = views.get(position % views.size());
                // A view already in the pager is detached before being added again, because a view
                // can belong to only one parent.
                if (container.equals(view.getParent())) {
                    container.removeView(view);
                }
                container.addView(view);
            }
            return view;
        }

    }

    /**
     * Optional; handed to each page's click handler when that page is created.
     */
    private OnBannerItemClickListener clickListener;

    public void setBannerClickListener(OnBannerItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnBannerItemClickListener {
        void onItemClick(View v, int position);
    }
}
