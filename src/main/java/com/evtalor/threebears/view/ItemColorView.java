/*
 * Draws a checkable option as a disc filled with the set color, plus a white ring around it while
 * checked. onDraw doesn't call super, so the usual radio button mark and its text are never drawn.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Color option of a RadioGroup: a disc in its color, ringed while checked.
 */
public class ItemColorView extends RadioButton {
    private int color = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ItemColorView(Context context) {
        this(context, null);
    }

    public ItemColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Worked example: a 60 px square view gives radius 30 and ring 5. The ring stroke, centred
        // at 27.5, spans 25 to 30 and touches the edge, and the disc of radius 20 leaves a 5 px
        // gap inside it.
        float ring = radius / 6;
        if (isChecked()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius - ring / 2, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius - ring * 2, paint);
    }
}
