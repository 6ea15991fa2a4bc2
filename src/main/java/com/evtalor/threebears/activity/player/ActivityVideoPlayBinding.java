/*
 * Assigns the activity's five bound views by id when constructed and sets them back to null on
 * unbind. The findRequired lookups fail when a view is missing, and a second unbind throws
 * IllegalStateException because target has already been cleared.
 */
package com.evtalor.threebears.activity.player;

import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;

public class ActivityVideoPlayBinding<T extends ActivityVideoPlay> implements Unbinder {
  protected T target;

  public ActivityVideoPlayBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mScrollView = finder.findRequiredViewAsType(source, R.id.video_other, "field 'mScrollView'", ScrollView.class);
    target.mVideoView = finder.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    target.mActionView = finder.findRequiredView(source, R.id.fl_action, "field 'mActionView'");
    target.mCommitView = finder.findRequiredView(source, R.id.fl_comment, "field 'mCommitView'");
    target.mFlashView = finder.findRequiredView(source, R.id.flash_container, "field 'mFlashView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mScrollView = null;
    target.mVideoView = null;
    target.mActionView = null;
    target.mCommitView = null;
    target.mFlashView = null;

    // Clearing target is what makes a repeated unbind throw.
    this.target = null;
  }
}
