/*
 * Binds the five skin row views of a SkinAdapter.ViewHolder through ButterKnife's Finder in the
 * constructor, and sets them back to null in unbind. A holder can be unbound once, after which the
 * reference is dropped.
 */
package com.evtalor.threebears.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.SkinStatusButton;

public class SkinViewHolderUnbinder<T extends SkinAdapter.ViewHolder> implements Unbinder {

  protected T holder;

  public SkinViewHolderUnbinder(final T target, Finder finder, Object source) {
    this.holder = target;

    // findRequiredViewAsType looks up each id in source and casts it to the given class. The
    // quoted field text is used in the error raised when a required view is absent.
    target.mImage = finder.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTvSkinName = finder.findRequiredViewAsType(source, R.id.tv_skin_name, "field 'mTvSkinName'", TextView.class);
    target.mBtSelect = finder.findRequiredViewAsType(source, R.id.bt_select, "field 'mBtSelect'", SkinStatusButton.class);
    target.mTvSkinInfo = finder.findRequiredViewAsType(source, R.id.tv_skin_info, "field 'mTvSkinInfo'", TextView.class);
    target.mTvSkinSize = finder.findRequiredViewAsType(source, R.id.tv_skin_size, "field 'mTvSkinSize'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.holder;
    // A second unbind finds holder null and throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImage = null;
    target.mTvSkinName = null;
    target.mBtSelect = null;
    target.mTvSkinInfo = null;
    target.mTvSkinSize = null;

    this.holder = null;
  }
}
