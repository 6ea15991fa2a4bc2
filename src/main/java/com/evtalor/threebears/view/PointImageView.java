/*
 * Image view that can draw a filled dot near its top-right corner. The constructor reads the dot's
 * offsets, color, radius and visibility from styled attributes and widens the padding to make
 * room. onMeasure adds the radius to the measured size. onDraw places the dot relative to the
 * right and top padding saved before the padding was widened. Each setter updates its field and
 * calls invalidate, so the next draw uses the new value.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evtalor.threebears.AppResources;
import com.evtalor.threebears.R;

public class PointImageView extends ImageView {

    //圆点的位置
    private int marginRight;

    private int marginTop;

    //圆点颜色
    private int pointColor;

    private int radius = 10;

    //是否显示
    private boolean showPoint;

    private Paint paint;

    private int paddingTop;
    private int paddingRight;

    public PointImageView(Context context) {
        this(context, null);
    }

    public PointImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs, defStyle);
    }

    private void initAttrs(AttributeSet attrs, int defStyle) {
        // Attributes are read by index from the styleable array, with point_style as the default
        // style. Index 0 is the top margin, 1 the right margin, 2 the color, 3 the radius and 4
        // the visibility. Without values the radius is 10 px, the color red and the dot hidden.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResources.BannerStyleables.PointImageView, defStyle, R.style.point_style);

        marginRight = (int) typedArray.getDimension(1, 0);
        marginTop = (int) typedArray.getDimension(0, 0);
        radius = (int) typedArray.getDimension(3, 10);
        pointColor = typedArray.getColor(2, Color.RED);
        showPoint = typedArray.getBoolean(4, false);

        typedArray.recycle();

        paint = new Paint();
        paint.setColor(pointColor);
        paint.setAntiAlias(true);

        // A negative radius is clamped to zero so that the padding and the measured size never
        // shrink.
        if (radius < 0) radius = 0;

        int halfRadius = radius / 2;

        // The original padding is kept because onDraw measures from it, not from the widened
        // padding. Example: radius 10, top padding 4, right padding 6. The padding becomes top 14,
        // right 11 and left plus 5, and the dot centre sits at x = width - 6 - marginRight - 10.
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        setPadding(getPaddingLeft() + halfRadius,
                paddingTop + radius,
                paddingRight + halfRadius,
                getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre is inset by the radius from both the right edge and the top edge, each less
        // the saved padding and margin, so the circle's edge meets the margin box.
        if(showPoint) {
            canvas.drawCircle((getWidth() - paddingRight) - marginRight - radius,
                    paddingTop + marginTop + radius, radius, paint);
        }
    }

    public boolean isShowPoint() {
        return showPoint;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        invalidate();
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        invalidate();
    }

    public int getPointColor() {
        return pointColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        paint.setColor(pointColor);
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Only triggers a redraw. onMeasure reads the new radius on the next layout pass, while the
     * padding added at construction stays as it was.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Grows both dimensions by the radius on top of the image's own measurement, e.g. 48x48
        // with radius 10 measures 58x58.
        setMeasuredDimension(getMeasuredWidth() + radius, getMeasuredHeight() + radius);
    }
}
