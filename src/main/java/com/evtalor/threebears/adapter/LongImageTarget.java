/*
 * Takes a Bitmap from a Glide load without displaying it, and uses its proportions to show or hide
 * a text badge inside the view given to the constructor.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.evtalor.threebears.R;

public class LongImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

	private View view;
	private Context context;

	public LongImageTarget(View view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
		// The badge is looked up by id value inside the stored view on each callback.
		TextView value = (TextView) view.findViewById(R.id.value);
		// Show the "long image" badge when the image is more than three times taller than wide
		if (resource.getWidth() * 3 < resource.getHeight()) {
			// Reached only when width times three is strictly less than height. A 100 by 301 image
			// shows the badge, while 100 by 300 goes to the else branch.
			value.setVisibility(View.VISIBLE);
			value.setText(context.getString(R.string.long_image));
			value.setBackgroundResource(R.color.main_color);
		} else {
			// GONE also clears a badge that an earlier load into the same view may have shown.
			value.setVisibility(View.GONE);
		}
	}
}
