/*
 * Binds the image, name, wolf and time views of a RedBagAdapter.ViewHolder by id through the
 * ButterKnife Finder, and unbind clears those fields and the link to the holder.
 */
package com.evtalor.threebears.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class RedBagViewHolderBinding<T extends RedBagAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RedBagViewHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing from the source or has another type; the
    // string names the field in that error.
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.name = finder.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.wolf = finder.findRequiredViewAsType(source, R.id.wolf, "field 'wolf'", TextView.class);
    target.time = finder.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.name = null;
    target.wolf = null;
    target.time = null;

    // Dropping the target marks this binding as used up.
    this.target = null;
  }
}
