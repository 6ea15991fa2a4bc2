package com.evtalor.threebears.activity.user.userinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtalor.threebears.R;
import com.evtalor.threebears.util.AppUtils;

/**
 * Receives the play list cover as a bitmap and shows it blurred as the page background. If the
 * cover cannot load, the bundled placeholder cover is blurred instead.
 */
class CoverBitmapTarget extends SimpleTarget<Bitmap> {

	private final ActivityUserPlayList activity;

	CoverBitmapTarget(ActivityUserPlayList activity) {
		this.activity = activity;
	}

	@Override
	public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
		activity.backgroundImage.setImageBitmap(AppUtils.blurBitmap(activity, resource, 50));
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		super.onLoadFailed(e, errorDrawable);
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.play_single_cover);
		activity.backgroundImage.setImageBitmap(AppUtils.blurBitmap(activity, icon, 50));
	}
}
