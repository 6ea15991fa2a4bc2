/*
 * Looks up the four views of a VideoViewHolder by id at construction, including the emoji-capable
 * content view. unbind nulls them so the holder drops its view references, and may be called once.
 */
package com.evtalor.threebears.adapter.vh;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.widget.emojicon.EmojiconTextView;

public class VideoViewHolderUnbinder<T extends VideoViewHolder> implements Unbinder {
  protected T target;

  public VideoViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mTvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", EmojiconTextView.class);
    target.mIvPlayer = finder.findRequiredViewAsType(source, R.id.iv_player, "field 'mIvPlayer'", ImageView.class);
    target.mRlVideo = finder.findRequiredViewAsType(source, R.id.rl_video, "field 'mRlVideo'", RelativeLayout.class);
    target.mTvUserName = finder.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a repeated call, because the first unbind set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvContent = null;
    target.mIvPlayer = null;
    target.mRlVideo = null;
    target.mTvUserName = null;

    this.target = null;
  }
}
