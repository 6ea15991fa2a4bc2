/*
 * SeekBar drawn and touched vertically. Measure and size callbacks swap width and height so the
 * superclass lays itself out as if horizontal. Drawing rotates the canvas -90 degrees, and touch
 * handling maps the vertical position so the top is max and the bottom is zero.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Swapping the arguments makes the base class take its track length from the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base measured with swapped specs, so the result is swapped back into the real
		// orientation.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// After the -90 degree rotation the content lies above the view, and shifting by -height
		// brings it back into view.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-runs the size change so the thumb position is recomputed for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:

			// Example: max 100, height 400 and touch y 100 give 100 - 25 = 75, so touching higher
			// gives more progress.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));

			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		}
		// Every event is consumed while the bar is enabled, including actions not handled above.
		return true;
	}

}
