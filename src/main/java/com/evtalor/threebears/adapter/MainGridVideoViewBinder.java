/*
 * Binds the six views of a MainGridVideoAdapter.ItemVideoView holder by id through a ButterKnife
 * Finder and clears them again on unbind. The constructor fills the holder's fields straight away.
 * unbind works only once: it nulls the stored target, so a second call throws
 * IllegalStateException.
 */
package com.evtalor.threebears.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.circular.CircularImage;

public class MainGridVideoViewBinder<T extends MainGridVideoAdapter.ItemVideoView> implements Unbinder {
  protected T target;

  public MainGridVideoViewBinder(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name identifies the field in that failure.
    target.mImg = finder.findRequiredViewAsType(source, R.id.mImg, "field 'mImg'", ImageView.class);
    target.mPrize = finder.findRequiredViewAsType(source, R.id.mPrize, "field 'mPrize'", ImageView.class);
    target.mIvAnchor = finder.findRequiredViewAsType(source, R.id.mAnchorImg, "field 'mIvAnchor'", CircularImage.class);
    target.mTvAnchorName = finder.findRequiredViewAsType(source, R.id.mAnchorName, "field 'mTvAnchorName'", TextView.class);
    target.mTvTitle = finder.findRequiredViewAsType(source, R.id.mTitle, "field 'mTvTitle'", TextView.class);
    target.mTvAdTitle = finder.findRequiredViewAsType(source, R.id.mAdTitle, "field 'mTvAdTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImg = null;
    target.mPrize = null;
    target.mIvAnchor = null;
    target.mTvAnchorName = null;
    target.mTvTitle = null;
    target.mTvAdTitle = null;

    this.target = null;
  }
}
