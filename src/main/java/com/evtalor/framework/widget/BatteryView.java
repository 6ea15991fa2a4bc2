/*
 * Custom view that draws a small battery: a stroked outline, a fill whose width follows the power
 * percentage, and a filled cap on the right. init converts the dp sizes to pixels once and builds
 * the paints and the fixed outline and cap rectangles. setPower stores the level and invalidates,
 * and onDraw recomputes only the fill rectangle on each pass. onMeasure sizes the view from the
 * same pixel values when no exact size is given.
 */
package com.evtalor.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evtalor.framework.R;
import com.evtalor.framework.util.Utils;

public class BatteryView extends View {

    // 电池尺寸
    private int width = 20;         // 宽度
    private int height = 10;        // 高度
    private int headWidth = 3;      // 电池头宽度
    private int headHeight = 4;     // 电池头高度

    // 电池电量
    private int power = 100;
    private int left = 0;           // 边框左
    private int top = 0;            // 边框上
    private int padding = 1;        // 边框内边距

    // 画笔，画边框和内部电量
    private Paint borderPaint;
    private Paint powerPaint;
    private Paint headPaint;

    // 矩形对象
    private Rect borderRect;
    private Rect powerRect;
    private Rect headRect;

    // 颜色值
    private int borderColor = getResources().getColor(R.color.color_white);
    private int powerColor = getResources().getColor(R.color.color_white);

    private Context context;

    // 构造方法
    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 初始化内部参数
     */
    private void init() {
        // Sizes start in dp and are replaced by pixels here, so init must run only once per
        // instance or they would be scaled again.
        width = Utils.dip2px(context, width);
        height = Utils.dip2px(context, height);
        headWidth = Utils.dip2px(context, headWidth);
        headHeight = Utils.dip2px(context, headHeight);
        padding = Utils.dip2px(context, padding);

        // 边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        // 电池头画笔
        headPaint = new Paint();
        headPaint.setColor(borderColor);
        headPaint.setAntiAlias(true);
        headPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 电池能量画笔
        powerPaint = new Paint();
        powerPaint.setColor(powerColor);
        powerPaint.setAntiAlias(true);
        powerPaint.setStyle(Paint.Style.FILL);

        powerRect = new Rect();
        borderRect = new Rect(left, top, left + width, top + height);
        // The cap is centred vertically on the body: with height 20px and headHeight 8px it spans
        // y 6 to 14, starting at x = width.
        headRect = new Rect(left + width, top + height / 2 - headHeight / 2, left + width + headWidth, top + height / 2
                - headHeight / 2 + headHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1. 画一个矩形(透明)，有边框
        canvas.drawRect(borderRect, borderPaint);

        // 2. 画出电池能量
        float p = power / 100.0f;
        // At power 0 the fill is skipped and only the outline and cap are drawn.
        if (p != 0) {
            // Example at width 40px, padding 2px, height 20px and power 50: p = 0.5, powerWidth =
            // (int)(0.5 * 38) = 19, giving a fill from x 2 to 19 and y 2 to 18.
            int powerWidth = (int) (p * (width - padding));
            // 左、上、右、下
            powerRect.left = left + padding;
            powerRect.top = top + padding;
            powerRect.right = left + padding - padding + powerWidth;
            powerRect.bottom = top + height + padding - padding * 2;
            canvas.drawRect(powerRect, powerPaint);
        }


        // 3. 画出电池头
        canvas.drawRect(headRect, headPaint);
    }

    /**
     * 电池能量
     */
    public void setPower(int power) {
        this.power = power;
        // Negative levels are clamped to 0; any other value is stored as given.
        if (this.power < 0)
            this.power = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // EXACTLY takes the parent's size; AT_MOST and UNSPECIFIED both use the drawn battery size
        // plus view padding, without applying the AT_MOST limit.
        if (specWidthMode == MeasureSpec.EXACTLY) {
            // 明确指定了大小
            width = specWidthSize;
        } else {
            // wrap_content
            width = this.width + headWidth + padding + getPaddingLeft() + getPaddingRight();
        }
        if (specHeightMode == MeasureSpec.EXACTLY) {
            height = specHeightSize;
        } else {
            height = getPaddingTop() + getPaddingBottom() + this.height;
        }

        setMeasuredDimension(width, height);
    }
}
