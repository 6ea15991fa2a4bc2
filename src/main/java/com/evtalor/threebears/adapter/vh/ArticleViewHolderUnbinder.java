/*
 * Looks up the five views of an ArticleViewHolder by id as soon as it is constructed, and nulls
 * them in unbind so the holder drops its view references. findRequiredViewAsType fails if an id is
 * absent or has the wrong view type. unbind may be called only once per instance.
 */
package com.evtalor.threebears.adapter.vh;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class ArticleViewHolderUnbinder<T extends ArticleViewHolder> implements Unbinder {
  protected T target;

  public ArticleViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mIvImage = finder.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'", ImageView.class);
    target.mIvPlayer = finder.findRequiredViewAsType(source, R.id.iv_player, "field 'mIvPlayer'", ImageView.class);
    target.mRlVideo = finder.findRequiredViewAsType(source, R.id.rl_video, "field 'mRlVideo'", RelativeLayout.class);
    target.mTvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvUserName = finder.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call set target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvImage = null;
    target.mIvPlayer = null;
    target.mRlVideo = null;
    target.mTvTitle = null;
    target.mTvUserName = null;

    this.target = null;
  }
}
