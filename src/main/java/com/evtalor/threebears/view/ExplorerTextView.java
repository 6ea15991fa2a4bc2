/*
 * Draws a one-pixel white line along the bottom of a TextView, after the normal text drawing,
 * while drawLine is true. setDraLine switches the line and invalidates the view so the change
 * shows on the next draw.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExplorerTextView extends TextView {

    private Paint paint;
    private boolean drawLine=true;

    public ExplorerTextView(Context context) {
        super(context);
        initPaint();
    }

    public ExplorerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ExplorerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn at y = height - 1, the last pixel row, which keeps it inside the
        // view's bounds.
        if(drawLine)
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
    }

    public void setDraLine(boolean set) {
        drawLine = set;
        invalidate();
    }
}
