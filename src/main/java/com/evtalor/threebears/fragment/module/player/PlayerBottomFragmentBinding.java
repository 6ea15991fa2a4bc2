/*
 * Binds a PlayerBottomFragment's views: it looks up the comment-count text into the target's field
 * and sends clicks on the emoji, edit-background and comment-icon views to the target's onClick.
 * Each click goes through DebouncingOnClickListener. The three clickable views are kept in fields
 * so unbind can detach their listeners and drop every reference.
 */
package com.evtalor.threebears.fragment.module.player;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * Finds views for the {@link PlayerBottomFragment} class.
 */
public class PlayerBottomFragmentBinding<T extends PlayerBottomFragment> implements Unbinder {
  protected T target;

  private View emojiView;

  private View editBackgroundView;

  private View commentIconView;

  public PlayerBottomFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing from the source, naming the field or
    // method in the message.
    target.mTvComment = finder.findRequiredViewAsType(source, R.id.tv_comment, "field 'mTvComment'", TextView.class);
    view = finder.findRequiredView(source, R.id.im_emoji, "method 'onClick'");
    emojiView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled,
    // then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_bg, "method 'onClick'");
    editBackgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_comment, "method 'onClick'");
    commentIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of this method, so a second unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvComment = null;

    emojiView.setOnClickListener(null);
    emojiView = null;
    editBackgroundView.setOnClickListener(null);
    editBackgroundView = null;
    commentIconView.setOnClickListener(null);
    commentIconView = null;

    this.target = null;
  }
}
