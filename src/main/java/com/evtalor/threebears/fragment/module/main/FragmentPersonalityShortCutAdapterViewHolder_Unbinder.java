/*
 * Binds and releases the two views of one shortcut list item for
 * FragmentPersonality.ShortCutAdapter.ViewHolder. The constructor looks up the image and text
 * views in source and stores them on the holder, and unbind clears them.
 */
package com.evtalor.threebears.fragment.module.main;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.circular.CircularImageView;

public class FragmentPersonalityShortCutAdapterViewHolder_Unbinder<T extends FragmentPersonality.ShortCutAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public FragmentPersonalityShortCutAdapterViewHolder_Unbinder(T target, Finder finder,
      Object source) {
    this.target = target;

    target.mItemIv = finder.findRequiredViewAsType(source, R.id.item_iv, "field 'mItemIv'", CircularImageView.class);
    target.mItemTv = finder.findRequiredViewAsType(source, R.id.item_tv, "field 'mItemTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemIv = null;
    target.mItemTv = null;

    this.target = null;
  }
}
