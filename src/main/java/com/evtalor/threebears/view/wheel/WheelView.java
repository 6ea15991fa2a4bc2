/*
 * Configures a TosGallery as a scrolling picker and paints a selection marker and edge shadows
 * over its items. The constructor reads the selection drawable and a divider-line flag from XML
 * attributes, then setupView sets scrolling, centring and alpha and builds the drawables. onLayout
 * recomputes selectionRect around the gallery centre, and dispatchDraw paints the children first,
 * then either two divider lines or the selection drawable, then the shadows, so both overlays sit
 * on top. Shadow height is derived from selectionRect, so it depends on onLayout having run.
 */
package com.evtalor.threebears.view.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evtalor.threebears.AppResources;
import com.evtalor.threebears.R;

public class WheelView extends TosGallery
{
    // Draw shadows over our items using this gradient.
    private static final int[] colors = new int[]{0x111111, 0xAAAAAA, 0xAAAAAA};

    private LinearLayout container;

    private Drawable selectionDrawable = null;
    private Rect selectionRect = new Rect();

    private int selectionResId;

    private GradientDrawable topShadow = null;
    private GradientDrawable bottomShadow = null;
    /**
     * Item height used for divider spacing; stays 0 until read from the container's first child.
     */
    private int itemHeightCache = 0;
    /**
     * Divisor for the fallback item height when no child height is known.
     */
    private int visibleItemCount = 5;
    private boolean dividerLines;

    public WheelView(Context context,AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);

        if (attrs != null)
        {
            // Attribute index 0 gives the selection drawable, defaulting to wheel_val, and index 1
            // enables divider lines, defaulting to false; the TypedArray is recycled and must not
            // be read afterwards.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    AppResources.BannerStyleables.wheel);
            this.selectionResId = a.getResourceId(0, R.drawable.wheel_val);
            this.dividerLines = a.getBoolean(1, false);
            a.recycle();
        } else
        {
            // Set the default selection view
            this.selectionResId = R.drawable.wheel_val;
        }

        this.setupView(context);
    }

    public WheelView(Context context)
    {
        this(context,null);
    }

    public WheelView(Context context,AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    private void setupView(Context context)
    {
        this.setVerticalScrollBarEnabled(false);
        this.setSlotInCenter(true);
        // Goes through the override below, which rejects orientation 1 and passes any other value
        // on to TosGallery.
        this.setOrientation(2);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setUnselectedAlpha(1.0f);
        this.setWillNotDraw(false);
        // create the selection drawable
        this.selectionDrawable = getContext().getResources().getDrawable(
                this.selectionResId);
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        this.setSoundEffectsEnabled(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first so the selection marker and shadows land on top of them.
        super.dispatchDraw(canvas);
        // draw the selection over the item

        this.drawSelection(canvas);

        this.drawShadows(canvas);
    }

    @Override
    public void setOrientation(int orientation)
    {
        if (1 == orientation)
        {
            throw new IllegalArgumentException(
                    "The orientation must be VERTICAL");
        } else
        {
            super.setOrientation(orientation);
        }
    }

    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b)
    {
        super.onLayout(changed,l,t,r,b);
        int center = this.getCenterOfGallery();

        // 50 is used until a child exists; after that the first child's measured height stands for
        // every item.
        int height = 50;
        View child = this.getChildAt(0);

        if (child != null)
        {
            height = child.getMeasuredHeight();
        }

        // Example: centre 300 and item height 60 give a selection band from 270 to 330, spanning
        // the width inside the padding.
        int selTop = center - height / 2;

        // Get the selection height

        selectionRect.set(getPaddingLeft(),selTop,
                getWidth() - getPaddingRight(),selTop + height);
    }

    @Override
    protected void selectionChanged()
    {
        super.selectionChanged();
        // View plays this only when sound effects are enabled, and setupView disables them, so it
        // is silent unless a caller re-enables them.
        this.playSoundEffect(0);
    }

    // Draw either the divider lines or the selection drawable over the centre item.
    private void drawSelection(Canvas canvas)
    {
        if (dividerLines)
        {
            // Lines sit half an item above and below the vertical middle; height 500 with item
            // height 100 gives 3 px lines at y 200 and 300.
            int beginHeight = getHeight() / 2;
            int beginWidth = getItemHeight() / 2;

            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.province_line_border));
            paint.setStrokeWidth(3.0f);

            // draw up line
            canvas.drawLine(0,beginHeight - beginWidth, getWidth(),
                    beginHeight - beginWidth, paint);
            // draw down line
            canvas.drawLine(0,beginHeight + beginWidth, getWidth(),
                    beginHeight + beginWidth, paint);
        }else if (selectionDrawable != null)
        {
            // Draw our self
            selectionDrawable.setBounds(selectionRect);
            selectionDrawable.draw(canvas);
        }
    }

    private int getItemHeight()
    {

        // A cached value wins; the container path caches the first item's height, while the
        // fallback splits the view height evenly, e.g. 500 / 5 = 100, and is recomputed on each
        // call.
        if (itemHeightCache != 0)
            return itemHeightCache;

        if (container != null && container.getChildAt(0) != null)
        {
            itemHeightCache = container.getChildAt(0).getHeight();

            return itemHeightCache;
        }

        return this.getHeight() / this.visibleItemCount;
    }

    // Draw the shadows over the top and bottom views
    private void drawShadows(Canvas canvas)
    {
        // Each shadow covers twice the selection band, e.g. a 60 px band gives 120 px at the top
        // and bottom; before onLayout the rect is empty and the shadows have zero height.
        int height = (int) (2 * selectionRect.height());

        topShadow.setBounds(0,0,this.getWidth(),height);
        topShadow.draw(canvas);

        bottomShadow.setBounds(0,this.getHeight() - height,this.getWidth(),
                this.getHeight());
        bottomShadow.draw(canvas);
    }

}
