/*
 * Binds the child views of a UserCreateVideoAdapter.ViewHolder in the butterknife manner. The
 * constructor looks up each view by id in source through the Finder and writes it into the
 * holder's fields, and unbind nulls those fields again. unbind can run once per instance; after
 * that target is null and a further call throws.
 */
package com.evtalor.threebears.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.LabelTextView;

public class UserCreateVideoHolderUnbinder<T extends UserCreateVideoAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required; the quoted field name goes into the error butterknife raises when a
   * view is missing or of the wrong type.
   */
  public UserCreateVideoHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mCover = finder.findRequiredViewAsType(source, R.id.video_cover, "field 'mCover'", ImageView.class);
    target.videoParent = finder.findRequiredView(source, R.id.video_parent, "field 'videoParent'");
    target.mTitle = finder.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTime = finder.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mDuration = finder.findRequiredViewAsType(source, R.id.video_duration, "field 'mDuration'", TextView.class);
    target.userImg = finder.findRequiredViewAsType(source, R.id.img, "field 'userImg'", ImageView.class);
    target.userName = finder.findRequiredViewAsType(source, R.id.name, "field 'userName'", LabelTextView.class);
    target.playNum = finder.findRequiredViewAsType(source, R.id.tv_play_num, "field 'playNum'", TextView.class);
    target.commentNums = finder.findRequiredViewAsType(source, R.id.line_post, "field 'commentNums'", TextView.class);
    target.share = finder.findRequiredViewAsType(source, R.id.line_share, "field 'share'", TextView.class);
  }

  @Override public void unbind() {
    // Copied to a local so the null check and the clearing use one reference; the field is cleared
    // last to mark the bindings as gone.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCover = null;
    target.videoParent = null;
    target.mTitle = null;
    target.mTime = null;
    target.mDuration = null;
    target.userImg = null;
    target.userName = null;
    target.playNum = null;
    target.commentNums = null;
    target.share = null;

    this.target = null;
  }
}
