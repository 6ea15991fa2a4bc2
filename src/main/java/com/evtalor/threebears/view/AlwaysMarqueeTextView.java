/*
 * TextView that always reports itself as focused, so ellipsized marquee text keeps scrolling even
 * while another view holds the real focus.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
	                             int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * TextView runs its marquee only while it is focused or selected, so returning true here makes
	 * that check always pass.
	 */
	@Override
	public boolean isFocused() {  
		return true;  
	}
}
