/*
 * Binds a row of the user's posted-items list by storing its title and content text views in the
 * view holder; unbind clears both and throws if it is called a second time.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * Butter Knife 生成文件.
 */
public class MyPushPostViewHolderBinder<T extends ActivityMyPushPost.MyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public MyPushPostViewHolderBinder(T target, Finder finder, Object source) {
    this.target = target;

    // Both views are required, so a row layout missing tv_title or tv_content fails in this
    // constructor.
    target.title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.content = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'content'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.content = null;

    this.target = null;
  }
}
